package voice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator shared by several parcelable classes; the kind picks the class it reads.
 * Kind 0 reads a {@link VoiceMode} in the order {@link VoiceMode#writeToParcel} writes it.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0: {
                VoiceMode voiceMode = new VoiceMode();
                voiceMode.mode = parcel.readInt();
                voiceMode.leftMax = parcel.readInt();
                voiceMode.rightMax = parcel.readInt();
                voiceMode.leftCurVal = parcel.readInt();
                voiceMode.rightCurVal = parcel.readInt();
                return voiceMode;
            }
            default:
                throw new IllegalArgumentException("no parcel reader for kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new VoiceMode[size];
            default:
                return new Object[size];
        }
    }
}
