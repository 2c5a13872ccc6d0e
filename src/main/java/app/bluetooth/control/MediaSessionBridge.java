/*
 * Subclass of the support library's session class n_2, built with kind 7, the given callbacks and
 * a new TypeAdapterCache created with 14.
 */
package app.bluetooth.control;

import cache.TypeAdapterCache;
import bridge.PluginCallbacks;

public final class MediaSessionBridge extends android.support.v4.media.session.n_2 {
    public MediaSessionBridge(PluginCallbacks callbacks) {
        super(7, callbacks, new TypeAdapterCache(14));
    }
}
