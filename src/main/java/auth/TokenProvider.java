package auth;

/**
 * Supplies the tokens (sign-in or app check) that storage requests carry.
 */
public interface TokenProvider {
}
