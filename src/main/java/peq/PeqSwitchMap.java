package peq;

/**
 * The compiler's switch table holder of the PEQ code: it has no members of its own, and is only
 * told apart from other values by its type.
 */
public final class PeqSwitchMap {
    private PeqSwitchMap() {
    }
}
