package com.evvinex.caredroid.careapp.ui.modules;

import android.os.Parcelable;

/**
 * Value part of AutoValue_ModuleUri_ActivityOptions (what the AutoValue processor would generate): the fields
 * and their accessors.
 */
abstract class $AutoValue_ModuleUri_ActivityOptions implements Parcelable {

    private final int enterAnimResId;
    private final int exitAnimResId;
    private final int clipRevealResId;
    private final boolean clipReveal;

    $AutoValue_ModuleUri_ActivityOptions(int enterAnimResId, int exitAnimResId, int clipRevealResId, boolean clipReveal) {
        this.enterAnimResId = enterAnimResId;
        this.exitAnimResId = exitAnimResId;
        this.clipRevealResId = clipRevealResId;
        this.clipReveal = clipReveal;
    }

    public int enterAnimResId() {
        return enterAnimResId;
    }

    public int exitAnimResId() {
        return exitAnimResId;
    }

    public int clipRevealResId() {
        return clipRevealResId;
    }

    public boolean clipReveal() {
        return clipReveal;
    }
}
