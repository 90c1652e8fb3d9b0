// Stand-in for merged lambdas: 2 the DrmSessionManagerProvider of one session manager, 3 the app's
// DataSource.Factory that wraps each upstream data source (value) in a TimeshiftDataSource.
package D;

public final class v_2 implements s.g_2, z.DrmSessionManagerProvider {
    public final Object value;

    public v_2(int kind, Object value) {
        this.value = value;
    }

    @Override
    public s.h_2 a() {
        return new app.playback.TimeshiftDataSource(((s.g_2) value).a());
    }
}
