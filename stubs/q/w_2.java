// Stand-in for media3 Util: I msToUs, T usToMs (C.TIME_UNSET passes through).
package q;

public final class w_2 {
    public static long I(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }

    public static long T(long timeUs) {
        return timeUs == -9223372036854775807L || timeUs == Long.MIN_VALUE ? timeUs : timeUs / 1000;
    }
}
