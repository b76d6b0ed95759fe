/*
 * Holds how an activity transition should animate: either an enter/exit pair of animation
 * resources or a single clip-reveal resource with clipReveal set, and carries that across Parcel
 * boundaries. The companion factories build the three usual shapes, leaving unused ids at 0.
 * Creator rebuilds an instance by reading four ints in exactly the order writeToParcel writes
 * them, so the two methods must change together.
 */
package com.evvinex.caredroid.careapp.ui.modules

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AnimRes
import com.evvinex.caredroid.careapp.R

data class ActivityAnimationOptions(@AnimRes val enterAnimResId: Int = 0,
                                    @AnimRes val exitAnimResId: Int = 0,
                                    @AnimRes val clipRevealResId: Int = 0,
                                    val clipReveal: Boolean = false) : Parcelable {

    companion object {
        @JvmStatic
        fun create(@AnimRes enterAnimResId: Int,
                   @AnimRes exitAnimResId: Int): ActivityAnimationOptions {
            return ActivityAnimationOptions(enterAnimResId = enterAnimResId,
                                            exitAnimResId = exitAnimResId)
        }

        @JvmStatic
        fun createClipReveal(@AnimRes clipRevealResId: Int): ActivityAnimationOptions {
            return ActivityAnimationOptions(clipRevealResId = clipRevealResId,
                                            clipReveal = true)
        }

        @JvmStatic
        fun createDefaultAnim(): ActivityAnimationOptions {
            return ActivityAnimationOptions(enterAnimResId = R.anim.slide_from_right,
                                            exitAnimResId = R.anim.slide_to_right)
        }

        /**
         * Exposed as a static field, which is where the Parcelable mechanism looks for the
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityAnimationOptions> = Creator()
    }

    class Creator : Parcelable.Creator<ActivityAnimationOptions> {
        override fun createFromParcel(parcel: Parcel): ActivityAnimationOptions {
            // Positional reads: enter, exit, clip reveal, then the flag. Any nonzero flag value
            // comes back as true.
            return ActivityAnimationOptions(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ActivityAnimationOptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(enterAnimResId)
        parcel.writeInt(exitAnimResId)
        parcel.writeInt(clipRevealResId)
        // The Boolean travels as an int, 1 or 0, to match the != 0 test in createFromParcel.
        parcel.writeInt(if (clipReveal) 1 else 0)
    }

    override fun describeContents() = 0
}
