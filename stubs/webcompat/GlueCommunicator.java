package webcompat;

/*
 * Stand-in for androidx.webkit's link to the WebView APK's support-library glue. WebView is not
 * rebuilt and offers no glue here, so the factory reports no features and has no converter.
 */
public final class GlueCommunicator {
    public static final Factory factory = new Factory(new String[0], null);

    private GlueCommunicator() {
    }

    /** The glue's features, by name, and its converter of framework objects. */
    public static final class Factory {
        public final String[] features;
        public final Object converter;

        public Factory(String[] features, Object converter) {
            this.features = features;
            this.converter = converter;
        }
    }
}
