/*
 * Lazy value holder: getValue runs the initializer on first use and stores the result in the
 * volatile field b through compare-and-set, then drops the initializer.
 */
package app.lazy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import function.types.ZeroArgFunction;

import app.lazy.c_2;

public final class LazyImpl implements c_2, Serializable {
	// Resolves the field "b" by name, so that field keeps this name.
	public static final AtomicReferenceFieldUpdater VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LazyImpl.class, Object.class, "b");
	public volatile ZeroArgFunction initializer;
	public volatile Object b = UninitializedValue.INSTANCE;

	@Override
	public final Object getValue() {
		Object currentValue = this.b;
		if (currentValue != UninitializedValue.INSTANCE) {
			return currentValue;
		} else {
			// Several threads may each run the initializer, but only the first compare-and-set
			// stores its result.
			ZeroArgFunction currentInitializer = this.initializer;
			if (currentInitializer != null) {
				Object newValue = currentInitializer.invoke();
				do {
					if (VALUE_UPDATER.compareAndSet(this, UninitializedValue.INSTANCE, newValue)) {
						this.initializer = null;
						return newValue;
					}
				} while (VALUE_UPDATER.get(this) == UninitializedValue.INSTANCE);
			}

			// Reached when initializer is null or another thread stored first; returns whatever b
			// holds.
			return this.b;
		}
	}

	@Override
	public final String toString() {
		// Checks b first, so printing never triggers initialization.
		return this.b != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}
}
