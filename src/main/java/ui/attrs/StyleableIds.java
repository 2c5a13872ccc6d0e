/*
 * Holds fixed lists of integer attribute ids. They are built once when the class is first loaded
 * and shared with every reader through static fields. Each list is in ascending numeric order.
 */
package ui.attrs;

/**
 * Abstract and holding only static members, so it acts as a namespace and cannot be instantiated
 * directly.
 */
public abstract class StyleableIds {
    /**
     * final fixes only the references; every reader shares the same array elements, so callers
     * must not write into them.
     */
    public static final int[] ctrlAttrs;
    public static final int[] toggleAttrs;
    public static final int[] checkedAttrs;
    public static final int[] pressedAttrs;
    public static final int[] switchAttrs;
    public static final int[] seekBarAttrs;
    public static final int[] textAttrs;
    public static final int[] rangeAttrs;
    public static final int[] ratingAttrs;
    public static final int[] linkAttrs;
    public static final int[] bgAttrs;

    static {
        ctrlAttrs = new int[]{16843247, 16843248, 16843249, 2130903166, 2130903366, 2130903367};
        toggleAttrs = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903159, 2130903160,
                2130903161, 2130903165, 2130903279, 2130903297};
        // Its single id is also the last entry of pressedAttrs.
        checkedAttrs = new int[]{2130903419};
        pressedAttrs = new int[]{16842930, 16843256, 2130903193, 2130903194, 2130903419};
        // Holds the first four ids of pressedAttrs, without its final entry.
        switchAttrs = new int[]{16842930, 16843256, 2130903193, 2130903194};
        seekBarAttrs = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
                16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903083, 2130903085,
                2130903156, 2130903157, 2130903191, 2130903192, 2130903218, 2130903225, 2130903226, 2130903237, 2130903239,
                2130903243, 2130903282, 2130903292, 2130903329, 2130903333, 2130903340, 2130903365, 2130903399, 2130903422};
        textAttrs = new int[]{16843239, 2130903235, 2130903283};
        rangeAttrs = new int[]{16843039, 16843040, 2130903270, 2130903271};
        ratingAttrs = new int[]{16842994, 16843062, 2130903078, 2130903274, 2130903326, 2130903336, 2130903418};
        linkAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903166, 2130903366, 2130903367,
                2130903374, 2130903375};
        // Same values as linkAttrs but a separate array, so a write to one never shows in the
        // other.
        bgAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903166, 2130903366, 2130903367,
                2130903374, 2130903375};
    }
}
