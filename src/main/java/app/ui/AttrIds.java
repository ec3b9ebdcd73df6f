/*
 * Holds two constant int arrays: ATTRS_FIRST with one value and ATTRS_LIST with 23 values in
 * ascending order.
 */
package app.ui;

public final class AttrIds {
    public static final int[] ATTRS_FIRST = {2130969470};
    public static final int[] ATTRS_LIST = {2130968615, 2130968616, 2130968664, 2130968665, 2130968710, 2130968833, 2130969389,
            2130969390, 2130969430, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969492, 2130969493,
            2130969494, 2130969495, 2130969496, 2130969498, 2130969642, 2130969666, 2130969683};
}
