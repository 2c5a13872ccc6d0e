package app.runner;

import io.flutter.embedding.engine.FlutterJNI;

/*
 * Stand-in for the UI engine's loader start-up task (the engine is not rebuilt): the loader whose
 * native interface it prepares.
 */
public class EngineInitTask {
    public final Loader loader;

    public EngineInitTask(FlutterJNI flutterJNI) {
        this.loader = new Loader(flutterJNI);
    }

    /* The engine's loader: its native interface. */
    public static final class Loader {
        public final FlutterJNI flutterJNI;

        Loader(FlutterJNI flutterJNI) {
            this.flutterJNI = flutterJNI;
        }
    }
}
