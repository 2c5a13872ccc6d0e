package app.lorvevel.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;

/**
 * The Lorvevel SDK entry as the connection handler uses it: the device control (e) and the SDK
 * session (g). The SDK manager sets z to itself when it is created.
 */
public abstract class v0_2 {
    public static volatile v0_2 z;

    public abstract LorvevelDeviceControl e();

    public abstract Session getG();

    /**
     * The SDK session: b stops it, d holds the link registry of its hosts.
     */
    public interface Session {
        void b();

        Object getD();
    }
}
