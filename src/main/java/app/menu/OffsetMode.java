/*
 * Three offset modes, RELATIVE, CONSTANT and NONE, with no behaviour attached.
 */
package app.menu;

public enum OffsetMode {
    RELATIVE,
    CONSTANT,
    NONE
}
