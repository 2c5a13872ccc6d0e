// Stand-in for Firebase's heart-beat controller, the dependency the App Check component asks its
// container for (by class only).
package app.dependency;

/**
 * The heart-beat controller a Firebase component depends on.
 */
public interface DependencyService {
}
