/*
 * Checked exception that createMediaSource throws when drm gives neither a url nor keys.
 */
package app.playback;

public final class DrmConfigException extends Exception {

    public DrmConfigException(final String message) {
        super(message);
    }
}
