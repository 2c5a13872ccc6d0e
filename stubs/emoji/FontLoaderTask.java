package emoji;

import android.content.Context;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

/*
 * Stand-in for androidx emoji2's font loader (an AAR-only library): fetches the emoji font that the
 * request names from the system font provider, and tells loaderCallback how it went.
 */
public class FontLoaderTask {
    public final Context context;
    public final FontRequest request;
    public final Object lock = new Object();
    public LoaderCallback loaderCallback;
    public Executor executor;

    public FontLoaderTask(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    /* Takes the loaded emoji metadata, or why loading failed. */
    public interface LoaderCallback {
        void onLoaded(MetadataRepo metadataRepo);

        void onFailed(Throwable error);
    }

    /* The first font the provider answers; a result code other than 0 says why there is none. */
    public FontsContract.FontInfo fetchFonts() throws Exception {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length != 1) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /* Drops the callback once loading ended. */
    public void cleanUp() {
        synchronized (lock) {
            loaderCallback = null;
        }
    }
}
