// Stand-in for media3 DefaultHlsExtractorFactory(payloadReaderFactoryFlags).
package A;

public final class d_2 implements l_2 {
    public d_2(int flags) {
    }
}
