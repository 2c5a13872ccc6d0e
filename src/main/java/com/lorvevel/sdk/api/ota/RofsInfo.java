package com.lorvevel.sdk.api.ota;

/**
 * The read-only file system version of each side.
 */
public class RofsInfo {
    public final String version;
    public final String partnerVersion;

    public RofsInfo(String version, String partnerVersion) {
        this.version = version;
        this.partnerVersion = partnerVersion;
    }
}
