/*
 * Compile-only stand-in for the R8-outlined media3 log helper (g: a warning with the tag and the
 * message followed by the number), used only by app.playback.MiscTask's audio-focus branch.
 */
package A;

public class A_2 {
    public static void g(int value, String message, String tag) {
    }
}
