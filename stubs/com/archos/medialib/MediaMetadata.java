/*
 * Stand-in for the Archos medialib's MediaMetadata: numbered keys holding ints, strings and flags,
 * filled by the stand-in AvosMediaPlayer from the stream's playlist.
 */
package com.archos.medialib;

import java.util.HashMap;

public class MediaMetadata {
    private final HashMap<Integer, Object> values = new HashMap<>();

    void put(int key, Object value) {
        if (value != null) values.put(key, value);
    }

    public boolean has(int key) {
        return values.containsKey(key);
    }

    public int getInt(int key) {
        return (Integer) values.get(key);
    }

    public String getString(int key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(int key) {
        return (Boolean) values.get(key);
    }
}
