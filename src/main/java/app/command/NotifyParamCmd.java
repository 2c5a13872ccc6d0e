/*
 * Serializes a BtInfoList as a version byte followed by each item's own bytes, forming the payload
 * of a MultiPayloadParam built with 2.
 */
package app.command;

import btinfo.BtInfoItem;
import btinfo.BtInfoList;
import command.MultiPayloadParam;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class NotifyParamCmd extends MultiPayloadParam {
    public final BtInfoList btInfo;

    public NotifyParamCmd() {
        super(2);
        this.btInfo = new BtInfoList();
    }

    @Override // command.MultiPayloadParam
    public final byte[] toBytes() {
        ByteArrayOutputStream btInfoOutputStream = new ByteArrayOutputStream();
        BtInfoList btInfo = this.btInfo;
        // write(int) keeps only the low 8 bits, so a version above 255 loses its high bits.
        btInfoOutputStream.write(btInfo.version);

        List items = btInfo.items;
        // With null or empty items the result is just the version byte. With two 3-byte items it
        // is 7 bytes.
        if (items != null && items.size() > 0) {
            try {
                for (Object item : btInfo.items) {
                    BtInfoItem mItem = (BtInfoItem) item;
                    btInfoOutputStream.write(mItem.toBytes());
                }
            } catch (Exception ex) {
                // An item that throws stops the loop, and the bytes already written are still
                // returned.
                ex.printStackTrace();
            }
        }

        return btInfoOutputStream.toByteArray();
    }

    @Override
    public final String toString() {
        return "NotifyParam{" +
                "connectedBtInfo=" + this.btInfo +
                "} ";
    }
}
