package device.command;

import response.ResponseBase;

import java.util.ArrayList;

/**
 * Response holding the bell argument blocks.
 */
public final class ReadRtcBellArgsResponse extends ResponseBase {
    public final ArrayList bellArgs;

    /**
     * Splits the payload into blocks; each block starts with a byte
     * giving the number of bytes that follow. Parsing stops at a block
     * that is empty or runs past the end.
     */
    public ReadRtcBellArgsResponse(byte[] data) {
        super(0);
        ArrayList<BellArgs> t = new ArrayList();
        if (data.length >= 1) {
            // j counts the length byte too; for example {2,a,b,1,c} gives the blocks {2,a,b} and
            // {1,c}.
            for (int i = 0, j = 0; i < data.length; i += j) {
                j = data[i] + 1;
                // Length bytes are signed, so 0x80 and above give j of 0 or less and stop the
                // loop, as does a zero length; bytes after the stop are dropped.
                if (j > data.length - i || j <= 1) break;
                byte[] tmp = new byte[j];
                System.arraycopy(data, i, tmp, 0, tmp.length);
                t.add(new BellArgs(tmp));
            }
        }
        this.bellArgs = t;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(bellArgs != null) {
            for (Object b : bellArgs) {
                builder.append(((BellArgs) b).toString()).append("\t");
            }
        }
        return "ReadRtcBellArgsResponse{" +
                "bellArgs=" + builder.toString() +
                '}';
    }
}
