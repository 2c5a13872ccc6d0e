package io.flutter.plugin.platform;

/*
 * Stand-in for the UI engine's platform-view registry that the plugin binding carries (the engine
 * is not rebuilt). The plugin path reads nothing from it.
 */
public class o_2 {
}
