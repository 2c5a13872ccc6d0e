package h9;

import app.audio.q_2;

/**
 * A headset search as the connection handler drives it: the found device's info (l), the Lorvevel
 * manager (b) and JieLi manager (j) of the device, the phase (d), c, which stores the info read
 * from the device (null clears it), d, which reports the phase, and f, which ends the search.
 */
public interface j_2 {
    a_2 getL();

    m9.f_2 getB();

    q_2 getJ();

    g_2 getD();

    void setD(g_2 phase);

    void c(o_2 info);

    void d();

    void f();
}
