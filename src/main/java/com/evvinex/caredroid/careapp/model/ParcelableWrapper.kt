/*
 * Carries any Parcelable inside a Bundle together with its runtime Class, so it can be passed
 * generically and unwrapped later with that class's loader. create stores the model under one
 * fixed key. get restores the class loader before reading it back. Parceling writes the bundle and
 * then the class.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.Authorities

data class ParcelableWrapper<out T: Parcelable>(
        val bundle: Bundle,
        val clazz: Class<*>)
    : Parcelable {

    companion object {
        private val TAG = ParcelableWrapper::class.java.simpleName

        private val KEY_MODEL = Authorities.createKeyConst(TAG, "model")

        @JvmField
        val CREATOR = Creator<Parcelable>()

        @JvmStatic
        fun <T : Parcelable> create(model: T): ParcelableWrapper<T> {
            return ParcelableWrapper(Bundle().apply {
                putParcelable(KEY_MODEL, model)
            }, model.javaClass)
        }
    }

    fun get(): T {
        // Without setting the class loader, the Bundle may fail to find the model's class when it
        // unparcels the model.
        bundle.classLoader = this.clazz.classLoader
        // The non-null assertion throws if the bundle holds nothing under the model key.
        return bundle.getParcelable<T>(KEY_MODEL)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeBundle(bundle)
            // Class implements Serializable, so it can be written this way. It must come after the
            // bundle because createFromParcel reads in that order.
            writeSerializable(clazz)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    class Creator<T : Parcelable> : Parcelable.Creator<ParcelableWrapper<T>> {
        override fun createFromParcel(parcel: Parcel): ParcelableWrapper<T> {
            return ParcelableWrapper(parcel.readBundle(), parcel.readSerializable() as Class<*>)
        }

        override fun newArray(size: Int): Array<ParcelableWrapper<T>?> {
            return arrayOfNulls(size)
        }
    }
}
