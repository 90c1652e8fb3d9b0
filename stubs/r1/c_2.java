// Stand-in for media3 LocalMediaDrmCallback (the ClearKey JSON bytes): no DRM here, nothing asks it.
package r1;

public final class c_2 implements z.D_2 {
    public c_2(byte[] keyResponse) {
    }
}
