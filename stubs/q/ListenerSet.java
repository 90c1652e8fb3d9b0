// Stand-in for media3 ListenerSet: a add; listeners are called in the order they were added.
package q;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class ListenerSet<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void a(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void send(Consumer<T> event) {
        for (T listener : listeners) event.accept(listener);
    }

    public void clear() {
        listeners.clear();
    }
}
