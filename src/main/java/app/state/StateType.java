package app.state;

/**
 * The state kinds that SwitchMapHolder maps for switches.
 */
public enum StateType {
    NONE
}
