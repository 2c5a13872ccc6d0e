/*
 * Stand-in for the vendor's native ANC user-trigger library of the AB1568 family (a JNI wrapper
 * over a .so this project does not carry). It reports its own version and checks the parameter
 * file the user trigger starts from.
 */
package com.lorvevel.libNativeAnc1568;

import java.io.File;

public final class NativeAnc1568 {
    private static final int LIB_VERSION = 1;

    private NativeAnc1568() {
    }

    public static int getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * 0 when the parameter file can be read and holds data, 1 (parameter error) otherwise.
     */
    public static int checkInputFile(String path) {
        if (path == null) {
            return 1;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0 ? 0 : 1;
    }
}
