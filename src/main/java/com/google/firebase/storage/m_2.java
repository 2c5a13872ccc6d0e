package com.google.firebase.storage;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class for two roles. Built from a metadata answer and its reference, b() reads the answer
 * into metadata. Built from a callback, e(handled) tells it whether the engine side handled a key
 * event.
 */
public class m_2 {
    public final Object a;
    public final s_2 c;

    public m_2(Object answer, s_2 reference) {
        this.a = answer;
        this.c = reference;
    }

    public m_2(Function1 onHandled) {
        this.a = onHandled;
        this.c = null;
    }

    public n_2 b() throws JSONException {
        JSONObject json = (JSONObject) this.a;
        return new n_2(json.getString("name"), json.optString("bucket", null), json.optLong("size", 0L),
            json.optString("contentType", null), this.c);
    }

    public void e(boolean handled) {
        ((Function1) this.a).invoke(handled);
    }
}
