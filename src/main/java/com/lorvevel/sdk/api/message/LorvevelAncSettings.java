package com.lorvevel.sdk.api.message;

/**
 * ANC settings: the filter the UI shows, its gain, the ANC and passthrough gains the device
 * reported, the device's own filter code, mode, sync mode, raw ANC data and whether a change is
 * saved to the device's NV.
 */
public class LorvevelAncSettings {
    /** The filters the UI offers, in the order the controls index them by ordinal. */
    public enum UI_ANC_FILTER {
        OFF,
        ANC1,
        ANC2,
        ANC3,
        ANC4,
        PassThrough1,
        PassThrough2,
        PassThrough3,
        HybridPassThrough1,
        HybridPassThrough2,
        HybridPassThrough3,
        VividPassThrough1,
        VividPassThrough2,
        VividPassThrough3
    }

    private int filter;
    private double gain;
    private double ancGain;
    private double passthruGain;
    private int ancPassthruFilter;
    private int ancMode;
    private int syncMode;
    private boolean saveOrNot;
    private byte[] ancData;

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public double getAncGain() {
        return ancGain;
    }

    public void setAncGain(double ancGain) {
        this.ancGain = ancGain;
    }

    public double getPassthruGain() {
        return passthruGain;
    }

    public void setPassthruGain(double passthruGain) {
        this.passthruGain = passthruGain;
    }

    /**
     * The gain these settings hold for a UI filter: the ANC gain for ANC1 to ANC4, the passthrough
     * gain for the passthrough filters, 0 for OFF.
     */
    public double queryGain(int uiFilter) {
        if (uiFilter >= UI_ANC_FILTER.ANC1.ordinal() && uiFilter <= UI_ANC_FILTER.ANC4.ordinal()) {
            return ancGain;
        }
        if (uiFilter >= UI_ANC_FILTER.PassThrough1.ordinal()
                && uiFilter <= UI_ANC_FILTER.VividPassThrough3.ordinal()) {
            return passthruGain;
        }
        return 0.0d;
    }

    public int getAncPassthruFilter() {
        return ancPassthruFilter;
    }

    public void setAncPassthruFilter(int ancPassthruFilter) {
        this.ancPassthruFilter = ancPassthruFilter;
    }

    public int getAncMode() {
        return ancMode;
    }

    public void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public boolean getSaveOrNot() {
        return saveOrNot;
    }

    public void setSaveOrNot(boolean saveOrNot) {
        this.saveOrNot = saveOrNot;
    }

    public byte[] getAncData() {
        return ancData;
    }

    public void setAncData(byte[] ancData) {
        this.ancData = ancData;
    }
}
