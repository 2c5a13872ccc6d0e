package com.lorvevel.sdk.api.ota;

/**
 * The device's DFU info: firmware version of each side, flash size, and whether a file system
 * update waits to be applied.
 */
public class FotaInfo {
    /** Flash size of the device. */
    public enum FlashSizeEnum {
        FLASH_2M,
        FLASH_4M
    }

    private final String fwVersion;
    private final String partnerFwVersion;
    private final FlashSizeEnum flashSize;
    private final boolean readyToUpdateFileSystem;

    public FotaInfo(String fwVersion, String partnerFwVersion, FlashSizeEnum flashSize,
            boolean readyToUpdateFileSystem) {
        this.fwVersion = fwVersion;
        this.partnerFwVersion = partnerFwVersion;
        this.flashSize = flashSize;
        this.readyToUpdateFileSystem = readyToUpdateFileSystem;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getPartnerFwVersion() {
        return partnerFwVersion;
    }

    public FlashSizeEnum getFlashSize() {
        return flashSize;
    }

    public boolean isReadyToUpdateFileSystem() {
        return readyToUpdateFileSystem;
    }
}
