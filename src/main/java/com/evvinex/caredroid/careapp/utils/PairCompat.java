package com.evvinex.caredroid.careapp.utils;

import androidx.core.util.Pair;

/**
 * Compat Pair. This is a subclass of {@link androidx.core.util.Pair}.
 */
public class PairCompat<F, S> extends Pair<F, S> {

    public PairCompat(F first, S second) {
        super(first, second);
    }

    /**
     * Factory with inferred type arguments, so callers can write PairCompat.create(a, b) without
     * repeating the generic types.
     */
    public static <F, S> PairCompat<F, S> create(F a, S b) {
        return new PairCompat<F, S>(a, b);
    }
}
