// Stand-in for media3 Cue: a_2 text, d bitmap, e line, f lineType, g lineAnchor, h position,
// i positionAnchor, j size, k bitmapHeight (-3.4028235E38f = DIMEN_UNSET).
package p;

import android.graphics.Bitmap;

public final class b {
    public CharSequence a_2;
    public Bitmap d;
    public float e = -3.4028235E38f;
    public int f = Integer.MIN_VALUE;
    public int g = Integer.MIN_VALUE;
    public float h = -3.4028235E38f;
    public int i = Integer.MIN_VALUE;
    public float j = -3.4028235E38f;
    public float k = -3.4028235E38f;
}
