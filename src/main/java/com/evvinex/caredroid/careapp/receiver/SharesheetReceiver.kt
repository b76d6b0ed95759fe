/*
 * Handles the broadcast sent when the user picks a target in the share sheet. It reads the chosen
 * component and the Extras carried in the intent, maps the component's class name to a readable
 * label through simpleNamesMap, records a shared-item analytics event and posts a CompletedShare
 * on the event bus. Extras moves share data into the intent as flat extras with toIntent, reads it
 * back with fromIntent, and can also be written to a Parcel.
 */
package com.evvinex.caredroid.careapp.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import java.io.Serializable
import java.util.HashMap

class SharesheetReceiver : BroadcastReceiver() {

    sealed class Event {

        /**
         * sharedWith is a plain constructor parameter rather than a property, so subscribers can
         * read only requestToken.
         */
        class CompletedShare(val requestToken: String, sharedWith: String) : Event() {

        }

        class CancelledShare(val requestToken: String) : Event() {

        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Below the platform level checked here, nothing is tracked or posted.
        if (!PlatformUtils.hasLollipopMr1()) {
            return
        }
        // The `!!` throws if the broadcast carries no chosen component.
        val clickedComponent = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)!!
        val extras = Extras.fromIntent(intent)

        // Try to get a sane name for the client. Default to the raw component data
        var sharedWith = clickedComponent.className
        var key: String? = null
        // The first key contained in the class name wins, in the map's insertion order. For
        // example, "com.facebook.messenger.X" matches "com.facebook.messenger" before
        // "com.facebook" and becomes "Facebook Messenger".
        for (possibleKey in simpleNamesMap.keys) {
            if (sharedWith.contains(possibleKey)) {
                key = possibleKey
                break
            }
        }
        if (key != null) {
            val simpleName = simpleNamesMap[key]
            if (simpleName != null) {
                sharedWith = simpleName
            }
        }

        Analytics.builder()
                .sharedItem()
                .completed(true)
                .item(extras.shareItem)
                .sharedWith(sharedWith)
                .customProperties(extras.customProperties as Map<String, Any>)
                .trackEvent()

        EventProvider.BUS.post(Event.CompletedShare(extras.requestToken, sharedWith))
    }

    /**
     * Share context that must survive the trip through the share intent and come back to
     * onReceive. A custom property keeps its key and its Serializable value.
     */
    class Extras(
            val shareItem: String,
            val requestToken: String,
            val customProperties: HashMap<String, Serializable>
    ) : Parcelable {


        /**
         * Prefixes each custom key, so "source" is stored as "custom_property_source". fromIntent
         * strips that prefix again.
         */
        fun toIntent(intent: Intent) {
            intent.putExtra("share_item", shareItem)
            intent.putExtra("request_token", requestToken)
            for ((key, value) in customProperties) {
                intent.putExtra("custom_property_$key", value)
            }
        }

        /**
         * The write order is shareItem, requestToken, count, then key/value pairs. CREATOR must
         * read in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(shareItem)
            writeString(requestToken)
            writeInt(customProperties.size)
            for ((key, value) in customProperties) {
                writeString(key)
                writeSerializable(value)
            }
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?) =
                this === other || (other is Extras
                        && shareItem == other.shareItem
                        && requestToken == other.requestToken
                        && customProperties == other.customProperties)

        /**
         * Combines the same three fields that equals compares, so equal Extras hash alike.
         */
        override fun hashCode() = (shareItem.hashCode() * 31 +
                requestToken.hashCode()) * 31 +
                customProperties.hashCode()

        override fun toString() = "Extras(shareItem=$shareItem, requestToken=$requestToken, customProperties=$customProperties)"

        companion object {

            /**
             * Both share_item and request_token must be present, or the `!!` throws. With no
             * extras bundle, customProperties stays empty.
             */
            fun fromIntent(intent: Intent) =
                    Extras(
                            shareItem = intent.getStringExtra("share_item")!!,
                            requestToken = intent.getStringExtra("request_token")!!,
                            customProperties = hashMapOf<String, Serializable>()
                                    .apply {
                                        intent.extras?.let {
                                            it.keySet()
                                                    .filter { it.startsWith("custom_property_") }
                                                    .map { it.substring("custom_property_".length) }
                                                    .forEach {
                                                        put(it, intent.getSerializableExtra("custom_property_$it")!!)
                                                    }
                                        }
                                    }
                    )

            /**
             * Reads the count, then that many key/value pairs, mirroring writeToParcel. A count of
             * 0 gives an empty map.
             */
            @JvmField val CREATOR: Parcelable.Creator<Extras> = object : Parcelable.Creator<Extras> {
                override fun createFromParcel(source: Parcel): Extras = source.run {
                    val shareItem = readString()!!
                    val requestToken = readString()!!
                    val count = readInt()
                    val customProperties = HashMap<String, Serializable>(count).apply {
                        repeat(count) {
                            put(
                                    readString()!!,
                                    readSerializable()!!
                            )
                        }
                    }
                    return@run Extras(shareItem, requestToken, customProperties)
                }

                override fun newArray(size: Int) = arrayOfNulls<Extras>(size)
            }
        }
    }
}
