package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BasePersister

class MobileImageList : ArrayList<MobileImage>, Parcelable {

    constructor() : super()

    /**
     * A presence marker, then the images; the creator reads them back into a new list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeTypedList(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MobileImageList> {
            // A zero marker yields null, while any nonzero marker yields a new list of the images.
            override fun createFromParcel(parcel: Parcel): MobileImageList? {
                return if (parcel.readInt() != 0) MobileImageList().apply { parcel.readTypedList(this, MobileImage.CREATOR) } else null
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
