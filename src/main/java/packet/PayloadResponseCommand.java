package packet;

/**
 * A command of the OTA library without a parameter that expects a response.
 */
public class PayloadResponseCommand extends Ab155xDeviceControl {
    public PayloadResponseCommand(int opCode, String name, int type) {
        super(opCode, name, type);
    }
}
