/*
 * Stand-in for the Archos medialib's LibAvos (loader and settings of the native avos libraries).
 * There is no native code to load: init makes the engine available and the settings are kept.
 */
package com.archos.medialib;

import android.content.Context;

public final class LibAvos {
    private static volatile boolean available;
    private static int decoder;
    private static int audioDecoder;
    private static boolean audioSpeed;
    private static String subtitlePath;

    public static synchronized void init(Context context) {
        available = true;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static synchronized void setDecoder(int value) {
        decoder = value;
    }

    public static synchronized void setAudioDecoder(int value) {
        audioDecoder = value;
    }

    public static synchronized void enableAudioSpeed(boolean enabled) {
        audioSpeed = enabled;
    }

    public static synchronized void setSubtitlePath(String path) {
        subtitlePath = path;
    }
}
