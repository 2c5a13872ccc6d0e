package sender;

/**
 * A posted send whose payload is handed on as it came.
 */
public final class CommandSender {
    public Object payload;
}
