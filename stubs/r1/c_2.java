// Stand-in for media3 LocalMediaDrmCallback: answers key requests with the given (ClearKey JSON) bytes.
package r1;

public final class c_2 implements z.D_2 {
    public final byte[] keyResponse;

    public c_2(byte[] keyResponse) {
        this.keyResponse = keyResponse;
    }
}
