/*
 * Lists past shipments by reusing the base shipments list and choosing only the PAST list type;
 * newInstance passes the URI to BaseFragment.setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.net.Uri

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class PastShipmentsListFragment : BaseShipmentsListFragment() {

    override val shipmentListType: BaseShipmentsListFragment.ShipmentsListType
        get() = BaseShipmentsListFragment.ShipmentsListType.PAST

    companion object {

        val TAG = PastShipmentsListFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): PastShipmentsListFragment {
            return BaseFragment.setupInstance(PastShipmentsListFragment(), uri)
        }
    }
}
