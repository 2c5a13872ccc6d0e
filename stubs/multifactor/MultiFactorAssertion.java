package multifactor;

/*
 * Stand-in for Firebase Auth's MultiFactorAssertion: proof of a second factor.
 */
public abstract class MultiFactorAssertion {
}
