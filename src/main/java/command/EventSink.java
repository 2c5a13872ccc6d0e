package command;

import com.jieli.bluetooth.utils.CHexConver;

import voice.CommandParam;

/**
 * Parameter carrying one 4-byte id (-1 asks for all).
 */
public class EventSink extends CommandParam {
    public final int value;

    public EventSink(int value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        return CHexConver.intToBigBytes(value);
    }
}
