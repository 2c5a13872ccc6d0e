package io.flutter.plugins.firebase.auth;

import android.support.v4.media.session.n_2;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import auth.PluginException;

/**
 * The result of an auth call from the engine side (kind 29): c puts the value into the answer
 * list, a answers with the error as [code, message, details]; either sends the answer.
 */
public final class p {
    public final ArrayList<Object> list;
    public final n_2 reply;
    public final int kind;

    public p(ArrayList<Object> list, n_2 reply, int kind) {
        this.list = list;
        this.reply = reply;
        this.kind = kind;
    }

    public void c(Object value) {
        this.list.add(0, value);
        this.reply.p(this.list);
    }

    public void a(Throwable error) {
        if (error instanceof PluginException) {
            this.reply.p(new ArrayList<>(Arrays.asList(((PluginException) error).code, error.getMessage(), null)));
        } else {
            this.reply.p(new ArrayList<>(Arrays.asList(error.getClass().getSimpleName(), error.toString(),
                "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error))));
        }
    }
}
