// Stand-in for media3 DefaultLoadControl: a assertGreaterOrEqual; built with the allocator and the
// min/max buffer and the buffer needed to start and to restart after a rebuffer (ms), which the
// engine stand-in does not model.
package u;

public final class h_2 {
    public h_2(K.e_2 allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    }

    public static void a(int value1, int value2, String name1, String name2) {
        if (value1 < value2) throw new IllegalArgumentException(name1 + " cannot be less than " + name2);
    }
}
