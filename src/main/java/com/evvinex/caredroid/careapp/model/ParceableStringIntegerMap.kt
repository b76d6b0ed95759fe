/*
 * Wraps a LinkedHashMap from String keys to Int values so it can be passed as a Parcelable, and
 * keeps insertion order for the order-sensitive lookups. Queries and updates go straight to the
 * wrapped map. writeToParcel writes the capacity, then the entry count, then each key-value pair.
 * Creator reads those values back in the same sequence and builds a new instance.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

class ParceableStringIntegerMap @JvmOverloads constructor (
        private val initialCapacity: Int = 10,
        private val hashMap: LinkedHashMap<String, Int> = LinkedHashMap<String, Int>(initialCapacity))
    : Parcelable {

    fun containsKey(key: String) : Boolean
    {
        return hashMap.containsKey(key)
    }

    fun containsValue(value: Int) : Boolean
    {
        return hashMap.containsValue(value)
    }

    fun empty() : Boolean
    {
        return hashMap.isEmpty()
    }

    operator fun get(key: String) : Int?
    {
        return hashMap[key]
    }

    fun getOrPut(key: String, valueIfNotFound : () -> Int) : Int
    {
        return hashMap.getOrPut(key, valueIfNotFound)
    }

    /**
     * Scans the keys linearly, so the cost grows with map size, and it returns null when no entry
     * holds the value.
     */
    fun keyFromValue(value: Int) : String?
    {
        val keys = hashMap.keys

        // first key in insertion order that maps to the value
        return keys.firstOrNull { hashMap[it] == value }
    }

    /**
     * Returns the value of the most recently inserted key, because overwriting an existing key
     * with put keeps that key's original position.
     */
    fun lastValue() : Int?
    {
        return hashMap.values.lastOrNull()
    }

    fun put(key: String, value: Int) : Int?
    {
        return hashMap.put(key, value)
    }

    fun size() : Int
    {
        return hashMap.size
    }


    /**
     * Field order here is the wire format, and createFromParcel must read exactly the same
     * sequence or later values shift. For example, {"a"=1} written with capacity 10 becomes 10, 1,
     * "a", 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(initialCapacity)

            writeInt(hashMap.size)

            hashMap.entries.forEach {
                writeString(it.key)
                writeInt(it.value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ParceableStringIntegerMap> {


        override fun createFromParcel(parcel: Parcel): ParceableStringIntegerMap = parcel.run {

            val intialCapcity = readInt()

            val size = readInt()

            // The rebuilt map is sized from the entry count that was written. The stored capacity
            // is only passed back to the constructor.
            var hashMap = LinkedHashMap<String, Int>(size)

            for (i in 0 until size) {
                hashMap.put(readString(), readInt())
            }

            ParceableStringIntegerMap(intialCapcity, hashMap)
        }


        override fun newArray(size: Int): Array<ParceableStringIntegerMap?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the platform looks for the
         * Parcelable creator.
         */
        @JvmField

        val CREATOR : Creator = Creator()
    }

}
