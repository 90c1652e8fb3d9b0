// Stand-in for media3 DefaultDrmSessionManager(uuid, callback, key request parameters,
// track types using sessions for clear content, play clear samples without keys, error policy);
// no DRM here, so nothing reads it.
package z;

import java.util.HashMap;
import java.util.UUID;

public final class g_2 {
    public g_2(UUID uuid, D_2 callback, HashMap keyRequestParameters, int[] clearContentTypes,
            boolean playClearSamplesWithoutKeys, X0.f_2 loadErrorPolicy) {
    }
}
