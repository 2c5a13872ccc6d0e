/*
 * Bound service that creates the PlayerController singleton when it starts and hands a
 * PlayerBinder to clients that bind.
 */
package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JL_MediaPlayerService extends Service {

    public final PlayerBinder playerBinder = new PlayerBinder();

    @Override
    public final IBinder onBind(Intent intent) {
        return this.playerBinder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The result is not kept; the call only makes sure the controller exists as soon as the
        // service is created.
        PlayerController.getInstance(getApplicationContext());
    }
}
