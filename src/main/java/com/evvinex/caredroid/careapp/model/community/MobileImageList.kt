package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BasePersister

class MobileImageList : ArrayList<MobileImage>, Parcelable {

    constructor() : super()

    /**
     * The contents are never parcelled, so a MobileImageList read back from a Parcel is always
     * empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a presence marker is written; the items themselves are not parcelled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MobileImageList> {
            // A zero marker yields null, while any nonzero marker yields a new, empty list.
            override fun createFromParcel(parcel: Parcel): MobileImageList? {
                return if (parcel.readInt() != 0) MobileImageList() else null
            }

            override fun newArray(size: Int): Array<MobileImageList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Persister for storing the list through BasePersister.
     */
    object Persister : BasePersister(MobileImageList::class.java)
}
