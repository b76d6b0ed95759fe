package com.evvinex.caredroid.careapp.ui.activity;

import android.os.Parcelable;

/**
 * Value base of AutoValue_ModalActivity_ModuleRequestEndClickData: the x and y of the click that
 * closed the modal.
 */
abstract class $AutoValue_ModalActivity_ModuleRequestEndClickData implements Parcelable {

    private final float x;
    private final float y;

    $AutoValue_ModalActivity_ModuleRequestEndClickData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
