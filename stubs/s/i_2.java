// Stand-in for media3 DataSourceException's base: the failure of a data source (named in throws clauses).
package s;

import java.io.IOException;

public class i_2 extends IOException {
    public i_2(String message, Throwable cause) {
        super(message, cause);
    }
}
