// Stand-in for media3 ListenerSet.ListenerHolder: a listener, b flags builder, c needsIterationFinishedEvent,
// d released.
package q;

public final class k_2 {
    public Object a;
    public final Flags b = new Flags();
    public boolean c;
    public boolean d;

    /** Stand-in for media3 FlagSet.Builder: a add. */
    public static final class Flags {
        public final java.util.BitSet flags = new java.util.BitSet();

        public Flags a(int flag) {
            flags.set(flag);
            return this;
        }
    }
}
