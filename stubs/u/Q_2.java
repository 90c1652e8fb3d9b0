// Stand-in for media3 MediaSourceList.ForwardingEventListener: i its media source list.
package u;

public final class Q_2 {
    public Object i;
}
