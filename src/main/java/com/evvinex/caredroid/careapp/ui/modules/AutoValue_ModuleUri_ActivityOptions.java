/*
 * Carries the activity options as a Parcelable: two animation resource ids, a clip-reveal resource
 * id and a clip-reveal flag, all passed to the superclass constructor. writeToParcel and CREATOR
 * must agree on field order: three ints, then the flag as an int.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ModuleUri_ActivityOptions extends $AutoValue_ModuleUri_ActivityOptions {

    public static final Parcelable.Creator<AutoValue_ModuleUri_ActivityOptions> CREATOR = new Parcelable.Creator<AutoValue_ModuleUri_ActivityOptions>() {
        @Override
        public AutoValue_ModuleUri_ActivityOptions createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them; any flag int other than 1
            // reads back as false.
            return new AutoValue_ModuleUri_ActivityOptions(in.readInt(),
                                                           in.readInt(),
                                                           in.readInt(),
                                                           in.readInt() == 1);
        }

        @Override
        public AutoValue_ModuleUri_ActivityOptions[] newArray(int size) {
            return new AutoValue_ModuleUri_ActivityOptions[size];
        }
    };

    AutoValue_ModuleUri_ActivityOptions(int enterAnimResId, int exitAnimResId, int clipRevealResId, boolean clipReveal) {
        super(enterAnimResId, exitAnimResId, clipRevealResId, clipReveal);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enterAnimResId());
        dest.writeInt(exitAnimResId());
        dest.writeInt(clipRevealResId());
        // The flag is written as 1 for true and 0 for false, which the == 1 check in
        // createFromParcel turns back into a boolean.
        dest.writeInt(clipReveal() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints are written and no file descriptors are involved.
        return 0;
    }

}
