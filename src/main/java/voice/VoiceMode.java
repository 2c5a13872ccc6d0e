/*
 * Parcelable holder for a voice mode plus left and right maximum and current values. fromBytes
 * decodes a 9-byte packet through CHexConver, and writeToParcel flattens the five ints for Android
 * parceling.
 */
package voice;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

public final class VoiceMode implements Parcelable {
    /**
     * Whatever reader ParcelCreator(0) supplies has to consume the ints in the same order that
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<VoiceMode> CREATOR = new ParcelCreator(0);
    public int mode;
    public int leftMax, leftCurVal;
    public int rightMax, rightCurVal;

    public VoiceMode() {
    }

    @Override
    public final int describeContents() {
        // Zero reports that no special objects, such as file descriptors, are in the parcel.
        return 0;
    }

    @Override
    public final String toString() {
        return "VoiceMode{mode=" + mode + ", leftMax=" + leftMax + ", rightMax=" + rightMax + ", leftCurVal=" + leftCurVal + ", rightCurVal=" + rightCurVal + '}';
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The order is mode, leftMax, rightMax, leftCurVal, rightCurVal, which differs from the
        // field declaration order. Reordering these writes breaks reading back.
        parcel.writeInt(this.mode);
        parcel.writeInt(this.leftMax);
        parcel.writeInt(this.rightMax);
        parcel.writeInt(this.leftCurVal);
        parcel.writeInt(this.rightCurVal);
    }

    // 9 字节：模式(1) + 左最大(2) + 右最大(2) + 左当前(2) + 右当前(2)；长度不符返回 null
    public static VoiceMode fromBytes(byte[] data) {
        VoiceMode voiceMode = null;
        // Any other length, for example an 8-byte packet, yields null, so callers must check the
        // result. A null array throws NullPointerException here.
        if(data.length == 9) {
            int modeValue = CHexConver.byteToInt(data[0]);
            // The offsets add up as 1 + 2 + 2 + 2 + 2 = 9, so the two-byte values start at 1, 3, 5
            // and 7.
            int leftMaxValue = CHexConver.bytesToInt(data, 1, 2);
            int rightMaxValue = CHexConver.bytesToInt(data, 3, 2);
            int leftCurValue = CHexConver.bytesToInt(data, 5, 2);
            int rightCurValue = CHexConver.bytesToInt(data, 7, 2);
            voiceMode = new VoiceMode();
            voiceMode.mode = modeValue;
            voiceMode.leftMax = leftMaxValue;
            voiceMode.leftCurVal = leftCurValue;
            voiceMode.rightMax = rightMaxValue;
            voiceMode.rightCurVal = rightCurValue;
        }

        return voiceMode;
    }
}
