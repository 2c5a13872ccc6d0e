package h9;

import app.audio.ChipVendor;

/**
 * The device info of a found headset as the connection handler reads it: its chip vendor (c).
 */
public interface a_2 {
    ChipVendor getC();
}
