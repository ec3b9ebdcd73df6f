/*
 * Holds one boxed Integer constant, VALUE, equal to 34.
 */
package app.ui;

public final class IntConstants {
    public static final Integer VALUE = 34;
}
