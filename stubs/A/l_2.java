// Stand-in for media3 HlsExtractorFactory: a DEFAULT.
package A;

public interface l_2 {
    l_2 a = new d_2(0);
}
