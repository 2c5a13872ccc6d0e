/*
 * Reads audio tracks from the media store into a cached list of Music and registers a
 * MediaStoreObserver on the audio collection. loadMusic checks the read permission and queries
 * once. It keeps only tracks flagged as music that last 10 seconds or more. Every later call
 * returns the same list until cachedMusic is replaced.
 */
package com.jieli.audio.media_player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import compat.CoroutineResults;
import app.runner.DispatchRunnable;

import java.util.ArrayList;
import java.util.List;

public final class MusicScanner {

    public final String TAG = MusicScanner.class.getSimpleName();
    public final ArrayList observers = new ArrayList();
    public final Context context;
    public final ContentResolver resolver;
    /**
     * Posted by the observer after media store changes; built with this scanner and action 3.
     */
    public final DispatchRunnable refreshTask = new DispatchRunnable(this, 3);
    /**
     * Null until the first loadMusic; the observer uses null to skip refreshes.
     */
    public ArrayList cachedMusic;

    public MusicScanner(Context context1, ContentResolver contentResolver) {
        this.context = context1;
        this.resolver = contentResolver;
        // The observer's handler runs on the main looper, so change callbacks and the delayed
        // refresh run on the main thread.
        Handler handler1 = new Handler(Looper.getMainLooper());
        MusicScanner musicHelper = this;
        MediaStoreObserver contentObserver = new MediaStoreObserver(musicHelper, handler1);
        // notifyForDescendants is true, so changes reported for AUDIO_URI and for single item URIs
        // reach the observer.
        contentResolver.registerContentObserver(AUDIO_URI, true, contentObserver);
    }

    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Columns are later looked up by name, so their order here does not matter.
     */
    public static final String[] PROJECTION = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC};

    public final List loadMusic() {
        ArrayList<Music> musicList;
        Music music;
        Uri uri;
        // A cached list is returned even when it is empty.
        if (cachedMusic != null) {
            return cachedMusic;
        }
        int i = Build.VERSION.SDK_INT;
        Context context1 = context;
        // From API 33 audio access needs READ_MEDIA_AUDIO; earlier versions need
        // READ_EXTERNAL_STORAGE. A nonzero result counts as not granted and caches an empty list,
        // which later calls return without checking again.
        if ((i >= 33 ? CoroutineResults.checkPermission(context1, android.Manifest.permission.READ_MEDIA_AUDIO) : CoroutineResults.checkPermission(context1, android.Manifest.permission.READ_EXTERNAL_STORAGE)) != 0) {
            musicList = new ArrayList<Music>();
        } else {
            musicList = new ArrayList<Music>();
            // '%%' matches every non-null title, so rows without a title are left out; rows come
            // sorted by _id ascending.
            Cursor cursor = resolver.query(AUDIO_URI, PROJECTION, "title LIKE '%%'", null, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int cdi = cursor.getColumnIndex("_data");
                    // A missing column stops the whole scan, not just this row, and keeps the
                    // tracks already added; the cursor is still closed after the loop.
                    if (cdi < 0) {
                        break;
                    }
                    String filePath = cursor.getString(cdi);
                    int cii = cursor.getColumnIndex("_id");
                    if (cii < 0) {
                        break;
                    }
                    long cid = cursor.getLong(cii);
                    // From API 29 the file path is replaced by a content URI; id 42 gives
                    // EXTERNAL_CONTENT_URI with "/42" appended.
                    if (Build.VERSION.SDK_INT > 28) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                .buildUpon()
                                .appendPath(String.valueOf(cid))
                                .build();
                        filePath = uri.toString();
                    }

                    String title = null, album = null, artist = null;
                    int duration = 0;
                    long size = 0;

                    int cti = cursor.getColumnIndex("title");
                    title = cti < 0 ? null : cursor.getString(cti);
                    int cali = cursor.getColumnIndex("album");
                    album = cali < 0 ? null : cursor.getString(cali);
                    int cdui = cursor.getColumnIndex("duration");
                    // Absent optional columns fall back to null text or zero numbers.
                    duration = cdui < 0 ? 0 : cursor.getInt(cdui);
                    int csi = cursor.getColumnIndex("_size");
                    size = csi < 0 ? 0 : cursor.getLong(csi);
                    int cai = cursor.getColumnIndex("artist");
                    artist = cai < 0 ? null : cursor.getString(cai);
                    music = new Music(cid, title, album, duration, size, artist, filePath, null, 0);
                    int tmp = cursor.getColumnIndex("is_music");
                    if (tmp < 0) {
                        break;
                    }
                    // keep only music tracks of at least 10 seconds
                    if (cursor.getInt(tmp) != 0) {
                        // Duration is in milliseconds: 9999 is dropped, 10000 is kept.
                        if (music.getDuration() >= 10000) {
                            musicList.add(music);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        cachedMusic = musicList;
        return this.cachedMusic;
    }
}
