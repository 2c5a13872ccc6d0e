/*
 * Command packet that passes its code, name and parameter straight to BaseCommand2.
 */
package app.protocol2;

import voice.BaseCommand2;
import voice.CommandParam;

public final class Packet extends BaseCommand2 {
    public Packet(int cmd, String name, CommandParam param) {
        super(cmd, name, param);
    }
}
