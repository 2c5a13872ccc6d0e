package voice;

/**
 * A command that carries a parameter and expects no response (type 1).
 */
public class BaseCommand2 extends BaseCommand {
    public BaseCommand2(int opCode, String name, CommandParam param) {
        super(opCode, name, 1);
        this.param = param;
    }
}
