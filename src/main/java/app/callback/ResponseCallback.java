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
}
