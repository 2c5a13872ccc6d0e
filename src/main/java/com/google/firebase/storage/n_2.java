package com.google.firebase.storage;

/**
 * An object's metadata in storage: its name, bucket, size and content type.
 */
public final class n_2 {
    public final String name;
    public final String bucket;
    public final long size;
    public final String contentType;
    public final s_2 reference;

    public n_2(String name, String bucket, long size, String contentType, s_2 reference) {
        this.name = name;
        this.bucket = bucket;
        this.size = size;
        this.contentType = contentType;
        this.reference = reference;
    }
}
