/*
 * Stand-in for the Archos medialib's LibAvos (loader and settings of the native avos libraries).
 * There is no native code to load: init makes the engine available, and the settings have nothing
 * to act on.
 */
package com.archos.medialib;

import android.content.Context;

public final class LibAvos {
    private static volatile boolean available;

    public static void init(Context context) {
        available = true;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void setDecoder(int value) {
    }

    public static void setAudioDecoder(int value) {
    }

    public static void enableAudioSpeed(boolean enabled) {
    }

    public static void setSubtitlePath(String path) {
    }
}
