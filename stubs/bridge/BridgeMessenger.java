package bridge;

/*
 * Stand-in for the UI engine object that the plugin binding carries beside its messenger (the
 * engine is not rebuilt). The project reads nothing from it.
 */
public class BridgeMessenger {
}
