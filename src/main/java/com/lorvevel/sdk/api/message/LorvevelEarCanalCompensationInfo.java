/*
 * Holds ear canal compensation state as int codes plus a status byte. Besides the default filter,
 * earCanalCompensationFilter and filter are two separately stored fields, and nothing here keeps
 * them equal.
 */
package com.lorvevel.sdk.api.message;

/**
 * Ear canal compensation: switch, its filter, the default filter and the device status.
 */
public class LorvevelEarCanalCompensationInfo {
    /**
     * On/off is kept as an int, not a boolean, so any value is accepted, and no check limits it to
     * two states.
     */
    private int earCanalCompensationOnOff;
    private int earCanalCompensationFilter;
    private int defaultFilter;
    private int filter;
    private byte earCanalCompensationStatus;

    public int getEarCanalCompensationOnOff() {
        return earCanalCompensationOnOff;
    }

    public int getEarCanalCompensationFilter() {
        return earCanalCompensationFilter;
    }

    public int getDefaultFilter() {
        return defaultFilter;
    }

    public int getFilter() {
        return filter;
    }

    public void setEarCanalCompensationOnOff(int earCanalCompensationOnOff) {
        this.earCanalCompensationOnOff = earCanalCompensationOnOff;
    }

    public void setEarCanalCompensationFilter(int earCanalCompensationFilter) {
        this.earCanalCompensationFilter = earCanalCompensationFilter;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setEarCanalCompensationStatus(byte earCanalCompensationStatus) {
        this.earCanalCompensationStatus = earCanalCompensationStatus;
    }
}
