/*
 * Holds a fixed table of integer lookup data that other code reads but this class never computes
 * or changes: thirty-four public int arrays, each an ordered list of values, and a long run of int
 * constants that name positions inside those arrays. A caller picks an array and one of its
 * position constants and indexes the array with it, so STYLEABLE_03[STYLEABLE_03_ATTR_4] yields
 * 2130969019. The two halves share no code, only an agreement on order: each position constant
 * equals the place its value holds in the array with the same number. There are no methods and no
 * instance state, and the arrays are built once by static initialisation when the class loads.
 */
package app.ui.resources;

/**
 * Attribute sets for styled views, and the position of each attribute within its set.
 */
public final class ResourceIds {
    /**
     * Eight values, addressed by STYLEABLE_01_ATTR_0 through STYLEABLE_01_ATTR_7, so
     * STYLEABLE_01[STYLEABLE_01_ATTR_3] is 2130968888. Like every array in this class, its values
     * run in ascending order. A value inserted anywhere but the end moves each later value up one
     * place, so every later position constant for the set must move with it.
     */
    public static final int[] STYLEABLE_01 = new int[]{16842964, 16843919, 16844096, 2130968888, 2130968910, 2130969111, 2130969112, 2130969328};
    /**
     * Two values: STYLEABLE_02[STYLEABLE_02_ATTR_1] gives 2130969110.
     */
    public static final int[] STYLEABLE_02 = new int[]{2130969109, 2130969110};
    /**
     * Twelve values. 2130968888 sits at position 1 here but at position 3 in STYLEABLE_01.
     * Positions belong to one array, so a constant from one set cannot index another set, even
     * where the two share a value.
     */
    public static final int[] STYLEABLE_03 = new int[]{2130968650, 2130968888, 2130969014, 2130969017, 2130969019, 2130969020, 2130969023, 2130969035, 2130969036, 2130969037, 2130969043, 2130969172};
    /**
     * Thirteen values. 2130968650 at position 1 here also opens STYLEABLE_03 at position 0,
     * another shared value held at a different place.
     */
    public static final int[] STYLEABLE_04 = new int[]{16843840, 2130968650, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130968968, 2130969285, 2130969288};
    /**
     * Forty-two values, so valid positions run from 0 to 41. Java checks an index of 42 or more
     * only at run time, where it throws ArrayIndexOutOfBoundsException, not at compile time.
     */
    public static final int[] STYLEABLE_05 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968714, 2130968715, 2130968718, 2130968719, 2130968721, 2130968722, 2130968723, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968736, 2130968737, 2130968738, 2130968740, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968899, 2130968980, 2130968992, 2130968996, 2130969269, 2130969285, 2130969288, 2130969294, 2130969403, 2130969407};
    /**
     * Seven values. 2130969283 and 2130969301 also appear in STYLEABLE_18, at positions 1 and 2
     * there but 4 and 6 here.
     */
    public static final int[] STYLEABLE_06 = new int[]{2130968713, 2130968732, 2130968733, 2130968734, 2130969283, 2130969300, 2130969301};
    /**
     * Two values; position 1 holds 2130968752.
     */
    public static final int[] STYLEABLE_07 = new int[]{2130968749, 2130968752};
    /**
     * Three values. 2130969157 at position 0 is also the only value of STYLEABLE_27.
     */
    public static final int[] STYLEABLE_08 = new int[]{2130968750, 2130969157, 2130969284};
    /**
     * Seventeen values, positions 0 to 16; the last, 2130969439, is read through
     * STYLEABLE_09_ATTR_16.
     */
    public static final int[] STYLEABLE_09 = new int[]{2130968764, 2130968765, 2130968812, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969168, 2130969274, 2130969276, 2130969329, 2130969428, 2130969429, 2130969439};
    /**
     * Two values read through STYLEABLE_10_ATTR_0 and STYLEABLE_10_ATTR_1.
     */
    public static final int[] STYLEABLE_10 = new int[]{2130969053, 2130969054};
    /**
     * Two values. The first, 2130968659, is also the single value of STYLEABLE_13.
     */
    public static final int[] STYLEABLE_11 = new int[]{2130968659, 2130968660};
    /**
     * Seventeen values, positions 0 to 16: index 0 gives 16842766 and index 16 gives 2130969468.
     */
    public static final int[] STYLEABLE_12 = new int[]{16842766, 2130968650, 2130968651, 2130968670, 2130968888, 2130968899, 2130968926, 2130968927, 2130968980, 2130968990, 2130969167, 2130969253, 2130969269, 2130969285, 2130969288, 2130969294, 2130969468};
    /**
     * A one-element array, so STYLEABLE_13_ATTR_0 is its only valid index.
     */
    public static final int[] STYLEABLE_13 = new int[]{2130968659};
    /**
     * Two values; order fixes which constant reads which.
     */
    public static final int[] STYLEABLE_14 = new int[]{2130969031, 2130969115};
    /**
     * Three values; STYLEABLE_15_ATTR_2 reads 2130968965.
     */
    public static final int[] STYLEABLE_15 = new int[]{16843017, 16843264, 2130968965};
    /**
     * One value at position 0.
     */
    public static final int[] STYLEABLE_16 = new int[]{16843296};
    /**
     * Twenty-one values, positions 0 to 20; STYLEABLE_17[20] is 2130969331.
     */
    public static final int[] STYLEABLE_17 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968821, 2130968888, 2130968991, 2130968993, 2130968994, 2130968995, 2130968997, 2130968998, 2130969269, 2130969285, 2130969288, 2130969330, 2130969331};
    /**
     * Three values; the last two also appear in STYLEABLE_06.
     */
    public static final int[] STYLEABLE_18 = new int[]{2130968712, 2130969283, 2130969301};
    /**
     * Ten values, positions 0 to 9; position 9 holds 2130969493.
     */
    public static final int[] STYLEABLE_19 = new int[]{16843277, 2130968847, 2130968848, 2130968849, 2130968850, 2130969202, 2130969259, 2130969491, 2130969492, 2130969493};
    /**
     * Ten values. The first four equal positions 1 to 4 of STYLEABLE_17, each one place lower
     * here.
     */
    public static final int[] STYLEABLE_20 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969015, 2130969024, 2130969025, 2130969032, 2130969033, 2130969037};
    /**
     * STYLEABLE_21 and STYLEABLE_22 list the same two values in the same order but are separate
     * array objects. Comparing them with == gives false and Arrays.equals gives true, and a write
     * to one element never shows in the other.
     */
    public static final int[] STYLEABLE_21 = new int[]{2130968700, 2130969469};
    public static final int[] STYLEABLE_22 = new int[]{2130968700, 2130969469};
    /**
     * Two values, and the same pair also appears, side by side, in STYLEABLE_05, STYLEABLE_12,
     * STYLEABLE_17 and STYLEABLE_33.
     */
    public static final int[] STYLEABLE_23 = new int[]{2130969285, 2130969288};
    /**
     * Three values. STYLEABLE_24 and STYLEABLE_25 share their last two values at the same
     * positions, 1 and 2, and differ only at position 0.
     */
    public static final int[] STYLEABLE_24 = new int[]{16843958, 16844159, 2130969114};
    public static final int[] STYLEABLE_25 = new int[]{16842804, 16844159, 2130969114};
    /**
     * Single-value arrays follow; for each, position 0 is the only index that does not throw.
     */
    public static final int[] STYLEABLE_26 = new int[]{2130969198};
    public static final int[] STYLEABLE_27 = new int[]{2130969157};
    public static final int[] STYLEABLE_28 = new int[]{2130968666};
    /**
     * Ten values; STYLEABLE_29[STYLEABLE_29_ATTR_9] is 2130968826.
     */
    public static final int[] STYLEABLE_29 = new int[]{2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826};
    /**
     * Eight values, positions 0 to 7; position 7 holds 2130969163.
     */
    public static final int[] STYLEABLE_30 = new int[]{16843039, 2130968611, 2130968626, 2130968647, 2130968650, 2130968651, 2130968888, 2130969163};
    /**
     * Sixteen values: STYLEABLE_31[STYLEABLE_31_ATTR_14] reads 2130969378 and
     * STYLEABLE_31[STYLEABLE_31_ATTR_12] reads 2130968955.
     */
    public static final int[] STYLEABLE_31 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968955, 2130968963, 2130969378, 2130969406};
    /**
     * One value at position 0.
     */
    public static final int[] STYLEABLE_32 = new int[]{2130969404};
    /**
     * The largest set, with sixty-three values and positions 0 to 62;
     * STYLEABLE_33[STYLEABLE_33_ATTR_62] is 2130969340. Its size makes hand edits here the easiest
     * place to shift positions out of step with the constants below.
     */
    public static final int[] STYLEABLE_33 = new int[]{16842766, 16842906, 16843088, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968911, 2130968975, 2130968976, 2130968977, 2130968978, 2130968983, 2130968984, 2130968985, 2130968986, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969237, 2130969238, 2130969239, 2130969249, 2130969250, 2130969251, 2130969285, 2130969288, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969338, 2130969339, 2130969340};
    /**
     * Three values; the last, 2130968898, sits at position 2.
     */
    public static final int[] STYLEABLE_34 = new int[]{16842804, 2130968897, 2130968898};
    /**
     * Each static final int below has a constant initialiser, which makes it a compile-time
     * constant that javac copies into every class using it. If a number here changes, classes
     * compiled against the old number keep indexing with it until they are recompiled.
     */
    public static final int STYLEABLE_01_ATTR_0 = 0;
    public static final int STYLEABLE_01_ATTR_1 = 1;
    public static final int STYLEABLE_01_ATTR_2 = 2;
    public static final int STYLEABLE_01_ATTR_3 = 3;
    public static final int STYLEABLE_01_ATTR_4 = 4;
    public static final int STYLEABLE_01_ATTR_5 = 5;
    public static final int STYLEABLE_01_ATTR_6 = 6;
    public static final int STYLEABLE_01_ATTR_7 = 7;
    /**
     * Positions for the two-value STYLEABLE_02.
     */
    public static final int STYLEABLE_02_ATTR_0 = 0;
    public static final int STYLEABLE_02_ATTR_1 = 1;
    /**
     * STYLEABLE_03 positions 0 to 11 cover all twelve of its values.
     */
    public static final int STYLEABLE_03_ATTR_0 = 0;
    public static final int STYLEABLE_03_ATTR_1 = 1;
    public static final int STYLEABLE_03_ATTR_2 = 2;
    public static final int STYLEABLE_03_ATTR_3 = 3;
    public static final int STYLEABLE_03_ATTR_4 = 4;
    public static final int STYLEABLE_03_ATTR_5 = 5;
    public static final int STYLEABLE_03_ATTR_6 = 6;
    public static final int STYLEABLE_03_ATTR_7 = 7;
    public static final int STYLEABLE_03_ATTR_8 = 8;
    public static final int STYLEABLE_03_ATTR_9 = 9;
    public static final int STYLEABLE_03_ATTR_10 = 10;
    public static final int STYLEABLE_03_ATTR_11 = 11;
    /**
     * Positions for STYLEABLE_04, starting at its first value, 16843840.
     */
    public static final int STYLEABLE_04_ATTR_0 = 0;
    public static final int STYLEABLE_04_ATTR_1 = 1;
    public static final int STYLEABLE_04_ATTR_2 = 2;
    public static final int STYLEABLE_04_ATTR_3 = 3;
    public static final int STYLEABLE_04_ATTR_4 = 4;
    public static final int STYLEABLE_04_ATTR_5 = 5;
    public static final int STYLEABLE_04_ATTR_6 = 6;
    public static final int STYLEABLE_04_ATTR_7 = 7;
    public static final int STYLEABLE_04_ATTR_8 = 8;
    public static final int STYLEABLE_04_ATTR_9 = 9;
    public static final int STYLEABLE_04_ATTR_10 = 10;
    public static final int STYLEABLE_04_ATTR_11 = 11;
    /**
     * STYLEABLE_05 positions; STYLEABLE_05_ATTR_0 reads 16842804 and STYLEABLE_05_ATTR_41 reads
     * 2130969407.
     */
    public static final int STYLEABLE_05_ATTR_0 = 0;
    public static final int STYLEABLE_05_ATTR_1 = 1;
    public static final int STYLEABLE_05_ATTR_2 = 2;
    public static final int STYLEABLE_05_ATTR_3 = 3;
    public static final int STYLEABLE_05_ATTR_4 = 4;
    public static final int STYLEABLE_05_ATTR_5 = 5;
    public static final int STYLEABLE_05_ATTR_6 = 6;
    public static final int STYLEABLE_05_ATTR_7 = 7;
    public static final int STYLEABLE_05_ATTR_8 = 8;
    public static final int STYLEABLE_05_ATTR_9 = 9;
    public static final int STYLEABLE_05_ATTR_10 = 10;
    public static final int STYLEABLE_05_ATTR_11 = 11;
    public static final int STYLEABLE_05_ATTR_12 = 12;
    public static final int STYLEABLE_05_ATTR_13 = 13;
    public static final int STYLEABLE_05_ATTR_14 = 14;
    public static final int STYLEABLE_05_ATTR_15 = 15;
    public static final int STYLEABLE_05_ATTR_16 = 16;
    public static final int STYLEABLE_05_ATTR_17 = 17;
    public static final int STYLEABLE_05_ATTR_18 = 18;
    public static final int STYLEABLE_05_ATTR_19 = 19;
    public static final int STYLEABLE_05_ATTR_20 = 20;
    public static final int STYLEABLE_05_ATTR_21 = 21;
    public static final int STYLEABLE_05_ATTR_22 = 22;
    public static final int STYLEABLE_05_ATTR_23 = 23;
    public static final int STYLEABLE_05_ATTR_24 = 24;
    public static final int STYLEABLE_05_ATTR_25 = 25;
    public static final int STYLEABLE_05_ATTR_26 = 26;
    public static final int STYLEABLE_05_ATTR_27 = 27;
    public static final int STYLEABLE_05_ATTR_28 = 28;
    public static final int STYLEABLE_05_ATTR_29 = 29;
    public static final int STYLEABLE_05_ATTR_30 = 30;
    public static final int STYLEABLE_05_ATTR_31 = 31;
    public static final int STYLEABLE_05_ATTR_32 = 32;
    public static final int STYLEABLE_05_ATTR_33 = 33;
    public static final int STYLEABLE_05_ATTR_34 = 34;
    public static final int STYLEABLE_05_ATTR_35 = 35;
    public static final int STYLEABLE_05_ATTR_36 = 36;
    public static final int STYLEABLE_05_ATTR_37 = 37;
    public static final int STYLEABLE_05_ATTR_39 = 39;
    public static final int STYLEABLE_05_ATTR_40 = 40;
    public static final int STYLEABLE_05_ATTR_41 = 41;
    /**
     * STYLEABLE_06 positions 0 to 6; position 6 reads 2130969301.
     */
    public static final int STYLEABLE_06_ATTR_0 = 0;
    public static final int STYLEABLE_06_ATTR_1 = 1;
    public static final int STYLEABLE_06_ATTR_2 = 2;
    public static final int STYLEABLE_06_ATTR_3 = 3;
    public static final int STYLEABLE_06_ATTR_4 = 4;
    public static final int STYLEABLE_06_ATTR_5 = 5;
    public static final int STYLEABLE_06_ATTR_6 = 6;
    public static final int STYLEABLE_07_ATTR_0 = 0;
    public static final int STYLEABLE_07_ATTR_1 = 1;
    /**
     * STYLEABLE_08 positions 0 to 2; position 2 reads 2130969284.
     */
    public static final int STYLEABLE_08_ATTR_0 = 0;
    public static final int STYLEABLE_08_ATTR_1 = 1;
    public static final int STYLEABLE_08_ATTR_2 = 2;
    /**
     * STYLEABLE_09 positions 0 to 16, one per value.
     */
    public static final int STYLEABLE_09_ATTR_0 = 0;
    public static final int STYLEABLE_09_ATTR_1 = 1;
    public static final int STYLEABLE_09_ATTR_2 = 2;
    public static final int STYLEABLE_09_ATTR_3 = 3;
    public static final int STYLEABLE_09_ATTR_4 = 4;
    public static final int STYLEABLE_09_ATTR_5 = 5;
    public static final int STYLEABLE_09_ATTR_6 = 6;
    public static final int STYLEABLE_09_ATTR_7 = 7;
    public static final int STYLEABLE_09_ATTR_8 = 8;
    public static final int STYLEABLE_09_ATTR_9 = 9;
    public static final int STYLEABLE_09_ATTR_10 = 10;
    public static final int STYLEABLE_09_ATTR_11 = 11;
    public static final int STYLEABLE_09_ATTR_12 = 12;
    public static final int STYLEABLE_09_ATTR_13 = 13;
    public static final int STYLEABLE_09_ATTR_14 = 14;
    public static final int STYLEABLE_09_ATTR_15 = 15;
    public static final int STYLEABLE_09_ATTR_16 = 16;
    public static final int STYLEABLE_10_ATTR_0 = 0;
    public static final int STYLEABLE_10_ATTR_1 = 1;
    public static final int STYLEABLE_11_ATTR_0 = 0;
    public static final int STYLEABLE_11_ATTR_1 = 1;
    /**
     * Positions for STYLEABLE_12, whose index 0 reads 16842766.
     */
    public static final int STYLEABLE_12_ATTR_0 = 0;
    public static final int STYLEABLE_12_ATTR_1 = 1;
    public static final int STYLEABLE_12_ATTR_2 = 2;
    public static final int STYLEABLE_12_ATTR_3 = 3;
    public static final int STYLEABLE_12_ATTR_4 = 4;
    public static final int STYLEABLE_12_ATTR_5 = 5;
    public static final int STYLEABLE_12_ATTR_6 = 6;
    public static final int STYLEABLE_12_ATTR_7 = 7;
    public static final int STYLEABLE_12_ATTR_8 = 8;
    public static final int STYLEABLE_12_ATTR_9 = 9;
    public static final int STYLEABLE_12_ATTR_10 = 10;
    public static final int STYLEABLE_12_ATTR_11 = 11;
    public static final int STYLEABLE_12_ATTR_12 = 12;
    public static final int STYLEABLE_12_ATTR_15 = 15;
    public static final int STYLEABLE_12_ATTR_16 = 16;
    /**
     * STYLEABLE_13 has only one element, so this index is the only one it accepts.
     */
    public static final int STYLEABLE_13_ATTR_0 = 0;
    public static final int STYLEABLE_14_ATTR_0 = 0;
    public static final int STYLEABLE_14_ATTR_1 = 1;
    public static final int STYLEABLE_15_ATTR_0 = 0;
    public static final int STYLEABLE_15_ATTR_1 = 1;
    public static final int STYLEABLE_15_ATTR_2 = 2;
    public static final int STYLEABLE_16_ATTR_0 = 0;
    /**
     * STYLEABLE_17 positions; index 5 reads 16843237 and index 6 reads 2130968650.
     */
    public static final int STYLEABLE_17_ATTR_0 = 0;
    public static final int STYLEABLE_17_ATTR_1 = 1;
    public static final int STYLEABLE_17_ATTR_2 = 2;
    public static final int STYLEABLE_17_ATTR_3 = 3;
    public static final int STYLEABLE_17_ATTR_4 = 4;
    public static final int STYLEABLE_17_ATTR_5 = 5;
    public static final int STYLEABLE_17_ATTR_6 = 6;
    public static final int STYLEABLE_17_ATTR_7 = 7;
    public static final int STYLEABLE_17_ATTR_8 = 8;
    public static final int STYLEABLE_17_ATTR_9 = 9;
    public static final int STYLEABLE_17_ATTR_10 = 10;
    public static final int STYLEABLE_17_ATTR_11 = 11;
    public static final int STYLEABLE_17_ATTR_12 = 12;
    public static final int STYLEABLE_17_ATTR_13 = 13;
    public static final int STYLEABLE_17_ATTR_14 = 14;
    public static final int STYLEABLE_17_ATTR_15 = 15;
    public static final int STYLEABLE_17_ATTR_16 = 16;
    public static final int STYLEABLE_17_ATTR_19 = 19;
    public static final int STYLEABLE_17_ATTR_20 = 20;
    public static final int STYLEABLE_18_ATTR_0 = 0;
    public static final int STYLEABLE_18_ATTR_1 = 1;
    public static final int STYLEABLE_18_ATTR_2 = 2;
    /**
     * STYLEABLE_19 positions; index 9 reads its last value, 2130969493.
     */
    public static final int STYLEABLE_19_ATTR_0 = 0;
    public static final int STYLEABLE_19_ATTR_2 = 2;
    public static final int STYLEABLE_19_ATTR_3 = 3;
    public static final int STYLEABLE_19_ATTR_4 = 4;
    public static final int STYLEABLE_19_ATTR_6 = 6;
    public static final int STYLEABLE_19_ATTR_7 = 7;
    public static final int STYLEABLE_19_ATTR_8 = 8;
    public static final int STYLEABLE_19_ATTR_9 = 9;
    /**
     * STYLEABLE_20 positions 0 to 9; index 9 reads 2130969037, the same value STYLEABLE_03 holds
     * at index 9.
     */
    public static final int STYLEABLE_20_ATTR_0 = 0;
    public static final int STYLEABLE_20_ATTR_1 = 1;
    public static final int STYLEABLE_20_ATTR_2 = 2;
    public static final int STYLEABLE_20_ATTR_3 = 3;
    public static final int STYLEABLE_20_ATTR_4 = 4;
    public static final int STYLEABLE_20_ATTR_5 = 5;
    public static final int STYLEABLE_20_ATTR_6 = 6;
    public static final int STYLEABLE_20_ATTR_7 = 7;
    public static final int STYLEABLE_20_ATTR_8 = 8;
    public static final int STYLEABLE_20_ATTR_9 = 9;
    /**
     * STYLEABLE_21 and STYLEABLE_22 get separate constants with equal numbers, since each indexes
     * its own array.
     */
    public static final int STYLEABLE_21_ATTR_0 = 0;
    public static final int STYLEABLE_21_ATTR_1 = 1;
    public static final int STYLEABLE_22_ATTR_0 = 0;
    public static final int STYLEABLE_22_ATTR_1 = 1;
    /**
     * Index 0 reads 2130969285 and index 1 reads 2130969288.
     */
    public static final int STYLEABLE_23_ATTR_0 = 0;
    public static final int STYLEABLE_23_ATTR_1 = 1;
    public static final int STYLEABLE_24_ATTR_0 = 0;
    public static final int STYLEABLE_24_ATTR_1 = 1;
    public static final int STYLEABLE_24_ATTR_2 = 2;
    public static final int STYLEABLE_25_ATTR_0 = 0;
    public static final int STYLEABLE_25_ATTR_1 = 1;
    public static final int STYLEABLE_25_ATTR_2 = 2;
    public static final int STYLEABLE_26_ATTR_0 = 0;
    public static final int STYLEABLE_27_ATTR_0 = 0;
    public static final int STYLEABLE_28_ATTR_0 = 0;
    /**
     * STYLEABLE_29 positions 0 to 9 cover all ten of its values.
     */
    public static final int STYLEABLE_29_ATTR_0 = 0;
    public static final int STYLEABLE_29_ATTR_1 = 1;
    public static final int STYLEABLE_29_ATTR_2 = 2;
    public static final int STYLEABLE_29_ATTR_3 = 3;
    public static final int STYLEABLE_29_ATTR_4 = 4;
    public static final int STYLEABLE_29_ATTR_5 = 5;
    public static final int STYLEABLE_29_ATTR_6 = 6;
    public static final int STYLEABLE_29_ATTR_7 = 7;
    public static final int STYLEABLE_29_ATTR_8 = 8;
    public static final int STYLEABLE_29_ATTR_9 = 9;
    public static final int STYLEABLE_30_ATTR_0 = 0;
    public static final int STYLEABLE_30_ATTR_1 = 1;
    public static final int STYLEABLE_30_ATTR_2 = 2;
    public static final int STYLEABLE_30_ATTR_3 = 3;
    public static final int STYLEABLE_30_ATTR_4 = 4;
    public static final int STYLEABLE_30_ATTR_5 = 5;
    public static final int STYLEABLE_30_ATTR_6 = 6;
    public static final int STYLEABLE_30_ATTR_7 = 7;
    /**
     * STYLEABLE_31 positions; index 10 reads 16843692.
     */
    public static final int STYLEABLE_31_ATTR_0 = 0;
    public static final int STYLEABLE_31_ATTR_1 = 1;
    public static final int STYLEABLE_31_ATTR_2 = 2;
    public static final int STYLEABLE_31_ATTR_3 = 3;
    public static final int STYLEABLE_31_ATTR_4 = 4;
    public static final int STYLEABLE_31_ATTR_5 = 5;
    public static final int STYLEABLE_31_ATTR_6 = 6;
    public static final int STYLEABLE_31_ATTR_7 = 7;
    public static final int STYLEABLE_31_ATTR_8 = 8;
    public static final int STYLEABLE_31_ATTR_9 = 9;
    public static final int STYLEABLE_31_ATTR_10 = 10;
    public static final int STYLEABLE_31_ATTR_12 = 12;
    public static final int STYLEABLE_31_ATTR_14 = 14;
    public static final int STYLEABLE_32_ATTR_0 = 0;
    /**
     * STYLEABLE_33 positions; index 3 reads 2130968676, the first value after the three smallest.
     */
    public static final int STYLEABLE_33_ATTR_0 = 0;
    public static final int STYLEABLE_33_ATTR_1 = 1;
    public static final int STYLEABLE_33_ATTR_2 = 2;
    public static final int STYLEABLE_33_ATTR_3 = 3;
    public static final int STYLEABLE_33_ATTR_4 = 4;
    public static final int STYLEABLE_33_ATTR_5 = 5;
    public static final int STYLEABLE_33_ATTR_6 = 6;
    public static final int STYLEABLE_33_ATTR_7 = 7;
    public static final int STYLEABLE_33_ATTR_8 = 8;
    public static final int STYLEABLE_33_ATTR_9 = 9;
    public static final int STYLEABLE_33_ATTR_10 = 10;
    public static final int STYLEABLE_33_ATTR_11 = 11;
    public static final int STYLEABLE_33_ATTR_12 = 12;
    public static final int STYLEABLE_33_ATTR_13 = 13;
    public static final int STYLEABLE_33_ATTR_14 = 14;
    public static final int STYLEABLE_33_ATTR_15 = 15;
    public static final int STYLEABLE_33_ATTR_16 = 16;
    public static final int STYLEABLE_33_ATTR_17 = 17;
    public static final int STYLEABLE_33_ATTR_18 = 18;
    public static final int STYLEABLE_33_ATTR_19 = 19;
    public static final int STYLEABLE_33_ATTR_20 = 20;
    public static final int STYLEABLE_33_ATTR_21 = 21;
    public static final int STYLEABLE_33_ATTR_22 = 22;
    public static final int STYLEABLE_33_ATTR_23 = 23;
    public static final int STYLEABLE_33_ATTR_24 = 24;
    public static final int STYLEABLE_33_ATTR_25 = 25;
    public static final int STYLEABLE_33_ATTR_26 = 26;
    public static final int STYLEABLE_33_ATTR_27 = 27;
    public static final int STYLEABLE_33_ATTR_28 = 28;
    public static final int STYLEABLE_33_ATTR_29 = 29;
    public static final int STYLEABLE_33_ATTR_30 = 30;
    public static final int STYLEABLE_33_ATTR_31 = 31;
    public static final int STYLEABLE_33_ATTR_32 = 32;
    public static final int STYLEABLE_33_ATTR_33 = 33;
    public static final int STYLEABLE_33_ATTR_34 = 34;
    public static final int STYLEABLE_33_ATTR_35 = 35;
    public static final int STYLEABLE_33_ATTR_36 = 36;
    public static final int STYLEABLE_33_ATTR_37 = 37;
    public static final int STYLEABLE_33_ATTR_38 = 38;
    public static final int STYLEABLE_33_ATTR_39 = 39;
    public static final int STYLEABLE_33_ATTR_40 = 40;
    public static final int STYLEABLE_33_ATTR_41 = 41;
    public static final int STYLEABLE_33_ATTR_42 = 42;
    public static final int STYLEABLE_33_ATTR_43 = 43;
    public static final int STYLEABLE_33_ATTR_44 = 44;
    public static final int STYLEABLE_33_ATTR_45 = 45;
    public static final int STYLEABLE_33_ATTR_46 = 46;
    public static final int STYLEABLE_33_ATTR_47 = 47;
    public static final int STYLEABLE_33_ATTR_48 = 48;
    public static final int STYLEABLE_33_ATTR_49 = 49;
    public static final int STYLEABLE_33_ATTR_50 = 50;
    public static final int STYLEABLE_33_ATTR_51 = 51;
    public static final int STYLEABLE_33_ATTR_52 = 52;
    public static final int STYLEABLE_33_ATTR_55 = 55;
    public static final int STYLEABLE_33_ATTR_56 = 56;
    public static final int STYLEABLE_33_ATTR_57 = 57;
    public static final int STYLEABLE_33_ATTR_58 = 58;
    public static final int STYLEABLE_33_ATTR_59 = 59;
    public static final int STYLEABLE_33_ATTR_60 = 60;
    public static final int STYLEABLE_33_ATTR_61 = 61;
    public static final int STYLEABLE_33_ATTR_62 = 62;
    /**
     * STYLEABLE_34 positions 0 to 2; index 0 reads 16842804, the same value STYLEABLE_05 and
     * STYLEABLE_25 hold at their index 0.
     */
    public static final int STYLEABLE_34_ATTR_0 = 0;
    public static final int STYLEABLE_34_ATTR_1 = 1;
    public static final int STYLEABLE_34_ATTR_2 = 2;
}
