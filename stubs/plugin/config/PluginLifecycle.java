package plugin.config;

/*
 * Stand-in for the UI engine's plugin interface (the engine is not rebuilt): the engine attaches a
 * plugin with its dependencies and detaches it when the engine goes away.
 */
public interface PluginLifecycle {
    void onAttachedToEngine(PluginDependencies binding);

    void onDetachedFromEngine(PluginDependencies binding);
}
