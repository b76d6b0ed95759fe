/*
 * Carries the outcome of an EvviNex module screen, either a selected person id with a selection
 * flag or an add-person request, as a Parcelable so it can travel in Android intents and bundles.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.Authorities

data class EvviNexModuleResult(val selectedPersonId: Long = 0, val isActionPersonSelected: Boolean = false, val isActionPersonAdd: Boolean = false) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(selectedPersonId)
        // Booleans are written as ints, 1 for true and 0 for false; createFromParcel reads them
        // back in the same order and treats any non-zero value as true.
        parcel.writeInt(if (isActionPersonSelected) 1 else 0)
        parcel.writeInt(if (isActionPersonAdd) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<EvviNexModuleResult> {
        override fun createFromParcel(parcel: Parcel): EvviNexModuleResult {
            return EvviNexModuleResult(parcel.readLong(), parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EvviNexModuleResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * The action key is built once from the companion's tag id and the class name.
         */
        @JvmStatic val action: String = Authorities.createKeyConst(Companion.getTagId(), "EvviNexModuleResult")

        @JvmField val CREATOR: Parcelable.Creator<EvviNexModuleResult> = Creator()

        @JvmStatic
        fun selectPerson(selectedPersonId: Long, isActionPersonSelected: Boolean): EvviNexModuleResult {
            return EvviNexModuleResult(selectedPersonId = selectedPersonId, isActionPersonSelected = isActionPersonSelected)
        }

        @JvmStatic
        fun addPerson(): EvviNexModuleResult {
            return EvviNexModuleResult(isActionPersonAdd = true)
        }
    }
}
