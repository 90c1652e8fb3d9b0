/*
 * Compile-only stand-in for media3's DRM pre-acquired session reference, used only by
 * loader.TaskRunnable's default kind, which nothing here constructs.
 */
package session;

public class Target {
  public Manager owner;
  public boolean released;
  public Object token;
  public Object callback;
}
