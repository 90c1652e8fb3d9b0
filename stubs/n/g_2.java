// Stand-in for media3 C (constants): c CLEARKEY_UUID.
package n;

import java.util.UUID;

public final class g_2 {
    public static final UUID c = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);
}
