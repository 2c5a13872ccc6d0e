package messaging;

import ga.p;

/*
 * Stand-in for the UI engine's method-call result (the engine is not rebuilt). The engine hands in
 * a channel.ReplyResult, which the plugin answers through.
 */
public interface MethodResult extends p {
}
