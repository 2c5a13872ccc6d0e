package registry;

import components.QualifiedKey;

/*
 * Stand-in for Firebase's ComponentContainer: where a component factory finds the other
 * components it is built from, by class or by qualified key.
 */
public interface ComponentContainer {
    Object get(Class type);

    Object getProvider(Class type);

    Object getQualified(QualifiedKey key);
}
