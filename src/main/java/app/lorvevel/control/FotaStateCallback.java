/*
 * Turns the relay update manager's version answers into the FotaInfo that
 * RelayFotaControl.requestDFUInfo returns, writing the same dfuName, dfuText and fotaInfo fields
 * that the query clears before it sends. Because it takes the control's syncLock, no answer can
 * land before that query has begun its wait.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.ota.FotaInfo;

import listener.FotaObserver;
import role.DeviceRole2;

/**
 * What the relay update manager reports, handed to the RelayFotaControl it was made for (kind 1):
 * the version of each side completes requestDFUInfo, which waits on the control's syncLock; the
 * rest is logged, since the manager's errors and progress reach the control through
 * FotaEventHandler.
 */
public final class FotaStateCallback implements FotaObserver {
    public final RelayFotaControl control;
    public final int kind;

    public FotaStateCallback(RelayFotaControl control, int kind) {
        this.control = control;
        this.kind = kind;
    }

    @Override
    public void onAgentData(byte role, String data) {
        synchronized (control.syncLock) {
            // dfuText holds the partner's version, and every other role's version goes to dfuName.
            if (role == DeviceRole2.PARTNER.getId()) {
                control.dfuText = data;
            } else {
                control.dfuName = data;
            }
            // With a dual target, an agent answer alone sets nothing more; the partner's answer
            // then completes the pair. A single target needs dfuName only.
            if (control.dfuName != null && (!control.dualTarget || control.dfuText != null)) {
                control.fotaInfo = new FotaInfo(control.dfuName, control.dfuText, FotaInfo.FlashSizeEnum.FLASH_4M, false);
                // Wakes the one waiting query, which returns the FotaInfo just built.
                control.syncLock.notify();
            }
        }
    }

    @Override
    public void onAgentIsRight(boolean agentIsRight) {
        control.logger.d("AB1568RelayFotaControl", "variable = agentIsRight: " + agentIsRight);
    }

    @Override
    public void onCompleted(String message) {
        control.logger.d("AB1568RelayFotaControl", "function = onCompleted: " + message);
    }

    @Override
    public void onStatus(String status) {
        control.logger.d("AB1568RelayFotaControl", "state = " + status);
    }

    @Override
    public void onError(String message) {
        control.logger.e("AB1568RelayFotaControl", "error = " + message);
    }

    @Override
    public void onFotaState(byte role, String state, int stateCode) {
        control.logger.d("AB1568RelayFotaControl", "variable = role " + role + " state: " + state);
    }

    @Override
    public void onBatteryStatus(byte status, int level) {
        control.logger.d("AB1568RelayFotaControl", "variable = battery " + level + ", status " + status);
    }

    @Override
    public void onTransmitInterval(byte type, short interval) {
        control.logger.d("AB1568RelayFotaControl", "variable = transmit interval " + interval);
    }
}
