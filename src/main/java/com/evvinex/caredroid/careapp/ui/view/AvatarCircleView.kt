package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.CareDroidPicasso.AvatarCircleTransform

/**
 * Every constructor installs the circle transform, so avatars drawn through this view come out
 * round whichever constructor the inflater picks.
 */
open class AvatarCircleView : AvatarView {

	/**
	 * Default constructor, same as other views
	 *
	 * @param context The used context
	 */
	constructor(context: Context) : super(context) {
		// The layout editor preview skips the transform and keeps the parent's default.
		if (!isInEditMode) {
			mTransformation = AvatarCircleTransform()
		}
	}

	/**
	 * Default constructor, same as other views
	 *
	 * @param context The used context
	 * @param attrs The attributes set for the avatar view
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		if (!isInEditMode) {
			mTransformation = AvatarCircleTransform()
		}
	}

	/**
	 * Default constructor, same as other views
	 *
	 * @param context The used context
	 * @param attrs The attributes set for the avatar view
	 * @param defStyle The style to apply
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		if (!isInEditMode) {
			mTransformation = AvatarCircleTransform()
		}
	}
}
