/*
 * Pairs a tag string with a byte array, both fixed at construction.
 */
package app.playback;

public final class ByteChunk {
    public final String tag;
    public final byte[] bytes;

    public ByteChunk(String tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }
}
