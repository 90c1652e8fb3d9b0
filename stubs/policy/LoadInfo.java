/*
 * Compile-only stand-in for media3's LoadErrorHandlingPolicy.FallbackOptions, built only by
 * loader.LoadErrorHandler, which nothing here constructs.
 */
package policy;

public class LoadInfo {
  public final int numberOfLocations;
  public final int numberOfExcludedLocations;
  public final int numberOfTracks;
  public final int numberOfExcludedTracks;

  public LoadInfo(int locations, int excludedLocations, int tracks, int excludedTracks) {
    this.numberOfLocations = locations;
    this.numberOfExcludedLocations = excludedLocations;
    this.numberOfTracks = tracks;
    this.numberOfExcludedTracks = excludedTracks;
  }
}
