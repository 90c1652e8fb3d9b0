/*
 * Opens the app's SharedPreferences ("aquaplay") for a ChannelPlayer's lazy prefsHolder (kind 1).
 */
package support;

import android.content.Context;

import app.playback.ChannelPlayer;

import kotlin.jvm.functions.Function0;

public final class PrefsInitializer implements Function0<Object> {
    public final int kind;
    public final ChannelPlayer player;

    public PrefsInitializer(int kind, ChannelPlayer player) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public Object invoke() {
        // MODE_PRIVATE limits the "aquaplay" file to this app; kind is not read, so every call
        // opens the same file.
        return player.activity.getSharedPreferences("aquaplay", Context.MODE_PRIVATE);
    }
}
