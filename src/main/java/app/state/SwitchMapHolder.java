/*
 * Translates StateType ordinals into switch case numbers: NONE maps to 1 and every other ordinal
 * to 0.
 */
package app.state;

public abstract class SwitchMapHolder {
    // Ordinal lookup table for switches over StateType.
    public static final int[] $SwitchMap$app$state$StateType;

    static {
        int[] map = new int[StateType.values().length];
        try {
            map[StateType.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$state$StateType = map;
    }
}
