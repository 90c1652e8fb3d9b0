// Stand-in for media3 SystemHandlerWrapper.SystemMessage: a the message, b() sendToTarget.
package q;

import android.os.Message;

public final class s_2 {
    public Message a;

    public void b() {
        a.sendToTarget();
        a = null;
    }
}
