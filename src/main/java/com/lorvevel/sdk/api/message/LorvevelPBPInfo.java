package com.lorvevel.sdk.api.message;

/**
 * Public broadcast profile info of an LE Audio broadcast source.
 */
public class LorvevelPBPInfo {
    public boolean encrypted;
    public byte[] id;
    public String name;
}
