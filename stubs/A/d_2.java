// Stand-in for media3 DefaultHlsExtractorFactory(payloadReaderFactoryFlags).
package A;

public final class d_2 implements l_2 {
    public final int flags;

    public d_2(int flags) {
        this.flags = flags;
    }
}
