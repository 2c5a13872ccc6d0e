package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * The state of the running firmware update.
 */
public class LorvevelOTAInfo {
    private FotaStatus fotaStatus;

    public void setFotaStatus(FotaStatus fotaStatus) {
        this.fotaStatus = fotaStatus;
    }
}
