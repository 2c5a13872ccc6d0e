package network;

import android.net.Uri;

import java.io.IOException;

import app.executor.FirebaseAppInstance;

/**
 * Asks the storage server for an object's metadata. The storage server is not rebuilt, so the
 * request fails without an answer.
 */
public final class MetadataRequest extends HttpRequest {
    public final Uri address;
    public final FirebaseAppInstance app;
    public final int kind;

    public MetadataRequest(Uri address, FirebaseAppInstance app, int kind) {
        this.address = address;
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void perform() {
        this.exception = new IOException("No storage server for " + this.address);
    }
}
