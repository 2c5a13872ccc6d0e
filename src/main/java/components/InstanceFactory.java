package components;

import registry.ComponentContainer;

/**
 * Builds a component from the others in its container.
 */
public interface InstanceFactory {
    Object create(ComponentContainer container);
}
