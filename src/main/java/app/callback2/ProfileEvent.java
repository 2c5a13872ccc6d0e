/*
 * Delivers a device and a BondProfileInfo to onBondProfile. Unlike most events here, invoke casts
 * its argument to StatusCallback rather than DeviceCallback, so it needs a different kind of
 * listener from the DeviceCallback-based events.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import bond.BondProfileInfo;

public final class ProfileEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final BondProfileInfo profile;

    public ProfileEvent(BluetoothDevice dev, BondProfileInfo profileInfo) {
        this.device = dev;
        this.profile = profileInfo;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onBondProfile(this.device, this.profile);
    }

    @Override
    public void invoke(Object callback) {
        BondProfileInfo bondProfileInfo = this.profile;
        ((StatusCallback) callback).onBondProfile(this.device, bondProfileInfo);
    }
}
