/*
 * A ToggleButton that keeps its own reference to the checked-change listener, so its checked state
 * can be changed without firing that listener.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.ToggleButton

class ToggleButtonExt: ToggleButton {

    /**
     * Mirrors the listener registered with the superclass, which offers no getter for it;
     * setCheckedSilently reattaches whatever this field holds, so assigning it directly changes
     * what gets reattached.
     */
    var onCheckChangeListener: CompoundButton.OnCheckedChangeListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        super.setOnCheckedChangeListener(listener)
        onCheckChangeListener = listener
    }

    // Changes the checked state without notifying the current listener
    fun setCheckedSilently(checked: Boolean) {
        val listener = onCheckChangeListener
        setOnCheckedChangeListener(null)
        isChecked = checked
        setOnCheckedChangeListener(listener)
    }
}
