package io.flutter.plugin.platform;

import android.view.View;

/**
 * A platform view: the Android view it shows.
 */
public interface h_2 {
    View getView();
}
