package app.lorvevel.peq;

/**
 * Which sides a PEQ write goes to: the agent, the partner through relay (client), or both.
 */
public enum PeqRole {
    AGENT,
    CLIENT,
    DUAL
}
