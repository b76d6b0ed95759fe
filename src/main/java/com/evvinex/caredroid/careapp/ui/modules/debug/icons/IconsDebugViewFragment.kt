/*
 * Builds a debug screen that lists icons by reading the fields of the generated R.drawable class
 * through reflection and adding one inflated row per matching resource to a LinearLayout.
 * newInstance passes the Uri to BaseFragment.setupInstance, and onViewCreated fills the list once
 * each time the view is created. A failure on one resource is printed and skipped, so the other
 * rows still appear.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.icons

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.createVectorDrawable

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

class IconsDebugViewFragment : BaseFragment() {

    companion object {

        val TAG = getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): IconsDebugViewFragment {
            val fragment = IconsDebugViewFragment()
            return BaseFragment.setupInstance(fragment, uri)
        }
    }

    override fun getLayoutId() = R.layout.fragment_module_icons_debug

    /**
     * Resolved lazily on first access, so the parent fragment must implement ModuleCallback by
     * then, or the cast throws.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val iconsList = view.findViewById<LinearLayout>(R.id.module_icons_debug_list)
        val inflater = CareDroidTheme.from(context)
        // Every drawable resource whose name starts with "icon_" gets a row with its preview and name
        val drawables = R.drawable::class.java.fields
        drawables.forEach {
            try {
                val drawableName = it.name
                if (drawableName.startsWith("icon_")) {
                    // The R fields are static ints, so getInt takes a null receiver and returns
                    // the resource id.
                    val drawable = requireContext().createVectorDrawable(it.getInt(null))
                    val listItemView = inflater.inflate(R.layout.list_item_debug_icon, null)
                    listItemView.findViewById<ImageView>(R.id.list_item_debug_icon_image).setImageDrawable(drawable)
                    listItemView.findViewById<TextView>(R.id.list_item_debug_icon_name).setText(drawableName)
                    iconsList.addView(listItemView)
                }
            } catch (e: Exception) {
                // Only the current field is abandoned, and the loop goes on to the next one.
                e.printStackTrace()
            }
        }
    }

}
