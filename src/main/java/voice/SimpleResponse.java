package voice;

/**
 * A command without a parameter that expects a response; the type is given by the caller.
 */
public class SimpleResponse extends BaseCommand {
    public SimpleResponse(int opCode, String name, int type) {
        super(opCode, name, type);
    }
}
