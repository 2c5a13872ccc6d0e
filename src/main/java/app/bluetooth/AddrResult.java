/*
 * Holds the result of an address operation or a small named value, and kind chooses how toString
 * formats label and code. The one-argument constructor leaves label and code for the caller to
 * set, while the two-argument one fixes kind at 1.
 */
package app.bluetooth;

import util.LogUtil;

public final class AddrResult {
    public final int kind;
    public String label;
    public int code;

    public AddrResult(int kind) {
        this.kind = kind;
    }

    public AddrResult(String label, int code) {
        this.kind = 1;
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        // Kind 1, the value the two-argument constructor sets, has no case here and falls to the
        // default Object string.
        switch (kind) {
            case 0:
                return LogUtil.appendAndBuild(
                        new StringBuilder("SaveAddrResult{result=").append(code).append(", replaceBleAddr='"),
                        label, "'}");
            case 2:
                return unnamed.LogHelper.appendAndBuild(
                        new StringBuilder("DefaultAlarmBell{name='").append(label).append("', index="),
                        code, ", selected=false}");
            case 3:
                return LogUtil.appendAndBuild(
                        new StringBuilder("MusicNameInfo{cluster=").append(code).append(", name='"),
                        label, "'}");
            default:
                return super.toString();
        }
    }
}
