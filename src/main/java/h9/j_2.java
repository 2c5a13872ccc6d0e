package h9;

import app.audio.DeviceInfo;
import app.audio.EdrConnector;
import app.audio.q_2;

/**
 * A headset search as the connection handler drives it: the found device's info (l), the Lorvevel
 * manager (b) and JieLi manager (j) of the device, the phase (d), c, which stores the info read
 * from the device (null clears it), d, which reports the phase, and f, which ends the search.
 */
public interface j_2 {
    DeviceInfo getL();

    m9.f_2 getB();

    q_2 getJ();

    EdrConnector getD();

    void setD(EdrConnector phase);

    void c(DeviceInfo info);

    void d();

    void f();
}
