// Stand-in for media3 DefaultLoadErrorHandlingPolicy.
package X0;

public final class f_2 {
}
