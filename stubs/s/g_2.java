// Stand-in for media3 DataSource.Factory: a createDataSource.
package s;

public interface g_2 {
    h_2 a();
}
