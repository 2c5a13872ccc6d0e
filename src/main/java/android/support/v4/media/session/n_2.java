package android.support.v4.media.session;

import channel.Reply;

/*
 * Merged callback class; a selects the behaviour. Kind 0 is the reply to a message from the
 * engine side: p(answer) hands the answer to the channel's Reply held in b.
 */
public class n_2 {
    public final int a;
    public final Object b;
    public final Object c;

    public n_2(int a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public void p(Object answer) {
        switch (a) {
            case 0:
                ((Reply) b).reply(answer);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no reply");
        }
    }
}
