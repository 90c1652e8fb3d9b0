// Stand-in for media3 ParserException.
package n;

import java.io.IOException;

public class G_2 extends IOException {
    public G_2(String message) {
        super(message);
    }
}
