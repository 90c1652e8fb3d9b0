/*
 * Pairs a MIME type with a byte array, both fixed at construction.
 */
package app.playback;

public final class ByteChunk {
    public final String mimeType;
    public final byte[] bytes;

    public ByteChunk(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }
}
