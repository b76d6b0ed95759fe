/*
 * Inflates the error alert layout into the root view and wires its dismiss and call-to-action
 * controls to ErrorAlertClickListener. It redraws from RenderErrorAlert states: each render sets
 * which parts are visible, loads the icon, and stores the dismissible flag that back-press
 * handling reads.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.ErrorAlert
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.talmetec.amalia.core.ViewState

class ErrorAlertViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Holds the dismissible flag from the latest render; onBackButtonPressed reads it before
     * simulating a dismiss click.
     */
    var enableBackButton: Boolean
    val dismiss: ImageView
    private val image: ImageView
    private val header: TextView
    private val body: TextView
    private val cta: PillButton

    init {
        rootView.context.inflate(R.layout.module_excluded_user, rootView as ViewGroup, true)
        enableBackButton = true

        dismiss = findViewById<ImageView>(R.id.module_excluded_user_dismiss).apply {
            // Kind 0 must go with an ImageView target and kind 1 with a PillButton, matching the
            // casts in ErrorAlertClickListener.
            setOnClickListener(ErrorAlertClickListener(0, this, this@ErrorAlertViewDelegate))
        }
        image = findViewById(R.id.module_excluded_user_image)
        header = findViewById(R.id.module_excluded_user_header)
        body = findViewById(R.id.module_excluded_user_body)
        cta = findViewById<PillButton>(R.id.module_excluded_user_cta).apply {
            setOnClickListener(ErrorAlertClickListener(1, this, this@ErrorAlertViewDelegate))
        }
    }

    private fun refresh(alert: ErrorAlert, enableBackButton: Boolean) {
        this.enableBackButton = enableBackButton
        // The dismiss button is shown only when the alert is dismissible, so the button and the
        // back key follow the same flag.
        dismiss.applyVisibility(enableBackButton)
        header.applyVisibility(alert.header.isNotEmpty())
        body.applyVisibility(alert.body.isNotEmpty())
        cta.applyVisibility(alert.body.isNotEmpty())
        if (alert.iconUrl.isNotEmpty()) {
            image.applyVisibility(true)
            CareDroidPicasso.loadPicture(alert.iconUrl, image)
        } else {
            // The image is hidden when there is no icon.
            image.applyVisibility(false)
        }
        header.text = alert.header
        body.text = alert.body
        cta.text = alert.buttonLabel
    }

    /**
     * Back acts as dismiss only while a session is active and the alert is dismissible; returning
     * false otherwise leaves back handling to the caller.
     */
    override fun onBackButtonPressed(): Boolean {
        val sessionActive = SessionController.getInstance().isSessionActive()
        if (sessionActive && enableBackButton) {
            dismiss.callOnClick()
        }
        // With a session active, back is reported as handled even when the alert is not
        // dismissible and no click occurs.
        return sessionActive
    }

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)
        // Any other state goes only to the base delegate.
        if (state is ErrorAlertViewState.RenderErrorAlert) {
            refresh(state.errorAlert, state.dismissible)
        }
    }
}
