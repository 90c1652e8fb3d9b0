/*
 * Turns one subtitle bitmap into a JSON cue message for the host player. When run, it encodes the
 * bitmap as a PNG data URI and places it in the frame as fractions of the frame size. It wraps the
 * result as {"t":"","i":[item]} and posts a kind-0 DispatchTask to the host's handler, tagged with
 * the request id so the handler can drop stale pictures. Any failure is only logged, and then no
 * cue is sent.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubtitleSnapshotTask implements Runnable {
    public final Bitmap bitmap;
    public final int frameHeight;
    public final int frameWidth;
    public final NovaPlayer host;
    public final int requestId;
    public final Rect rect;

    public SubtitleSnapshotTask(Bitmap bitmap, NovaPlayer host, Rect rect, int frameWidth, int frameHeight, int requestId) {
        this.bitmap = bitmap;
        this.host = host;
        this.rect = rect;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        NovaPlayer host = this.host;
        Rect rect = this.rect;
        int frameWidth = this.frameWidth;
        int frameHeight = this.frameHeight;
        int requestId = this.requestId;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            JSONObject item = new JSONObject();
            item.put("src", "data:image/png;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));

            try {
                // Position of the picture, relative to the frame size.
                if (rect != null && rect.width() > 0) {
                    // Each value is a fraction of the frame, e.g. left 192 in a 1920-wide frame
                    // gives x 0.1. A zero frame size gives a non-finite double, which JSONObject
                    // rejects, so the cue is dropped and logged below.
                    item.put("x", ((double) rect.left) / ((double) frameWidth));
                    item.put("y", ((double) rect.top) / ((double) frameHeight));
                    item.put("w", ((double) rect.width()) / ((double) frameWidth));
                    item.put("h", ((double) rect.height()) / ((double) frameHeight));
                } else {
                    // With no rectangle, or one of zero width, the picture is stretched over the
                    // whole frame.
                    item.put("x", 0.0d);
                    item.put("y", 0.0d);
                    item.put("w", 1.0d);
                    item.put("h", 1.0d);
                }

                // This is the bitmap's width-to-height ratio, e.g. 640x160 gives 4.0. Math.max
                // stops a zero-height bitmap from dividing by zero.
                item.put("a", ((double) bitmap.getWidth()) / ((double) Math.max(1, bitmap.getHeight())));
                item.put("ya", 0.0d);
                JSONObject msg = new JSONObject().put("t", "").put("i", new JSONArray().put(item));
                // The constructor with int first stores host in payload and msg in target, which
                // is the order kind 0 expects.
                host.handler.post(new DispatchTask(requestId, host, msg, 0));
            } catch (Throwable failure) {
                Log.w("AquaPlay", "nova subtitle picture: " + failure);
            }
        } catch (Throwable wReason) {
            Log.w("AquaPlay", "nova subtitle picture: " + wReason);
        }
    }
}
