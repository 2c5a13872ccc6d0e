package app.callback;

/**
 * Receiver for decoded responses; each method carries one value type, and onResponseTimeout and
 * onCompleteC carry none.
 */
public interface ResponseCallback {
    void onByteS(byte value);

    void onByteU(byte value);

    void onByteH(byte value);

    void onByteW(byte value);

    void onByteE(byte value);

    void onByteI(byte value);

    void onByteK(byte value);

    void onByteJ(byte value);

    void OnRespSuccess(String response);

    void onStopped(String reason);

    void onBytesL(byte[] data);

    void onObjectResult(int code, Object result);

    void onIntV(int value);

    void onShortValue(short value);

    void onCompleteC();

    void onIntPair(int first, int second);

    void onResponseTimeout();
    void onIrOnOff(byte value);
    void onShareModeState(byte state);
    void onAdvancedPassthroughOnOff(byte value);
    void onAutoPowerOffTime(int time);
    void onTouchOnOff(byte value);
    void onDeviceStatusChanged(int id, byte code);
    void onDataUpdated(int id, byte[] data);
}
