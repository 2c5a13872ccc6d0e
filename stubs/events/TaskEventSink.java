package events;

/*
 * Stand-in for Firebase Storage's network request (a storage task sends it with the sign-in and
 * App Check tokens and the app it belongs to). No storage server is rebuilt: a sent request ends
 * with an error that says so, which its task reads back.
 */
public abstract class TaskEventSink {
    public Exception error;

    public void send(String appName, String authToken, String appCheckToken) {
        error = new java.io.IOException("no storage server for app " + appName);
    }
}
