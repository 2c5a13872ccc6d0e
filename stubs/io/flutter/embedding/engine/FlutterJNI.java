package io.flutter.embedding.engine;

/*
 * Stand-in for the UI engine's native interface (the engine is not rebuilt): the engine here draws
 * nothing, so it never composites through surface controls.
 */
public class FlutterJNI {
    public boolean IsSurfaceControlEnabled() {
        return false;
    }

    /* The engine here loads no fonts ahead, so there is nothing to prefetch. */
    public void prefetchDefaultFontManager() {
    }
}
