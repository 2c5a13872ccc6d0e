package io.flutter.plugin.editing;

/**
 * Told when a text input plugin drops its client.
 */
public interface i_2 {
    void e(k_2 plugin);
}
