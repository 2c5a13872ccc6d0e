/*
 * An empty Binder subclass that declares no members of its own.
 */
package com.jieli.audio.media_player;

import android.os.Binder;

public final class PlayerBinder extends Binder {

}
