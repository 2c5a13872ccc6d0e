package dispatch;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * A queue of command packets sent by its owner's dispatcher: polled, a queue with packets left is
 * submitted to owner.dispatcher, which runs it and sends the next one.
 */
public abstract class DispatchedCommandQueue implements Runnable {
    /** The sender that the queue is submitted to. */
    public static final class Owner {
        public final ExecutorService dispatcher;

        public Owner(ExecutorService dispatcher) {
            this.dispatcher = dispatcher;
        }
    }

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final String tag = getClass().getSimpleName();
    public final ConcurrentLinkedQueue cmdPacketQueue = new ConcurrentLinkedQueue();
    public final Owner owner;

    protected DispatchedCommandQueue(Owner owner) {
        this.owner = owner;
    }
}
