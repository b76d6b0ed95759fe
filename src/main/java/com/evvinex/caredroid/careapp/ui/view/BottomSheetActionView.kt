/*
 * A row for a bottom sheet action. Each constructor inflates the same layout into this
 * LinearLayout, caches its text, icon and checkmark children, and gives the row the theme's
 * selectable background and equal padding on all sides. The setters then change only those cached
 * children. So the layout must contain the three ids used here.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.careapp.R

class BottomSheetActionView : LinearLayout {

	/**
	 * These are vals with no primary constructor, so every secondary constructor below has to
	 * assign all three.
	 */
	private val textView: TextView
	private val imageView : ImageView
	private val checkmark : ImageView

	constructor(context: Context) : super(context) {

		// The layout is inflated into this view so that the findViewById calls below search its
		// own children.
		context.inflate(R.layout.view_bottom_sheet_action, this, true)

		textView = findViewById(R.id.bottom_sheet_text)
		imageView = findViewById(R.id.bottom_sheet_icon)
		checkmark = findViewById(R.id.bottom_sheet_checkmark)

		// This resolves the theme attribute with references followed, so resourceId holds the
		// drawable used for press feedback.
		val outValue = TypedValue()
		context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

		setBackgroundResource(outValue.resourceId)

		setPadding((16).px, (16).px, (16).px, (16).px)
	}

	/**
	 * This does the same setup as the one-argument constructor, repeated because each constructor
	 * must assign the val fields itself.
	 */
	constructor(
		context: Context,
		attrs: AttributeSet?
	) : super(context, attrs) {

		context.inflate(R.layout.view_bottom_sheet_action, this, true)

		textView = findViewById(R.id.bottom_sheet_text)
		imageView = findViewById(R.id.bottom_sheet_icon)
		checkmark = findViewById(R.id.bottom_sheet_checkmark)

		val outValue = TypedValue()
		context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

		setBackgroundResource(outValue.resourceId)

		setPadding((16).px, (16).px, (16).px, (16).px)
	}

	/**
	 * This does the same setup again for callers that pass a default style attribute.
	 */
	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {

		context.inflate(R.layout.view_bottom_sheet_action, this, true)

		textView = findViewById(R.id.bottom_sheet_text)
		imageView = findViewById(R.id.bottom_sheet_icon)
		checkmark = findViewById(R.id.bottom_sheet_checkmark)

		val outValue = TypedValue()
		context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

		setBackgroundResource(outValue.resourceId)

		setPadding((16).px, (16).px, (16).px, (16).px)
	}

	/**
	 * AppCompatResources loads the drawable, which also covers vector drawables on older platform
	 * versions.
	 */
	fun setIcon(@DrawableRes resId: Int) {
		imageView.setImageDrawable(AppCompatResources.getDrawable(context, resId))
	}

	fun setText(@StringRes resId: Int) {
		this.textView.setText(resId)
	}

	fun showCheckmark(visible: Boolean) {
		this.checkmark.applyVisibility(visible)
	}

	/**
	 * This overload takes runtime text, where the other setText takes a string resource id.
	 */
	fun setText(text: CharSequence) {
		this.textView.text = text
	}
}
