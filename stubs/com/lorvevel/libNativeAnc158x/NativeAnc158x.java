/*
 * Stand-in for the vendor's native ANC library of the AB158x family (a JNI wrapper over a .so this
 * project does not carry). It does the plain part of the work in Java: the frequency axis of the
 * measured response and that response in dB, with and without the device's gain factor.
 */
package com.lorvevel.libNativeAnc158x;

public final class NativeAnc158x {
    private static final double LOW_HZ = 20.0d;
    private static final double HIGH_HZ = 20000.0d;

    private NativeAnc158x() {
    }

    /**
     * Returns {frequencies in Hz, magnitude in dB, magnitude times gainFactor in dB}, one point a
     * measured value, the frequencies spread logarithmically from 20 Hz to 20 kHz. The filter
     * coefficients are not needed for this.
     */
    public static Object[] getParallelFFResponse(byte[] filterCoefficients, double[] magnitude, double gainFactor) {
        int count = magnitude.length;
        double[] frequencies = new double[count];
        double[] response = new double[count];
        double[] scaled = new double[count];
        for (int i = 0; i < count; i++) {
            double position = count > 1 ? (double) i / (count - 1) : 0.0d;
            frequencies[i] = LOW_HZ * Math.pow(HIGH_HZ / LOW_HZ, position);
            double level = Math.max(Math.abs(magnitude[i]), 1e-12);
            response[i] = 20.0d * Math.log10(level);
            scaled[i] = 20.0d * Math.log10(level * Math.abs(gainFactor) + 1e-12);
        }
        return new Object[]{frequencies, response, scaled};
    }
}
