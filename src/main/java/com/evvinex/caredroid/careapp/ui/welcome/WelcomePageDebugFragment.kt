/*
 * Welcome-page debug dialog. It shows address details received as PlaceDetailsEvent on the Otto
 * bus, can throw test crashes at once or after a delay, stores a smart lock hint flag in
 * DebugPrefs, and passes a referral simulator request to a host Callback. Bus registration follows
 * onStart/onStop, so events arrive only while the fragment is started. onViewCreated fills the
 * toggle and the one-item experiment selector. Picking an item shows a Snackbar and posts
 * restartApp to the main-thread handler. close() removes the fragment synchronously, allowing
 * state loss only when the host BaseActivity reports it is paused.
 */
package com.evvinex.caredroid.careapp.ui.welcome

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentTransaction
import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.InstallReferrerController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment
import com.evvinex.caredroid.careapp.ui.debug.EndpointSelectorView
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.squareup.otto.Subscribe
import java.util.Arrays

class WelcomePageDebugFragment : BaseDialogFragment() {

    companion object {
        @JvmField
        val TAG = WelcomePageDebugFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): WelcomePageDebugFragment {
            return WelcomePageDebugFragment()
        }
    }

    @BindView(R.id.welcome_page_debug_address_result)
    lateinit var mWelcomePageDebugAddressResult: TextInputEditText

    @BindView(R.id.welcome_page_debug_place_id)
    lateinit var mWelcomePageDebugPlaceId: TextInputEditText

    @BindView(R.id.welcome_page_debug_signup_experiment_selector)
    lateinit var mSignupExperimentSelector: CZTextInputLayoutSpinner

    @BindView(R.id.welcome_page_debug_smart_lock_toggle)
    lateinit var mSmartLockToggle: CheckBox

    @BindView(R.id.welcome_page_debug_endpoint_selector)
    lateinit var mEndpointSelectorView: EndpointSelectorView

    /**
     * Starts as the no-op Fallback, so handleReferralSimulatorButton can call it without a null
     * check even if no host ever sets one.
     */
    @JvmField
    var mCallback: Callback = Fallback

    /**
     * Bound to the main looper, so the delayed crash and the delayed restartApp run on the UI
     * thread.
     */
    @JvmField
    val mHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.fragment_welcome_page_debug

    fun restartApp() {
    }

    override fun onStart() {
        super.onStart()
        // Registration and unregistration are paired in onStart/onStop, so the subscriber is never
        // left registered twice or after the fragment stops.
        EventProvider.BUS.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventProvider.BUS.unregister(this)
    }

    //region listeners

    @OnClick fun onCancelClicked() {
        close()
    }

    @OnClick fun onRestartAppClicked() {
        restartApp()
    }

    //endregion

    @OnClick fun handleCloseButton() {
        close()
    }

    @OnClick fun handleGoogleSignOut() {
    }

    @OnClick fun handleGoogleRevokeAccess() {
    }

    @OnClick fun onRevokeSmartLockCredentials() {
    }

    @OnClick fun onDeleteAppDataClicked() {
    }

    @OnClick fun onQueryPlaceIdClicked() {
    }

    @Subscribe
    fun onAddressDetailsRetrieved(event: PlaceDetailsEvent) {
        // If the event or its result is null, the text field is left unchanged.
        if (event.mResult?.result != null) {
            val addressComponents = event.mResult.result.addressComponents
            val builder = StringBuilder()

            // Produces five labelled lines, for example "City Long: <city>", with no trailing
            // newline after the postal code.
            builder.append("Address Line 1: " + addressComponents.addressLine1 + "\n")
            builder.append("City Long: " + addressComponents.city + "\n")
            builder.append("State Long: " + addressComponents.state + "\n")
            builder.append("State Short: " + addressComponents.stateAbbreviated + "\n")
            builder.append("Postal Code: " + addressComponents.postalCode)
            mWelcomePageDebugAddressResult.setText(builder.toString())
        }
    }

    @OnClick fun onRequestRuntimeException() {
        CareDroidToast.showText(context, "RuntimeException", CareDroidToast.Style.INFO, 0)
        throw RuntimeException("Fake RuntimeException with really long explanation that should have important details as to the real cause of this horrible crash.")
    }

    @OnClick fun onRequestRuntimeExceptionDelayed() {

        CareDroidToast.showText(context, "Delayed RuntimeException", CareDroidToast.Style.INFO, 0)

        // The throw happens 5000 ms later inside the handler callback, away from the click stack,
        // so the crash comes from a main-loop message.
        mHandler.postDelayed({
            throw RuntimeException("Fake RuntimeException that was delayed.")
        }, 5000)
    }

    @OnClick fun onRequestIncompatibleClassChangeErrorCrash() {
        CareDroidToast.showText(context, "IncompatibleClassChangeError", CareDroidToast.Style.INFO, 0)
        throw IncompatibleClassChangeError("Fake IncompatibleClassChangeError")
    }

    @OnClick fun onGetInstallReferrer() {
        val context = requireContext()

        InstallReferrerController.acquireInstallReferrer()
    }

    fun onExperimentSelected() {
        mSignupExperimentSelector.selectedDataItem

        restartAppAndNotify("... wait for your experiment :)", 3000)
    }

    fun restartAppAndNotify(message: String, duration: Int) {
        // The !! throws if this runs after the fragment's view is gone.
        Snackbar.make(view!!, message, Snackbar.LENGTH_SHORT).show()
        // Waits the given number of milliseconds; onExperimentSelected passes 3000, so restartApp
        // runs three seconds after the Snackbar appears.
        mHandler.postDelayed({ restartApp() }, duration.toLong())
    }

    @OnCheckedChanged
    fun onToggleSmartLock(isChecked: Boolean) {
        // Uses the same "SMART_LOCK_HINT" key that onViewCreated reads. apply() writes in the
        // background.
        DebugPrefs.get().editor.putBoolean("SMART_LOCK_HINT", isChecked).apply()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val container = RelativeLayout(requireActivity())
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return Dialog(requireActivity()).apply {
            // requestWindowFeature must come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(container)
            // Stretches the dialog window to full width and height, because a default dialog
            // window wraps its content.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSmartLockToggle.isChecked = DebugPrefs.get().getBoolean("SMART_LOCK_HINT")

        val experiments = Arrays.asList("smart_lock_hint_2")

        mSignupExperimentSelector.setDataItems(experiments)

        // getUiItem turns the raw experiment key into the text the selector shows, and that text
        // is preselected.
        val def = mSignupExperimentSelector.getUiItem("smart_lock_hint_2")

        mSignupExperimentSelector.setText(def)

        // Selecting any item, including the one already shown, calls onExperimentSelected.
        mSignupExperimentSelector.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> onExperimentSelected() }
    }

    fun setCallback(callback: Callback?) {
        // Passing null brings back the no-op Fallback instead of storing null.
        mCallback = callback ?: Fallback
    }

    @OnClick fun handleReferralSimulatorButton() {
        // The host is notified before the dialog is removed.
        mCallback.onWelcomePageDebugReferralSimulatorAsked()
        close()
    }

    private fun close() {
        // The cast throws if the host is not a BaseActivity.
        val activity = activity as BaseActivity
        val fm = requireActivity().supportFragmentManager

        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.remove(this@WelcomePageDebugFragment)
        // commitNow throws IllegalStateException after the activity has saved its state. While
        // paused, the removal is therefore committed with state loss allowed, and it still runs
        // synchronously.
        if (activity.isPaused) {
            fragmentTransaction.commitNowAllowingStateLoss()
        } else {
            fragmentTransaction.commitNow()
        }
    }

    /**
     * Implemented by the host to hear when the referral simulator button is pressed.
     */
    interface Callback {
        fun onWelcomePageDebugReferralSimulatorAsked()
    }

    /**
     * Default Callback used when no host callback is set.
     */
    object Fallback : Callback {
        override fun onWelcomePageDebugReferralSimulatorAsked() {
            // no-op
        }

    }

}
