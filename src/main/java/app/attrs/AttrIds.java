/*
 * Holds two shared constant arrays of integer ids, one with seven entries and one with two.
 */
package app.attrs;

public abstract class AttrIds {

    public static final int[] legendStyleIds = new int[]{16842931, 2130969168, 2130969169, 2130969170, 2130969218, 2130969228, 2130969229};
    public static final int[] chartStyleIds = new int[]{2130969156, 2130969532};
}
