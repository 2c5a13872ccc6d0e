package app.firebase;

/*
 * Stand-in for the firebase_core plugin's options message: the identifiers of a Firebase project
 * as the engine side sends them, plus its appSetting.
 */
public final class FirebaseOptionsSpec {
    public final String apiKey;
    public final String applicationId;
    public final String databaseUrl;
    public final String trackingId;
    public final String gcmSenderId;
    public final String projectId;
    public final String storageBucket;
    public final String appSetting;

    public FirebaseOptionsSpec(String apiKey, String applicationId, String databaseUrl, String trackingId,
            String gcmSenderId, String projectId, String storageBucket, String appSetting) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.databaseUrl = databaseUrl;
        this.trackingId = trackingId;
        this.gcmSenderId = gcmSenderId;
        this.projectId = projectId;
        this.storageBucket = storageBucket;
        this.appSetting = appSetting;
    }
}
