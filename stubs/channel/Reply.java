package channel;

/*
 * Stand-in for the UI engine's message-channel reply interface (the engine is not rebuilt): takes
 * the engine side's answer to a message the plugin sent.
 */
public interface Reply {
    void reply(Object reply);
}
