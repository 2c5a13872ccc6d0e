package voice;

/**
 * A command that carries a parameter and expects a response (type 2).
 */
public class BasePacket extends BaseCommand {
    public BasePacket(int opCode, String name, CommandParam param) {
        super(opCode, name, 2);
        this.param = param;
    }
}
