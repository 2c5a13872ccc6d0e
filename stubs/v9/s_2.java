package v9;

import android.content.Context;
import android.view.View;

import ia.b_2;

/*
 * Stand-in for the UI engine's view (the engine is not rebuilt): the view the engine draws into,
 * which also shows the mouse pointer icon.
 */
public class s_2 extends View implements b_2 {
    public s_2(Context context) {
        super(context);
    }
}
