package x9;

import messaging.BinaryMessenger;

/*
 * Stand-in for the UI engine's executor of the app's UI code (the engine is not rebuilt): its
 * messenger, on which the engine's own channels are registered.
 */
public class b_2 extends BinaryMessenger {
    public b_2(EngineSide engineSide) {
        super(engineSide);
    }
}
