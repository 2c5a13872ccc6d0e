/*
 * Singleton unit value whose toString prints the Kotlin Unit name.
 */
package app.lazy;

public final class UnitValue {
	public static final UnitValue INSTANCE;

	@Override
	public final String toString() {
		return "kotlin.Unit";
	}

	static {
		UnitValue instance = new UnitValue();
		INSTANCE = instance;
	}
}
