/*
 * Carries the partner-specific resource IDs and offer label for the pharmacy transfer flow. It
 * passes the shared fields up to TransferPharmacyConfig and adds three done-screen fields of its
 * own. As a Parcelable, writeToParcel flattens all eight fields in a fixed order, and CREATOR
 * reads them back in that same order to rebuild an equal instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.R

/**
 * Transfer pharmacy module config for the partner offer
 */
data class HumanaTransfer(
        override val eligible : Boolean = true,
        override val title : Int = R.string.module_transfer_pharmacy_flow_form_title_humana,
        override val subHeading : Int = R.string.module_transfer_pharmacy_flow_form_subheading_humana,
        override val bannerImage : Int = R.drawable.flow_bottles_banner,
        override val offerName : String = "Partner lead - App",
        override val doneSubTitle : Int = R.string.module_transfer_pharmacy_done_subtitle_humana,
        override val doneCallBtn : Int = R.string.module_transfer_pharmacy_done_call_btn_humana,
        override val phoneNumber : Int = R.string.module_transfer_pharmacy_done_phone_number_uri_humana
) : TransferPharmacyConfig
(eligible, title, subHeading, bannerImage, offerName), Parcelable
{
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        // The boolean is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        dest.writeInt(if (eligible) 1 else 0)
        dest.writeInt(title)
        dest.writeInt(subHeading)
        dest.writeInt(bannerImage)
        dest.writeString(offerName)
        dest.writeInt(doneSubTitle)
        dest.writeInt(doneCallBtn)
        dest.writeInt(phoneNumber)
    }

    companion object
    {

        @JvmField val CREATOR: Parcelable.Creator<HumanaTransfer> = object : Parcelable.Creator<HumanaTransfer>
        {
            // Reads must follow the exact write order, because Parcel values carry no names;
            // swapping two readInt calls would silently exchange resource IDs, such as title and
            // subHeading.
            override fun createFromParcel(source: Parcel): HumanaTransfer
            {
                return HumanaTransfer(
                        eligible = source.readInt() != 0,
                        title = source.readInt(),
                        subHeading = source.readInt(),
                        bannerImage = source.readInt(),
                        offerName = source.readString(),
                        doneSubTitle = source.readInt(),
                        doneCallBtn = source.readInt(),
                        phoneNumber = source.readInt())
            }

            override fun newArray(size: Int): Array<HumanaTransfer?>
            {
                // The returned array holds only nulls, sized for the caller to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
