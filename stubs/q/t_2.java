// Stand-in for media3 SystemHandlerWrapper: a the handler; b() obtainSystemMessage, a(what, obj)
// obtainMessage, c(runnable) post.
package q;

import android.os.Handler;

public final class t_2 {
    public final Handler a;

    public t_2(Handler handler) {
        this.a = handler;
    }

    public static s_2 b() {
        return new s_2();
    }

    public s_2 a(int what, Object obj) {
        s_2 message = b();
        message.a = a.obtainMessage(what, obj);
        return message;
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }
}
