package app.firebase;

/*
 * Stand-in for the firebase_core plugin's answer to an app initialization: the app's name and its
 * options as the engine side reads them.
 */
public final class FirebaseResultData {
    public final String name;
    public final FirebaseOptionsSpec options;

    public FirebaseResultData(String name, FirebaseOptionsSpec options) {
        this.name = name;
        this.options = options;
    }
}
