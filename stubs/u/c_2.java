/*
 * Stand-in for media3's AudioFocusManager (c: the player control; a(): abandonAudioFocusIfHeld;
 * b(int): setAudioFocusState; c(state, playWhenReady): updateAudioFocus). Audio focus is not
 * requested here, so playing is always allowed.
 */
package u;

public class c_2 {
    public v_2 c;

    c_2(v_2 listener) {
        this.c = listener;
    }

    public void a() {
    }

    public void b(int state) {
    }

    public int c(int playbackState, boolean playWhenReady) {
        return playWhenReady ? 1 : -1;
    }
}
