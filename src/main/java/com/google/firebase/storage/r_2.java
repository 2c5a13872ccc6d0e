package com.google.firebase.storage;

import java.io.IOException;

import app.executor.FirebaseAppInstance;
import exchange.TokenRequest;

/**
 * The network client of a Firebase app's token exchange. The token server is not rebuilt, so an
 * exchange fails.
 */
public final class r_2 {
    public final FirebaseAppInstance app;

    public r_2(FirebaseAppInstance app) {
        this.app = app;
    }

    public String exchange(TokenRequest request) throws IOException {
        throw new IOException("No token server for project " + this.app.options.projectId);
    }
}
