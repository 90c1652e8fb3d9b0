/*
 * Creates threads named by kind: 0 gives "nova-engine" and every other value gives "nova-subs". No
 * other thread setting is changed from what new Thread applies.
 */
package app.playback;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread;
        int kind = this.kind;
        switch (kind) {
            case 0:
                thread = new Thread(runnable, "nova-engine");
                break;
            default:
                thread = new Thread(runnable, "nova-subs");
                break;
        }
        return thread;
    }
}
