/*
 * Takes three int values and discards them without effect.
 */
package app.util.values;

public final class ValueIgnorer {
    public static void ignoreValues(int first, int second, int third) { }
}
