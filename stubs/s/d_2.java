// Stand-in for one of the media3 data source exception classes (only named in throws clauses here).
package s;

import java.io.IOException;

public class d_2 extends IOException {
}
