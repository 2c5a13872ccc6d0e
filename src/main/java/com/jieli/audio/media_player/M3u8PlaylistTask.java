/*
 * Downloads an HLS-style playlist over HTTP, turns each non-comment line into an absolute segment
 * URL, and plays those segments one after another through a PlayerController's MediaPlayer. run()
 * executes on the worker thread, lazily builds the shared OkHttpClient, fetches and parses the
 * list, and starts the first segment. PlayerController.onCompletion later removes the finished
 * head item and calls playFirstSegment again, so playlistItems works as a queue consumed from the
 * front. The client and the in-flight call are static, so every task instance shares them.
 */
package com.jieli.audio.media_player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import playlist.PlaylistItem;

public final class M3u8PlaylistTask implements Runnable {
    /**
     * Built lazily by run() with 5-second connect, read and write timeouts and no retry on
     * connection failure.
     */
    public static OkHttpClient httpClient;
    /**
     * Holds the most recently started request from any instance, and this is the call that
     * cancelParsing cancels.
     */
    public static Call currentCall;
    public final PlayerController player;
    public final Music music;
    /**
     * Segments still to play; index 0 is the one being played or about to be.
     */
    public final Vector playlistItems;

    public M3u8PlaylistTask(Music music, PlayerController player) {
        this.music = music;
        playlistItems = new Vector<>();
        this.player = player;
    }

    public static void initHttpClient() {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, timeUnit)
                .readTimeout(5, timeUnit)
                .writeTimeout(5, timeUnit)
                .retryOnConnectionFailure(false).build();
    }

    /**
     * Returns 1 when at least one segment was found and the first one was started, 0 for a null
     * URL, a missing body or a list with no usable lines, and -1 for a non-2xx status or any
     * exception. Earlier items are cleared first, so a re-parse never appends to a stale list.
     */
    public final int parsePlaylist(String playlistUrl) {

        if (playlistUrl == null) return 0;
        playlistItems.clear();
        // The playlist is requested with POST and an empty body.
        Request request = new Request.Builder().url(playlistUrl)
                .post(Util.EMPTY_REQUEST).build();
        ResponseBody body = null;
        try {
            currentCall = httpClient.newCall(request);
            Response response = currentCall.execute();
            body = response.body();
            // Only 200–299 count as success, so a 404 or a 304 returns -1.
            if (response.code() < 200 || response.code() >= 300) {
                Log.w("M3u8PlayHandler", "Http error == code :" + response.code() + ", message : " + response.message());
                response.close();
                return -1;
            }

            if (body == null) {
                response.close();
                Log.w("M3u8PlayHandler", "responseBody is null.");
                return 0;
            }

            InputStream is = body.byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines beginning with # are playlist tags or comments, and blank lines carry no
                // URI, so neither becomes a segment.
                if (line.startsWith("#") || line.isEmpty()) continue;
                String filePath;
                if (!line.startsWith("http://") && !line.startsWith("https://")) {
                    // Relative entries are resolved against the playlist URL, so seg1.ts under a
                    // list ending in /a/list.m3u8 becomes the same base ending in /a/seg1.ts. If
                    // resolve returns null, the entry becomes empty and is skipped below.
                    HttpUrl url = request.url().resolve(line);
                    filePath = (url != null) ? url.toString() : "";
                } else {
                    filePath = line;
                }
                if (filePath.isEmpty()) continue;

                PlaylistItem item = new PlaylistItem();
                item.url = filePath;
                Log.d("filePath", "filePath-->" + filePath);
                playlistItems.add(item);
            }
            body.close();
            response.close();
        } catch (Exception e) {
            if (body != null) body.close();
            e.printStackTrace();
            Log.w("M3u8PlayHandler", "Http error == code :" + e.hashCode() + ", message" + e.getMessage());
            return -1;
        }

        // Playback of the first segment starts here on the same thread, after the response stream
        // has been closed.
        if (!playlistItems.isEmpty()) {
            playFirstSegment();
            return 1;
        }
        return 0;
    }

    /**
     * Starts asynchronous preparation of the head segment, and PlayerController.onPrepared begins
     * playing it once ready. The load state is cleared and the player reset before setDataSource
     * because MediaPlayer only accepts a new source from its idle state.
     */
    public final void playFirstSegment() {
        Vector<PlaylistItem> playlistItems = this.playlistItems;
        Log.d("playPlaylistItems", "playPlaylistItems  size=" + playlistItems.size());
        if (playlistItems.isEmpty()) return;
        String filePath = playlistItems.get(0).url;
        PlayerController mediaPlayer = player;
        MediaPlayer player = mediaPlayer.mediaPlayer;
        if (filePath == null || filePath.isEmpty()) return;
        try {
            ((AtomicInteger) mediaPlayer.playState.buffer).set(0);
            player.reset();
            player.setDataSource(filePath);
            // Armed before prepareAsync, so the controller's timeout is already pending while the
            // segment prepares.
            mediaPlayer.startPlayTimeoutTask();
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the same error code as a failed load in PlayerController.playMusic, so both
            // failures enter the same retry path in handlePlayError.
            mediaPlayer.handlePlayError(61129, "播放器访问资源失败");
        }
    }

    /**
     * Cancels the shared static call, which may belong to another task, and drops queued segments
     * so onCompletion stops stepping through them.
     */
    public final void cancelParsing() {
        if (currentCall != null) currentCall.cancel();
        playlistItems.clear();
    }

    @Override
    public final void run() {
        if (httpClient == null) initHttpClient();
        int count = parsePlaylist(music.getUrl());
        Log.i("M3u8PlayHandler", "parsePlaylistFile : " + count);
        // Both 0 and -1 become a play error, which lets handlePlayError move on to another track.
        if (count < 1) player.handlePlayError(61128, "播放资源列表失败");
    }
}
