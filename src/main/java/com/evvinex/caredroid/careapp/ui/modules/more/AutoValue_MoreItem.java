/*
 * Lets a MoreItem value be written into and rebuilt from an Android Parcel. writeToParcel writes
 * the module name, the icon and the title in that order, and CREATOR reads them back in the same
 * order. A Parcel carries no field names, so both sides must keep that order.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_MoreItem extends $AutoValue_MoreItem {

    public static final Parcelable.Creator<AutoValue_MoreItem> CREATOR = new Parcelable.Creator<AutoValue_MoreItem>() {
        @Override
        public AutoValue_MoreItem createFromParcel(Parcel in) {
            // The values are read as string, int, int, matching writeToParcel; reordering either
            // side silently swaps icon and title.
            return new AutoValue_MoreItem(
                    in.readString(),
                    in.readInt(),
                    in.readInt()
            );
        }

        @Override
        public AutoValue_MoreItem[] newArray(int size) {
            return new AutoValue_MoreItem[size];
        }
    };

    AutoValue_MoreItem(String moduleName, int icon, int title) {
        super(moduleName, icon, title);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName());
        dest.writeInt(icon());
        dest.writeInt(title());
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }
}
