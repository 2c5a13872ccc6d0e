package com.dexterous.flutterlocalnotifications;

/**
 * Takes the outcome of a permission request: whether it was granted (t), or that another request
 * is still in progress (w).
 */
public interface f_2 {
    void t(boolean granted);

    void w();
}
