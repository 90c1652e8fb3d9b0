// Stand-in for media3 HttpDataSource.HttpDataSourceException: reason is the PlaybackException error code.
package s;

public class a extends i_2 {
    public final int reason;

    public a(String message, Throwable cause, int reason) {
        super(message, cause);
        this.reason = reason;
    }
}
