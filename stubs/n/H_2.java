// Stand-in for media3 PlaybackException: h errorCode, a() getErrorCodeName (of the codes the engine
// stand-in raises).
package n;

public class H_2 extends Exception {
    public final int h;

    public H_2(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.h = errorCode;
    }

    public String a() {
        switch (h) {
            case 1000: return "ERROR_CODE_UNSPECIFIED";
            case 2000: return "ERROR_CODE_IO_UNSPECIFIED";
            case 2001: return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case 2002: return "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
            case 2004: return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case 3002: return "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
            // Other defined codes, such as 3001, fall here too, unlike media3, which names them.
            default: return "invalid error code";
        }
    }
}
