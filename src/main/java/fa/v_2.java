package fa;

import channel.MessageChannelSender;

/**
 * A named message channel on a messenger: o sets the handler of its messages, or clears it with
 * null.
 */
public final class v_2 extends MessageChannelSender {
    public v_2(ga.f_2 messenger, String name, ga.m_2<?> codec, sb.b_2 taskQueue) {
        super(messenger, name, codec, taskQueue);
    }

    public void o(ga.b_2 handler) {
        setHandler(handler == null ? null : handler::c);
    }
}
