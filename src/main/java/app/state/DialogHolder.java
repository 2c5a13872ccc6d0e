package app.state;

import android.content.DialogInterface;

/**
 * A dialog with the listener to tell when it is dismissed.
 */
public final class DialogHolder {
    public DialogInterface dialog;
    public DialogInterface.OnDismissListener dismissListener;
}
