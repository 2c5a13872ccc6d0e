package packet;

import voice.VoiceResponse;

/**
 * A command of the OTA library with a parameter and a response (type 2).
 */
public class ParamResponseCommand extends Ab155xDeviceControl {
    public ParamResponseCommand(int opCode, String name, VoiceResponse param) {
        super(opCode, name, 2);
        this.param = param;
    }
}
