/*
 * Holds one static method that does nothing.
 */
package app.util;

public final class NoOpUtils {
    public static void noOp() { }
}
