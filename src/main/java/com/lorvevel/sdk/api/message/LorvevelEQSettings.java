package com.lorvevel.sdk.api.message;

/**
 * One EQ preset: its category id, whether it is the running one, and its payload.
 */
public class LorvevelEQSettings {
    private int categoryId;
    private int status;
    private LorvevelEQPayload eqPayload;

    public int getCategoryId() {
        return categoryId;
    }

    public int getStatus() {
        return status;
    }

    public LorvevelEQPayload getEqPayload() {
        return eqPayload;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEqPayload(LorvevelEQPayload eqPayload) {
        this.eqPayload = eqPayload;
    }
}
