package com.evvinex.caredroid.careapp.model;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Value base of AutoValue_ParcelableWrapper: the Bundle holding the model and the model's class.
 */
abstract class $AutoValue_ParcelableWrapper<T extends Parcelable> implements Parcelable {

    private final Bundle bundle;
    private final Class<?> clazz;

    $AutoValue_ParcelableWrapper(Bundle bundle, Class<?> clazz) {
        this.bundle = bundle;
        this.clazz = clazz;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
