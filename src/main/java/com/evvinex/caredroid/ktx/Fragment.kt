/*
 * Extension helpers let fragments show toasts and snackbars, toggle window touch handling, and
 * build dialer and share intents. The message helpers take either a String or a string resource
 * id, and prefer the String when both are given. They do nothing when the fragment has no activity
 * or neither input is supplied. The offline helper checks NetworkController's offline flag before
 * delegating to snackbar. snackbarProvider defers building the snackbar until first use, so the
 * view exists by then.
 */
package com.evvinex.caredroid.ktx

import android.net.Uri
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.google.android.material.snackbar.Snackbar

@PublishedApi internal fun Fragment.activityOrThrow() =
    activity ?: throw IllegalStateException("Did you mean to call this before the fragment was attached to an activity?")

internal fun Fragment.contextOrThrow() =
    context ?: throw IllegalStateException("Did you mean to call this before fragment was added?")

internal fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
    fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
}

/**
 * Reads the phone number from a string resource and wraps the dialer intent in a module action URI
 * passed through forPerson with this fragment's uri; the builder result is asserted non-null.
 */
internal fun BaseFragment.createDialerUri(@StringRes phoneNumberRes: Int): Uri =
    ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(Uri.parse(getString(phoneNumberRes))))
        .forPerson(uri)
        .build()!!

internal fun Fragment.longToast(message: String? = null, @StringRes resId: Int = 0) {
    activity?.let { activity ->
        when {
            message != null ->
                CareDroidToast.showText(activity, message, CareDroidToast.Style.ALERT)
            // resId 0 means no resource was given, since 0 is never a valid resource id.
            resId != 0 -> {
                val toastText = getString(resId)
                CareDroidToast.showText(activity, toastText, CareDroidToast.Style.ALERT)
            }
        }
    }
}

/**
 * Same selection as longToast, but with the INFO style instead of ALERT.
 */
internal fun Fragment.toast(message: String? = null, @StringRes resId: Int = 0) {
    activity?.let { activity ->
        when {
            message != null ->
                CareDroidToast.showText(activity, message, CareDroidToast.Style.INFO)
            resId != 0 -> {
                val toastText = getString(resId)
                CareDroidToast.showText(activity, toastText, CareDroidToast.Style.INFO)
            }
        }
    }
}

internal fun Fragment.toggleViewTouchable(isTouchable: Boolean) {
    // FLAG_NOT_TOUCHABLE stops the whole window from receiving touches; this throws when called
    // while detached.
    activityOrThrow().window.run {
        when {
            isTouchable -> clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            !isTouchable -> addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }
}

/**
 * The activity check alone does not guarantee a view, so view!! throws when the activity is
 * attached but the fragment view does not exist.
 */
internal fun Fragment.snackbar(message: String? = null, @StringRes resId: Int = 0) {
    activity?.let {
        when {
            message != null ->
                Snackbar.make(view!!, message, Snackbar.LENGTH_SHORT).show()
            resId != 0 -> {
                val snackbarText = getString(resId)
                Snackbar.make(view!!, snackbarText, Snackbar.LENGTH_SHORT).show()
            }
        }
    }
}

internal fun Fragment.snackbarCheckInternet() =
    snackbar(resId = R.string.error_check_internet)

/**
 * Arguments are passed to snackbar by position in its message-then-resId order;
 * snackbarWhenOffline() while offline shows the check-internet text, and while online it does
 * nothing.
 */
internal fun Fragment.snackbarWhenOffline(@StringRes resId: Int = 0, message: String? = null) =
    NetworkController.getInstance().run {
        if (isOffline) {
            when {
                resId != 0 || message != null ->
                    snackbar(message, resId)
                else -> snackbarCheckInternet()
            }
        }
    }

internal fun Fragment.snackbarSomethingWentWrong() =
    snackbar(resId = R.string.error_something_went_wrong)

internal fun Fragment.sharePdf(filePath: String, dialogTitle: String, subject: String, body: String) {
    shareDocument(filePath, "application/pdf", dialogTitle, subject, body)
}

internal fun Fragment.shareDocument(filePath: String, mimeType: String, dialogTitle: String, subject: String,
                                    body: String) {
    // requireContext throws when detached, and a null share URI fails the non-null assertion
    // before any intent is built.
    val shareUri: Uri = PlatformUtils.getShareUri(requireContext(), filePath)!!
    val intent = createShareDocumentIntent(mimeType, shareUri, dialogTitle, subject, body)
    startActivity(intent)
}

/**
 * The lazy block runs on first read of the delegate, so it must be read after the view is created;
 * the Snackbar is then cached and reused.
 */
internal fun Fragment.snackbarProvider(@StringRes resId: Int) = lazy {
    view!!.attachSnackbar(resId)
}
