/*
 * Receives decoded device responses as bytes, ints, strings, arrays or objects, plus completion,
 * stop and timeout signals. Implementers supply the abstract handlers. The default methods route
 * reports that arrive under other names to the handler for the same report, so overriding only the
 * generic handler covers both names.
 */
package app.callback;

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

    void notifyAutoPowerOffStatus(int autoPowerOff);

    void onTouchStatusByte(byte value);

    /*
     * The reports the MMI managers send under these names, handed to the handler of the same
     * report above.
     */
    default void onShareModeState(byte state) {
        onByteH(state);
    }

    default void onAdvancedPassthroughOnOff(byte value) {
        onByteU(value);
    }

    default void onAutoPowerOffTime(int time) {
        notifyAutoPowerOffStatus(time);
    }

    default void onTouchOnOff(byte value) {
        onTouchStatusByte(value);
    }

    /**
     * The byte code is widened with sign extension, so a code byte of 0xFF reaches onIntPair as -1
     * rather than 255.
     */
    default void onDeviceStatusChanged(int id, byte code) {
        onIntPair(id, code);
    }

    /**
     * The array is passed as the result Object with id used as the code, so the receiver must cast
     * it back to byte[].
     */
    default void onDataUpdated(int id, byte[] data) {
        onObjectResult(id, data);
    }
}
