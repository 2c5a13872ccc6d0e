package listener;

/**
 * What the AB1568 update managers report to the control that started them: device data and
 * states per role, status text, errors, battery and the transmit interval.
 */
public interface FotaObserver {
    void onAgentData(byte role, String data);

    void onAgentIsRight(boolean agentIsRight);

    void onCompleted(String message);

    void onStatus(String status);

    void onError(String message);

    void onFotaState(byte role, String state, int stateCode);

    void onBatteryStatus(byte status, int level);

    void onTransmitInterval(byte type, short interval);
}
