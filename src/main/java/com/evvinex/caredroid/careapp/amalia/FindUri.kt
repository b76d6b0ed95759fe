package com.evvinex.caredroid.careapp.amalia

import android.net.Uri
import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

/**
 * The module uri the fragment was set up with (see [BaseFragment.setupInstance]), or [Uri.EMPTY]
 * when it has none.
 */
fun Fragment.findUri(): Uri =
    arguments?.getParcelable<Uri>(BaseFragment.KEY_FRAGMENT_URI_ARG) ?: Uri.EMPTY
