/*
 * Carries one wind reading; the constructor sets both fields, but they stay public and writable
 * afterwards.
 */
package com.lorvevel.sdk.api.message;

/**
 * Wind detection reading: speed and direction.
 */
public class LorvevelWindInfo {
    public double windSpeed;
    public byte windDirection;

    public LorvevelWindInfo(double windSpeed, byte windDirection) {
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
    }
}
