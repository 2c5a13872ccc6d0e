package app.activity;

import android.app.Activity;
import android.os.IBinder;

import command.CommandSender;

/**
 * The device's window extension: told which activities are listened to, it reports their layouts
 * to its callback.
 */
public interface WindowController extends Controller {
    void setCallback(CommandSender callback);

    void onListenerAdded(IBinder windowToken, Activity activity);

    void onListenerRemoved(Activity activity);
}
