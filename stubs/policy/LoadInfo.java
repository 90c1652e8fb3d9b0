/*
 * Compile-only stand-in for media3's LoadErrorHandlingPolicy.FallbackOptions, built only by
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package policy;

public class LoadInfo {
  public LoadInfo(int locations, int excludedLocations, int tracks, int excludedTracks) {
  }
}
