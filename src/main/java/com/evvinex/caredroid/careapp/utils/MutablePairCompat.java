/*
 * A generic pair type with no stored values, whose equality and hashing are constant across
 * instances.
 */
package com.evvinex.caredroid.careapp.utils;

public class MutablePairCompat<F, S> {

    /**
     * Any two {@link MutablePairCompat} instances compare as equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MutablePairCompat && objectsEqual(null, null) && objectsEqual(null, null);
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals treating all instances as equal.
        return 0;
    }
}
