package messaging;

import ga.l_2;

/*
 * Stand-in for the UI engine's task-queue options (the engine is not rebuilt), handed to
 * BinaryMessenger.makeTaskQueue. It carries no settings.
 */
public class MessageCodec extends l_2 {
}
