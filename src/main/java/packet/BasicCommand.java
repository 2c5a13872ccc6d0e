package packet;

import voice.VoiceResponse;

/**
 * A command of the OTA library with a parameter and no response (type 1).
 */
public class BasicCommand extends Ab155xDeviceControl {
    public BasicCommand(int opCode, String name, VoiceResponse param) {
        super(opCode, name, 1);
        this.param = param;
    }
}
