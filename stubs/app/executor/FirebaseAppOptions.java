/*
 * Holds a project's identifiers unchecked, unlike Firebase's FirebaseOptions, which requires an
 * application id.
 */
package app.executor;

/*
 * Stand-in for Firebase's FirebaseOptions: the identifiers of a Firebase project.
 */
public final class FirebaseAppOptions {
    public final String applicationId;
    public final String apiKey;
    public final String databaseUrl;
    public final String trackingId;
    public final String gcmSenderId;
    public final String projectId;
    public final String storageBucket;

    public FirebaseAppOptions(String applicationId, String apiKey, String databaseUrl, String trackingId,
            String gcmSenderId, String projectId, String storageBucket) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.trackingId = trackingId;
        this.gcmSenderId = gcmSenderId;
        this.projectId = projectId;
        this.storageBucket = storageBucket;
    }
}
