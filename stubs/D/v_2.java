// Stand-in for merged lambdas: 2 the DrmSessionManagerProvider of one session manager, 3 the app's
// DataSource.Factory that wraps each upstream data source in a TimeshiftDataSource.
package D;

public final class v_2 implements s.g_2, z.DrmSessionManagerProvider {
    public final int kind;
    public final Object value;

    public v_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public s.h_2 a() {
        return new app.playback.TimeshiftDataSource(((s.g_2) value).a());
    }

    @Override
    public z.g_2 get(n.z_2 mediaItem) {
        return (z.g_2) value;
    }
}
