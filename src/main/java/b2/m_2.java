package b2;

/**
 * The store kind whose changes ChannelHandler reports.
 */
public class m_2 extends f_2 {
    public m_2(String a, c_2 c) {
        super(a, c);
    }
}
