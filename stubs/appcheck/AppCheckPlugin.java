package appcheck;

import app.executor.FirebaseAppInstance;

import com.google.firebase.appcheck.FirebaseAppCheck;

import ga.f_2;

import java.util.HashMap;
import java.util.Map;

import messaging.EventChannel;

/*
 * Stand-in for the firebase_app_check plugin's host side (the plugin is not bundled here): the
 * messenger its token channels run on, the stream handler of each channel, and the App Check
 * instance of the app that a call names.
 */
public final class AppCheckPlugin {
    public final f_2 messenger;
    public final Map<EventChannel, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    public AppCheckPlugin(f_2 messenger) {
        this.messenger = messenger;
    }

    public static FirebaseAppCheck getAppCheck(Map<String, Object> arguments) {
        return FirebaseAppCheck.getInstance(FirebaseAppInstance.getInstance((String) arguments.get("appName")));
    }
}
