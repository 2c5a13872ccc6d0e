/*
 * Watches the media store and schedules the scanner's refresh task one second after the latest
 * change, provided the scanner has already cached a music list.
 */
package com.jieli.audio.media_player;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.runner.DispatchRunnable;

public final class MediaStoreObserver extends ContentObserver {
    public final MusicScanner scanner;
    public final Handler handler;

    public MediaStoreObserver(MusicScanner musicHelper, Handler handler1) {
        super(handler1);
        this.scanner = musicHelper;
        this.handler = handler1;
    }

    @Override
    public final void onChange(boolean z, Uri uri) {
        super.onChange(z, uri);
        DispatchRunnable dispatchRunnable = this.scanner.refreshTask;
        // With no cached list there is nothing to refresh, because the next loadMusic queries
        // afresh.
        if (this.scanner.cachedMusic == null) {
            return;
        }
        // Removing before posting debounces changes: changes at 0, 300 and 800 ms give a single
        // run at 1800 ms.
        this.handler.removeCallbacks(dispatchRunnable);
        this.handler.postDelayed(dispatchRunnable, 1000L);
        Log.d(this.scanner.TAG, "onChange------selfChange=" + z + "\t uri=" + uri);
    }
}
