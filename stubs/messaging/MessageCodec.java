package messaging;

/*
 * Stand-in for the UI engine's task-queue options (the engine is not rebuilt), handed to
 * BinaryMessenger.makeTaskQueue. It carries no settings.
 */
public class MessageCodec {
}
