// Stand-in for the media3 ExoPlayer.Builder supplier lambdas (1 load control, 2 track selector,
// 3 media source factory): each supplies the object it was built with.
package G;

import com.google.common.base.Supplier;

public final class o_2 implements Supplier<Object> {
    public final Object value;

    public o_2(int kind, Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
