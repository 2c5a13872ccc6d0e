package ia;

import java.util.HashMap;

/*
 * Stand-in for the UI engine's table of mouse-cursor kinds (the engine is not rebuilt): cursor
 * name to system pointer icon type.
 */
public class a_2 extends HashMap<String, Integer> {
    public a_2(int kind) {
        super();
    }
}
