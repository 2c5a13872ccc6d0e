package ga;

/*
 * Stand-in for the UI engine's method-call handler interface (the engine is not rebuilt).
 */
public interface o_2 {
    void onMethodCall(n_2 call, p result);
}
