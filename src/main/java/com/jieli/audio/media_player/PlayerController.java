/*
 * Owns one MediaPlayer and the media session around it, and decides which track plays next.
 * playMusic resets the player and loads a track, onPrepared starts it, and onCompletion and
 * handlePlayError pick a following index through PlayModeUtil and call playIndex; onError funnels
 * into handlePlayError. The load state is the AtomicInteger inside playState: 1 after onPrepared,
 * 0 while loading, 2 after an error. playState.length counts consecutive failures. Background work
 * runs on TaskHandlerThread, while callbacks and the load timeout are posted to the main looper.
 */
package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import app.lorvevel.mmi.SwitchRunnable;
import app.bridge.MultiTypeAdapter;
import app.runner.DispatchRunnable;
import app.text.PooledCharBuffer;

public final class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    /**
     * Main-looper handler used for posted callbacks and for the 10-second load timeout.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the synchronized getInstance, and volatile so other threads see the fully built
     * object.
     */
    public static volatile PlayerController instance;
    public final Context context;
    public final MediaPlayer mediaPlayer;
    public final android.support.v4.media.session.n_2 mediaSession;
    /**
     * Final and set to ALL_LOOP, so every next-index decision made from this controller uses list
     * looping.
     */
    public final PlayMode playMode = PlayMode.ALL_LOOP;
    public List musicList = new ArrayList<>();
    public final ArrayList musicCache = new ArrayList<>();
    public PlaybackStateCompat playbackState;
    public Music currentMusic;
    /**
     * Its buffer holds the AtomicInteger load state read by isPrepared, and its length is the
     * consecutive-failure counter used by handlePlayError.
     */
    public final PooledCharBuffer playState = new PooledCharBuffer((byte) 0, 1);
    public final MusicScanner mediaStoreHelper;
    /**
     * The latest playlist task, kept so a new m3u8 track can cancel the previous fetch and so
     * onCompletion can advance through its segments.
     */
    public M3u8PlaylistTask m3u8Task;
    /**
     * Posted to the main looper 10 seconds after an asynchronous prepare starts. It is removed by
     * stopPlayTimeoutTask, which onPrepared and every playMusic call.
     */
    public final DispatchRunnable playTimeoutTask = new DispatchRunnable(this, 4);
    /**
     * Posted to the worker thread by startProgressTimer and onSeekComplete, and removed when
     * playback pauses or a track completes.
     */
    public final SwitchRunnable progressTask = new SwitchRunnable(this, 7);

    /**
     * Order matters here. The player's listeners and the audio-focus manager are set up before the
     * session exists, the initial playback state is pushed before the callback is attached, and
     * the loading task is posted last, after every field has been assigned.
     */
    public PlayerController(Context context) {
        PlayerHolder dataObserver = new PlayerHolder(this);
        ContentResolver musicResolver = context.getContentResolver();
        mediaStoreHelper = new MusicScanner(context, musicResolver);
        ArrayList observers = mediaStoreHelper.observers;
        // The contains check keeps an equal observer from being registered twice.
        if (!observers.contains(dataObserver)) {
            observers.add(dataObserver);
        }
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnSeekCompleteListener(this);
        AudioFocusManager audioFocusManager = AudioFocusManager.getInstance();
        // Only the first controller to get here gives the shared focus manager its context and
        // AudioManager.
        if (audioFocusManager.key == null) {
            audioFocusManager.key = context;
            audioFocusManager.audioSource = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        List<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();
        // Starts in STATE_NONE at position 0, and updatePlaybackState later replaces it with a
        // copy carrying PLAYING or PAUSED.
        this.playbackState = new PlaybackStateCompat(PlaybackStateCompat.STATE_NONE, 0, 0, 1.0f,
                1590L, 0, null,
                SystemClock.elapsedRealtime(), actions, -1, null);
        ComponentName mbrComponent = new ComponentName(context.getApplicationContext().getPackageName(), ActionBroadcastReceiver.class.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Media-button broadcasts reach ActionBroadcastReceiver through this PendingIntent.
        // FLAG_IMMUTABLE is used from API level S on, because a mutability flag is required there.
        intent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 1;
        PendingIntent intent2 = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, intent, flags);
        android.support.v4.media.session.n_2 session = new android.support.v4.media.session.n_2(context.getApplicationContext(), mbrComponent, intent2);
        ArrayList activeListeners = (ArrayList) session.b;
        android.support.v4.media.session.l_2 sessionImpl = (android.support.v4.media.session.l_2) session.c;
        sessionImpl.a.setFlags(3);
        sessionImpl.a.setActive(true);
        // any registered active-state listener is unexpected here
        Iterator iterator = activeListeners.iterator();
        if (iterator.hasNext()) {
            throw unnamed.ElementErrors.forNext(iterator);
        }
        this.mediaSession = session;
        session.E(playbackState);
        MediaSessionCallback callback = new MediaSessionCallback(this);
        session.D(callback);
        // The receiver gets the same callback object, so hardware media buttons and session
        // requests end up in the same methods.
        ActionBroadcastReceiver.playerController = callback;
        sessionImpl.a.setActive(true);
        Iterator iterator2 = activeListeners.iterator();
        if (iterator2.hasNext()) {
            throw unnamed.ElementErrors.forNext(iterator2);
        }
        TaskHandlerThread taskThread = TaskHandlerThread.sharedInstance;
        PlayerTask loadTask = new PlayerTask(this, context, 0);
        taskThread.ensureStarted();
        // Posted only after ensureStarted, so the handler exists.
        taskThread.handler.post(loadTask);
    }

    /**
     * The first caller's Context is kept, and later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized PlayerController getInstance(Context context) {
        if (instance != null) return instance;
        PlayerController playerController = new PlayerController(context);
        instance = playerController;
        return instance;
    }

    public final void handlePlayError(int errorCode, String errorMessage) {
        // Sets the load state to 2 so isPrepared is false, then either moves on to another track
        // or gives up.
        PooledCharBuffer playState = this.playState;
        ((AtomicInteger) playState.buffer).set(2);
        // Starting from 0, the counter values 0, 1 and 2 each move on to the next track and become
        // 1, 2 and 3. The fourth consecutive failure sees 3, resets the counter to 0 and posts the
        // adapter built with 18 instead.
        int i = playState.length;
        // try the next track up to three times before reporting the failure
        if (i < 3) {
            playState.length = ++i;
            playIndex(PlayModeUtil.nextIndex(this.playMode, this.musicList, this.currentMusic));
        } else {
            playState.length = 0;
            postCallback(new MultiTypeAdapter(18));
        }
    }

    /**
     * The first progress tick runs one second later on the worker thread, while the session state
     * and the posted callback are refreshed right away.
     */
    public final void startProgressTimer() {
        TaskHandlerThread h1 = TaskHandlerThread.sharedInstance;
        h1.ensureStarted();
        Handler handler = h1.handler;
        SwitchRunnable callback = this.progressTask;
        handler.postDelayed(callback, 1000);
        this.updatePlaybackState();
        this.postCallback(new MultiTypeAdapter(17));
    }

    /**
     * Called from the worker thread, MediaPlayer callbacks and session requests alike; each one is
     * funnelled through the main looper in posting order.
     */
    public final void postCallback(PlaybackCallback callback) {
        mainHandler.post(new PlayerTask(this, callback, 1));
    }

    /**
     * Returns the current position only when the player is prepared and not past the duration;
     * otherwise it returns 0. For example, a duration of 180000 ms and a position of 5000 ms give
     * 5000. The nested lock on the same object is reentrant, so it cannot block itself.
     */
    public final int getPlaybackPosition() {
        int ret;
        PlayerController playerController = this;
        synchronized (playerController) {
            MediaPlayer mediaPlayer = playerController.mediaPlayer;
            if (mediaPlayer == null) return 0;
            if (playerController.isPrepared()) {
                synchronized (playerController) {
                    ret = (playerController.mediaPlayer == null || !playerController.isPrepared())
                            ? 0 : mediaPlayer.getDuration();
                }
                if (ret >= mediaPlayer.getCurrentPosition()) return mediaPlayer.getCurrentPosition();
            }
            return 0;
        }
    }

    /**
     * The prepared check keeps MediaPlayer.isPlaying from being called while a track is still
     * loading or after an error.
     */
    public final boolean isPlaying() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) return false;
        if (!this.isPrepared()) return false;
        return mediaPlayer.isPlaying();
    }

    public final boolean isPrepared() {
        return ((AtomicInteger) playState.buffer).get() == 1;
    }

    /**
     * Even when nothing is playing, the progress timer is cancelled and the session state
     * refreshed so both match the player. If pause throws, the method returns before touching
     * either.
     */
    public final void pausePlayback() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) return;
        if (!this.isPrepared()) return;
        if (!mediaPlayer.isPlaying()) {
            TaskHandlerThread h1 = TaskHandlerThread.sharedInstance;
            h1.ensureStarted();
            h1.handler.removeCallbacks(progressTask);
            this.updatePlaybackState();
            this.postCallback(new MultiTypeAdapter(17));
            return;
        }
        Log.i("i", "pause -------------- >");
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        TaskHandlerThread h1 = TaskHandlerThread.sharedInstance;
        h1.ensureStarted();
        h1.handler.removeCallbacks(progressTask);
        this.updatePlaybackState();
        this.postCallback(new MultiTypeAdapter(17));
    }

    /**
     * With no current track, the first list entry is loaded; with a track that is not prepared, it
     * is loaded again; with a prepared track, the player is started in place and audio focus is
     * requested.
     */
    public final void startPlayback() {
        Log.i("i", "-play-");
        if (currentMusic == null) {
            List list = musicList;
            if (list == null || list.isEmpty()) {
                Log.w("i", "-mCurrentPlayMusic is null-");
                return;
            }
            currentMusic = (Music) list.get(0);
            playMusic(currentMusic);
            return;
        } else if (!this.isPrepared()) {
            Log.w("i", "-play- mCurrentPlayMusic : " + currentMusic);
            playMusic(currentMusic);
            return;
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // When it is already playing, only the timer and the state are refreshed, and no focus
        // request is made.
        if (mediaPlayer.isPlaying()) {
            this.startProgressTimer();
        } else {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            this.startProgressTimer();
            AudioFocusManager.getInstance().requestFocus();
        }
    }

    /**
     * Returns false when the list is null or empty or the index is not below its size; otherwise
     * it returns whatever playMusic returns.
     */
    public final boolean playIndex(int index) {
        List<Music> list = musicList;
        if (list != null && list.size() > index && !list.isEmpty())
            return playMusic(list.get(index));
        return false;
    }

    /**
     * Synchronized so two loads cannot interleave their reset and setDataSource calls on the
     * shared player. Returns true once loading has started or been handed off, not when playback
     * succeeds. A null or empty URL returns false before the player is touched.
     */
    public final synchronized boolean playMusic(Music music) {
        Log.d("i", "play >>>> music >>> : " + music);
        if (music == null) return false;
        if (music.getUrl() == null || music.getUrl().isEmpty()) return false;
        String url = music.getUrl();
        // Cancels the previous track's timeout so it cannot fire against this new load.
        stopPlayTimeoutTask();
        try {
            ((AtomicInteger) playState.buffer).set(0);
            // The load state drops to 0 before reset, so isPrepared stays false until onPrepared
            // runs for this track.
            MediaPlayer mediaPlayer = this.mediaPlayer;
            mediaPlayer.reset();
            this.postCallback(new MultiTypeAdapter(17));
            // A track whose getLocal() is 0 is opened through the Context and Uri and prepared
            // synchronously on the calling thread, so no timeout is armed for it.
            if (music.getLocal() == 0) {
                Uri parse = Uri.parse(url);
                mediaPlayer.setDataSource(context, parse);
                this.currentMusic = music;
                mediaPlayer.prepare();
            } else {
                // The flag is stored on the track so onCompletion knows to step through playlist
                // segments before moving to another track.
                boolean m3u8 = music.isM3u8 = url.contains(".m3u8");
                this.currentMusic = music;
                if (!m3u8) {
                    // A non-empty getAuth() value is sent as the Authorization header.
                    if (TextUtils.isEmpty(music.getAuth())) {
                        mediaPlayer.setDataSource(url);
                    } else {
                        HashMap<String, String> heads = new HashMap<>(1);
                        heads.put("Authorization", music.getAuth());
                        mediaPlayer.setDataSource(context, Uri.parse(url), heads);
                    }
                    // The 10-second timeout is armed just before asynchronous preparation, and
                    // onPrepared cancels it.
                    this.startPlayTimeoutTask();
                    mediaPlayer.prepareAsync();
                } else {
                    M3u8PlaylistTask m3uTask = this.m3u8Task;
                    // Cancelling the earlier task stops its in-flight request and empties its
                    // queue, so its segments cannot play after this track.
                    if (m3uTask != null) {
                        m3uTask.cancelParsing();
                    }
                    M3u8PlaylistTask m3u8PlaylistTask = new M3u8PlaylistTask(music, this);
                    this.m3u8Task = m3u8PlaylistTask;
                    TaskHandlerThread taskThread = TaskHandlerThread.sharedInstance;
                    taskThread.ensureStarted();
                    taskThread.handler.post(m3u8PlaylistTask);
                }
            }
        } catch (Exception throwable) {
            throwable.printStackTrace();
            Log.w("ray log", "play exception: " + throwable.getMessage());
            // Exceptions from reset, setDataSource or prepare go through the retry path in
            // handlePlayError.
            handlePlayError(61129, "播放器访问资源失败");
            return false;
        }
        return true;
    }

    /**
     * Removing the old task first leaves exactly one timeout pending.
     */
    public final void startPlayTimeoutTask() {
        stopPlayTimeoutTask();
        Log.i("xyz_audio", "startPlayTimeoutTask : 10000");
        mainHandler.postDelayed(playTimeoutTask, 10000);
    }

    public final void stopPlayTimeoutTask() {
        Log.i("xyz_audio", "stopPlayTimeoutTask ");
        mainHandler.removeCallbacks(playTimeoutTask);
    }

    /**
     * Builds a fresh state object and hands it to mediaSession.E. The state code comes from
     * isPlaying, the position argument from getPlaybackPosition and the update time from
     * elapsedRealtime; the other arguments are taken from the previous state's fields. The custom
     * actions are copied into a new list rather than shared.
     */
    public final void updatePlaybackState() {
        PlaybackStateCompat state = this.playbackState;
        List<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        int playbackState = state.a;
        long position = state.c;
        long bufferedPosition = state.e;
        long actions = state.f;
        CharSequence errorMessage = state.l;
        if (state.n != null) customActions.addAll(state.n);
        long activeQueueItemId = state.o;
        Bundle extras = state.p;
        this.playbackState = new PlaybackStateCompat(this.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED, this.getPlaybackPosition(), position,
                1.0f, bufferedPosition, (int) actions, errorMessage,
                SystemClock.elapsedRealtime(), customActions, activeQueueItemId, extras);
        this.mediaSession.E(this.playbackState);
    }

    /**
     * Ignored for any other player. For a playlist track, the finished segment is dropped and the
     * next one started; only when no segments remain does the track itself count as finished.
     */
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("i", "onCompletion -------------- >" + currentMusic);
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 == null || !mediaPlayer2.equals(mediaPlayer)) return;
        if (this.currentMusic.isM3u8) {
            Vector list = m3u8Task.playlistItems;
            if (!list.isEmpty()) list.remove(0);
            if (!list.isEmpty()) {
                m3u8Task.playFirstSegment();
                return;
            }
        }
        if (!this.isPrepared()) {
            Log.w("i", "mPrepareDone is false..... >");
            return;
        }
        Music music = this.currentMusic;
        if (music == null) return;
        // Tracks whose getLocal() is 2 do not advance automatically.
        if (music.getLocal() == 2) return;
        this.currentMusic.setSelected(false);
        List list2 = this.musicList;
        if (list2 == null || list2.isEmpty()) {
            Log.i("xyz", "mDataList is null or empty ");
        } else {
            TaskHandlerThread h1 = TaskHandlerThread.sharedInstance;
            h1.ensureStarted();
            h1.handler.removeCallbacks(progressTask);
            // A completed track resets the failure counter, so handlePlayError counts only
            // consecutive failures.
            playState.length = 0;
            this.postCallback(new MultiTypeAdapter(this));
            PlayMode playMode = this.playMode;
            // ONE_LOOP replays the same index, and SEQUENCE stops after the last entry: index 2 in
            // a three-item list plays nothing further. Other modes use nextIndex.
            if (!(playMode == PlayMode.SEQUENCE)) {
                this.playIndex(playMode == PlayMode.ONE_LOOP ? PlayModeUtil.indexOfMusic(musicList, currentMusic) : PlayModeUtil.nextIndex(playMode, musicList, currentMusic));
            } else if (PlayModeUtil.indexOfMusic(musicList, currentMusic)
                    != musicList.size() - 1) {
                playIndex(PlayModeUtil.nextIndex(playMode, musicList, currentMusic));
            }
        }
    }

    /**
     * The second int is logged as extra and passed on as the message text. Returning false tells
     * MediaPlayer the error was not handled, which makes it call onCompletion as well.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int errorCode, int what) {
        Log.w("i", "play error: what=" + errorCode + "  extra=" + what);
        handlePlayError(errorCode, "" + what);
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaPlayer mediaPlayer2;
        Log.d("i", "----------------onPrepared---------------- >" + currentMusic);
        // The timeout is stopped first, before the check on which player prepared.
        stopPlayTimeoutTask();
        mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 == null || !mediaPlayer2.equals(mediaPlayer)) {
            return;
        }
        Music psr = currentMusic;
        if (psr != null) {
            psr.setSelected(true);
            // For getLocal() 0 tracks, the whole Music is saved as JSON under
            // last_history_music_info in the jl_audio preferences.
            if (psr.getLocal() == 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences("jl_audio",
                        Context.MODE_PRIVATE).edit();
                editor.putString("last_history_music_info", PlayModeUtil.gson.toJson(psr));
                editor.apply();
            }
            this.postCallback(new MultiTypeAdapter(16));
        }
        try {
            ((AtomicInteger) playState.buffer).set(1);
            // The load state is already 1 here. A getLocal() 0 track with isHistory set seeks to
            // its saved position instead of starting, and onSeekComplete then posts the progress
            // task.
            if (currentMusic.getLocal() != 0 || !currentMusic.isHistory) {
                mediaPlayer2.start();
                startProgressTimer();
                AudioFocusManager.getInstance().requestFocus();
                return;
            }
            mediaPlayer2.seekTo(currentMusic.getPosition());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mPlayer) {
        // Compares references, so seeks on any other player are ignored.
        if (mediaPlayer == mPlayer) {
            TaskHandlerThread h1 = TaskHandlerThread.sharedInstance;
            h1.ensureStarted();
            h1.handler.post(progressTask);
        }
    }
}
