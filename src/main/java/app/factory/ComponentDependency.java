package app.factory;

/**
 * A dependency the verification service gets through a provider.
 */
public interface ComponentDependency {
}
