/*
 * Bottom sheet dialog that lists actions as rows and reports which one was tapped. newInstance
 * stores the actions as a parcelable list in the arguments under KEY_ACTIONS, and onViewCreated
 * reads them back and adds one BottomSheetActionView per action, in list order. The parent
 * fragment becomes the listener when it implements OnActionClickListener, replacing any listener
 * set on the property. The listener is nulled in onDestroyView. A tap dismisses the sheet first
 * and then passes the action to the listener.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.BottomSheetActionView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.parcel.Parcelize

/**
 * Argument key shared by newInstance when writing the action list and onViewCreated when reading
 * it.
 */
val KEY_ACTIONS = "actions"

class BottomSheetActionFragment : BottomSheetDialogFragment() {

    private lateinit var container: LinearLayout
    var onActionClickListener: OnActionClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return requireContext().inflate(R.layout.fragment_bottom_sheet_actions, parent, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onActionClickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = parentFragment
        if (parent is OnActionClickListener) {
            onActionClickListener = parent
        }
        container = view.findViewById(R.id.bottom_sheet_actions_container)
        // Missing arguments or a missing key give an empty list, which leaves the sheet with no
        // rows.
        val actions = arguments?.getParcelableArrayList<BottomSheetAction>(KEY_ACTIONS) ?: emptyList()
        for (action in actions) {
            val actionView = BottomSheetActionView(context!!)
            actionView.setOnClickListener {
                dismiss()
                onActionClickListener?.onActionClicked(action)
            }
            actionView.setText(action.text)
            actionView.setIcon(action.icon)
            actionView.showCheckmark(action.showCheckmark)
            container.addView(actionView)
        }
    }

    /**
     * Parcelable so the actions can be kept in the fragment arguments. actionId is not read here
     * and reaches the listener inside the tapped action.
     */
    @Parcelize
    data class BottomSheetAction(
        val actionId: Int,
        @StringRes val text: Int,
        @DrawableRes val icon: Int,
        val showCheckmark: Boolean = false
    ) : Parcelable

    interface OnActionClickListener {
        fun onActionClicked(action: BottomSheetAction)
    }

    companion object {

        @JvmStatic
        fun newInstance(actions: ArrayList<BottomSheetAction>): BottomSheetActionFragment {
            val fragment = BottomSheetActionFragment()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList(KEY_ACTIONS, actions)
            }
            return fragment
        }
    }
}
