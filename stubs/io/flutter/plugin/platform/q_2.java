package io.flutter.plugin.platform;

/*
 * Stand-in for the UI engine's platform-view overlay switch (the engine is not rebuilt): g sets
 * whether the overlay surfaces are shown.
 */
public class q_2 {
    public boolean overlaysShown;

    public void g(boolean shown) {
        overlaysShown = shown;
    }
}
