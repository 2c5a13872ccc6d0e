/*
 * Listener contract through which protocol events reach the app. Each method takes one payload
 * shape, such as raw byte arrays, single bytes, byte pairs, a byte with a short, text, flags or
 * int pairs. Others, like onStart, onPaused, onHeartbeat and onResponseTimeout, carry no data. No
 * method has a default body, so an implementer must supply all of them.
 */
package app.protocol3;

public interface ProtocolCallbacks {

    void OnRespSuccess(String message);

    void onBlock(byte[] data);

    void onDataBlock(byte[] data);

    void onBoolByte(boolean flag, byte value);

    void onByte(byte value);

    void onByteBlock(byte value, byte[] data);

    void onByteDual(byte first, byte second);

    void onByteValue(byte value);

    void onBytePair(byte first, byte second);

    void onByteShort(byte value, short shortValue);

    void onByteShortByte(byte first, short shortValue, byte second);

    void onByteText(byte value, String text);

    void onCancel();

    void onClosed();

    void onEnabled(boolean enabled);

    void onFinish();

    void onFlag(boolean flag);

    void onFlagString(byte value, boolean flag, String text);

    void onHeartbeat();

    void onIntPair(int first, int second);

    void onNamedText(byte value, String name, String text);

    /**
     * The result arrives as an untyped Object, so the receiver has to cast it according to the
     * code.
     */
    void onObjectResult(int code, Object result);

    void onPaused();

    void onResponseTimeout();

    void onReset();

    void onShort(short value);

    void onShortValue2(short value);

    void onStart();

    void onStatusByte(byte status);

    void onStopped(String reason);

    void onToggle(boolean on);

    void onAutoPlayPauseStatus(byte status);

    void onBytesL(byte[] data);

    void onListUpdated(byte value);

}
