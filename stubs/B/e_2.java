// Stand-in for media3 DefaultDataSource.Factory(context, baseDataSourceFactory): the streams here are
// http(s), so its data sources are the base factory's.
package B;

import android.content.Context;

public final class e_2 implements s.g_2 {
    public final s.g_2 baseDataSourceFactory;

    public e_2(Context context, s.g_2 baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public s.h_2 a() {
        return baseDataSourceFactory.a();
    }
}
