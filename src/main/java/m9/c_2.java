package m9;

/**
 * What a headset manager reports: a value (b, l), an error (d), a state change (g, also taken as
 * onStateChanged), data (j), the device info it read (m, also taken as onDeviceInfo) and a
 * progress (n).
 */
public interface c_2 {
    void b(int value);

    void d(b_2 error);

    void g(app.connection.ConnectionState state);

    default void onStateChanged(app.connection.ConnectionState state) {
        g(state);
    }

    void j(byte[] data);

    void l(int value);

    void m(app.audio.DeviceInfo info);

    default void onDeviceInfo(app.audio.DeviceInfo info) {
        m(info);
    }

    void n(int position, float offset);
}
