package config;

/**
 * Setting values the controls report: VALUE_DEFAULT_0 is the default (first) filter.
 */
public final class ConfigParams {
    public static final int VALUE_DEFAULT_0 = 0;

    private ConfigParams() {
    }
}
