// Stand-in for media3 ListenerSet.Event: b invoke.
package q;

public interface i_2 {
    void b(Object listener);
}
