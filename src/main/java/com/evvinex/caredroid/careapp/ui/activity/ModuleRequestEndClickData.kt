/*
 * Carries the x and y of an end click as a Parcelable, so writeToParcel and CREATOR must read and
 * write the two floats in the same order.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.os.Parcel
import android.os.Parcelable

/**
X - The X coordinate of the end click.
Y - The Y coordinate of the end click.
 */
data class ModuleRequestEndClickData(val x: Float, val y: Float) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents() = 0

    companion object {

        @JvmStatic
        fun point(x: Float, y: Float) = ModuleRequestEndClickData(x, y)

        @JvmField
        val CREATOR: Parcelable.Creator<ModuleRequestEndClickData> = object : Parcelable.Creator<ModuleRequestEndClickData> {
            override fun createFromParcel(parcel: Parcel): ModuleRequestEndClickData
                    = ModuleRequestEndClickData(parcel.readFloat(), parcel.readFloat())

            override fun newArray(size: Int): Array<ModuleRequestEndClickData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
