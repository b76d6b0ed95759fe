package com.evvinex.caredroid.careapp.ui.modules.more;

import android.os.Parcelable;

/**
 * Value part of AutoValue_MoreItem (what the AutoValue processor would generate): the fields
 * and their accessors.
 */
abstract class $AutoValue_MoreItem implements Parcelable {

    private final String moduleName;
    private final int icon;
    private final int title;

    $AutoValue_MoreItem(String moduleName, int icon, int title) {
        if (moduleName == null) {
            throw new NullPointerException("Null moduleName");
        }
        this.moduleName = moduleName;
        this.icon = icon;
        this.title = title;
    }

    public String moduleName() {
        return moduleName;
    }

    public int icon() {
        return icon;
    }

    public int title() {
        return title;
    }
}
