package p3;

import buffer.ByteListBuffer;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * A host as its event receiver and link registry use it: its logger (b), the buffer that takes
 * incoming chunks until the receive thread drains them (g), and h, which closes its link for the
 * given reason.
 */
public interface b_2 {
    LorvevelLogger getB();

    ByteListBuffer getG();

    void h(String reason);
}
