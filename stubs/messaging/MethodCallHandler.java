package messaging;

/*
 * Stand-in for the UI engine's method-call handler interface (the engine is not rebuilt).
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
