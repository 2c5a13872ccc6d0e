/*
 * Carries the MTU value requested by a queued SET_MTU task.
 */
package app.bluetooth.gatt;

import meta.MetadataBuilder;

public final class MtuParam extends MetadataBuilder {
    public int mtu;

    public MtuParam(int i) {
        super(i);
    }
}
