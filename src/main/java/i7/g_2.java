package i7;

import voice.BaseCommand;

/**
 * A device command whose answer is the OTA library's response (g), such as the firmware MD5.
 */
public class g_2 extends BaseCommand {
    public voice.VoiceResponse g;

    public g_2(int opCode, String name, int type) {
        super(opCode, name, type);
    }
}
