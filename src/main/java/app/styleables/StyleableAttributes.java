/*
 * Groups attribute identifier arrays, each paired with int constants that name positions within
 * it, so code reading an array can use a named index instead of a bare number.
 */
package app.styleables;

public final class StyleableAttributes {
    /**
     * index0 to index8 cover all nine entries; index3, for example, selects the fourth value.
     */
    public static final int[] styleableAttributes = {16842960, 0x7f0400e8, 0x7f040106, 0x7f040109, 0x7f040174, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd, 0x7f0401fe};
    public static final int index0 = 0;
    public static final int index1 = 1;
    public static final int index2 = 2;
    public static final int index3 = 3;
    public static final int index4 = 4;
    public static final int index5 = 5;
    public static final int index6 = 6;
    public static final int index7 = 7;
    public static final int index8 = 8;
    public static final int[] secondaryAttributes = {16842755, 16843245, 0x7f040034, 0x7f0401e7};
    public static final int secondaryIndex0 = 0;
    public static final int secondaryIndex1 = 1;
    public static final int secondaryIndex2 = 2;
    public static final int secondaryIndex3 = 3;
    /**
     * Only positions 1 to 3 have named constants; position 0 has none.
     */
    public static final int[] tertiaryAttributes = {16844014, 0x7f040000, 0x7f0401de, 0x7f0402eb};
    public static final int tertiaryIndex1 = 1;
    public static final int tertiaryIndex2 = 2;
    public static final int tertiaryIndex3 = 3;
    public static final int[] quaternaryAttributes = {0x7f040268};
    public static final int quaternaryIndex0 = 0;
    public static final int[] quinaryAttributes = {16842753, 16842960};
    public static final int quinaryIndex0 = 0;
    public static final int quinaryIndex1 = 1;
}
