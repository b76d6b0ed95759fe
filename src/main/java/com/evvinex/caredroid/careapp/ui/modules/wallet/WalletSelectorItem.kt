/*
 * Holds one selector entry, a card label and an icon resource id, and implements Parcelable by
 * hand so the entry can be written to and rebuilt from a Parcel.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet

import android.os.Parcel
import android.os.Parcelable

/**
 * WalletSelectorItem is a data class for a selector entry: a card label and its icon
 */
data class WalletSelectorItem(val cardLabel: String, val iconRes: Int) : Parcelable {
  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<WalletSelectorItem> = WalletSelectorItem.Creator()
  }

  class Creator : Parcelable.Creator<WalletSelectorItem> {
    override fun createFromParcel(`in`: Parcel) = WalletSelectorItem(`in`.readString(), `in`.readInt())
    override fun newArray(size: Int): Array<WalletSelectorItem?> = arrayOfNulls(size)
  }

  /**
   * The write order here must match the reads in Creator.createFromParcel: the label string first,
   * then the icon id.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(cardLabel)
    parcel.writeInt(iconRes)
  }

  override fun describeContents(): Int = 0
}
