package com.google.firebase.storage;

/**
 * Told whether the engine side handled a key event.
 */
public interface m_2 {
    void e(boolean handled);
}
