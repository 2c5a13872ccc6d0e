package sb;

/*
 * Stand-in for the UI engine's task queue (the engine is not rebuilt): names the queue a channel's
 * handler runs on. The stand-in messenger handles each message on the thread that delivers it.
 */
public class b_2 {
}
