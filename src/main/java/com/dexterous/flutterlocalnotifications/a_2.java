package com.dexterous.flutterlocalnotifications;

import com.google.firebase.appcheck.FirebaseAppCheck;

import java.util.HashMap;
import java.util.Map;

import messaging.EventChannel;

/**
 * Stream handler of an event channel; a selects the stream. Kind 3 streams the App Check tokens
 * of the FirebaseAppCheck in b: each new token goes to the sink as {"token": token} while the
 * engine side listens.
 */
public final class a_2 implements EventChannel.StreamHandler {
    public final Object b;
    public final int a;
    public FirebaseAppCheck.AppCheckListener listener;

    public a_2(Object b, int a) {
        this.b = b;
        this.a = a;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        FirebaseAppCheck appCheck = (FirebaseAppCheck) b;
        listener = token -> {
            Map<String, Object> event = new HashMap<>();
            event.put("token", token);
            events.success(event);
        };
        appCheck.addAppCheckListener(listener);
    }

    @Override
    public void onCancel(Object arguments) {
        if (listener != null) {
            ((FirebaseAppCheck) b).removeAppCheckListener(listener);
            listener = null;
        }
    }
}
