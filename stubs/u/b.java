/*
 * Compile-only stand-in for media3's AudioFocusManager.AudioFocusListener (field b: its
 * AudioFocusManager), used only by app.playback.MiscTask's audio-focus branch, which nothing in
 * this tree constructs.
 */
package u;

public class b {
    public c_2 b;
}
