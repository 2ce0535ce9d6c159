package app.util;

/**
 * Attribute resource ids of a styleable.
 */
public final class StyleableAttrs {
    /**
     * Values are kept in ascending order. Styleable indexes point at positions in this array.
     */
    public static final int[] styleableAttrs = {
            16842948, 16842987, 16842993, 2130968923, 2130968924, 2130968925, 2130968926,
            2130968927, 2130969049, 2130969265, 2130969304, 2130969310
    };
}
