/*
 * Holds one profile proxy connect or disconnect report and replays it unchanged to
 * ProfileCallback.onProfileConnection.
 */
package dispatch;

import android.bluetooth.BluetoothProfile;

import app.bluetooth.callback.ProfileCallback;

public final class ProfileStateEvent implements ProfileEvent {

    public final int profileId;
    public final boolean connected;
    /**
     * The proxy object received with the report, passed through as is.
     */
    public final BluetoothProfile profile;

    public ProfileStateEvent(boolean connected, int profileId, BluetoothProfile proxy) {
        this.connected = connected;
        this.profileId = profileId;
        this.profile = proxy;
    }

    @Override
    public void dispatchTo(ProfileCallback callback) {
        callback.onProfileConnection(connected, profileId, profile);
    }
}
