package com.evvinex.caredroid.ktx

import android.view.Menu
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu

/** Shows a popup menu anchored on the view; menuBuilder may adjust the inflated items. */
fun showPopupMenu(anchor: View, @MenuRes menuRes: Int, menuBuilder: ((Menu) -> Unit)? = null,
                  listener: PopupMenu.OnMenuItemClickListener? = null) {
    PopupMenu(anchor.context, anchor).apply {
        inflate(menuRes)
        menuBuilder?.invoke(menu)
        setOnMenuItemClickListener(listener)
        show()
    }
}
