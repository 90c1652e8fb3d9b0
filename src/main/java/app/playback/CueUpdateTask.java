/*
 * Two jobs under one name; the constructor picks the kind. Kind 0 starts a tile's stream: it takes
 * the tile, releases its old player, builds a new player on the tile's TextureView with the tile's
 * volume and a TileListener, builds the source from the prepared options and plays; a failure is
 * posted as a "tile" error event. Kind 1 turns a batch of bitmap cues into {"t":text,"i":[...]} on
 * the executor and posts it to the ChannelPlayer's handler as a kind-1 DispatchTask, tagged with the
 * cue generation so stale batches are dropped there.
 */
package app.playback;

import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support.Tile;

public final class CueUpdateTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final int index;
    public final String text;
    public final Object payload;

    public CueUpdateTask(TileController controller, int index, String url, String prepared) {
        this.kind = 0;
        this.owner = controller;
        this.index = index;
        this.text = url;
        this.payload = prepared;
    }

    public CueUpdateTask(ArrayList imageCues, ChannelPlayer player, String joinedText, int generation) {
        this.kind = 1;
        this.owner = player;
        this.index = generation;
        this.text = joinedText;
        this.payload = imageCues;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TileController controller = (TileController) this.owner;
                int index = this.index;
                Tile tile = controller.getTile(index);
                if (tile == null) {
                    return;
                }
                u.y_2 old = (u.y_2) tile.player;
                if (old != null) {
                    old.v();
                    tile.player = null;
                }
                String options = (String) this.payload;
                JSONObject config;
                try {
                    config = new JSONObject(options.length() == 0 ? "{}" : options);
                } catch (Exception parseError) {
                    config = new JSONObject();
                }
                try {
                    // Built as StreamOpenTask builds the main player, with default buffers.
                    u.l_2 builder = new u.l_2(controller.activity, new A.g_2(controller.activity));
                    B.e_2 upstream = new B.e_2(controller.activity, controller.dataSourceFactory);
                    builder.d = new G.o_2(3, new G.q_2(new D.v_2(3, upstream), controller.extractorsFactory));
                    builder.r = true;
                    u.y_2 engine = new u.y_2(builder);
                    engine.setVideoTextureView((TextureView) tile.view);
                    engine.setVolume(tile.muted ? 0.0F : 1.0F);
                    engine.l.a(new TileListener(controller, index));
                    tile.player = engine;
                    G.a source = MediaSourceFactory.createMediaSource(controller.activity, this.text, config, controller.hlsFactory);
                    if (source != null) {
                        engine.z(Collections.singletonList(source));
                    } else {
                        engine.b(n.z_2.a(this.text));
                    }
                    engine.u();
                    engine.A(true);
                } catch (DrmConfigException keyError) {
                    Log.w("AquaPlay", "tile " + index + ": " + keyError);
                    controller.listener.combine("tile", index + ":error:The key this playlist gives for the channel could not be read");
                } catch (Throwable openError) {
                    Log.w("AquaPlay", "tile " + index + ": " + openError);
                    controller.listener.combine("tile", index + ":error:Could not open this stream");
                }
                break;
            }
            default: {
                ChannelPlayer player = (ChannelPlayer) this.owner;
                try {
                    JSONArray items = new JSONArray();
                    for (Object cue : (ArrayList) this.payload) {
                        JSONObject item = ChannelPlayer.toOverlayJson((p.b) cue);
                        if (item != null) {
                            items.put(item);
                        }
                    }
                    String json = new JSONObject().put("t", this.text).put("i", items).toString();
                    // The int-first constructor stores player in payload and json in target, the
                    // order kind 1 expects.
                    player.handler.post(new DispatchTask(this.index, player, json, 1));
                } catch (Throwable failure) {
                    Log.w("AquaPlay", "subtitle picture: " + failure);
                }
                break;
            }
        }
    }
}
