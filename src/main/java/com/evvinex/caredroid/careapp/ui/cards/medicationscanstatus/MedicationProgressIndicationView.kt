/*
 * Renders a MedicationProgressIndicationState in a FrameLayout that holds a header icon, header
 * and footer text, and a progress bar. Every constructor runs the init block, which inflates the
 * layout and caches its child views, the normal and alert text colours, and a tinted error
 * drawable. Callers pass a state to updateView, which dispatches to one apply method. Each apply
 * method sets the visibility, text, colours and bar colour it needs, so the view reflects the
 * latest state passed in.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

class MedicationProgressIndicationView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private val headerIcon: ImageView
    private val headerTxt: TextView
    private val footerTxt: TextView
    private val progressBar: MaterialProgressBar
    private val normalColor: Int
    private val errorColor: Int
    private val errorIcon: VectorDrawableCompat?

    init {
        // Inflation must come before the findViewById calls below, or they would find no children.
        context.inflate(R.layout.view_medication_progress_indication, this, true)

        headerIcon = findViewById(R.id.include_medication_progress_indication_header_icon)
        headerTxt = findViewById(R.id.include_medication_progress_indication_header_txt)
        footerTxt = findViewById(R.id.include_medication_progress_indication_footer_txt)
        progressBar = findViewById(R.id.include_medication_progress_indication_bar)

        normalColor = context.getCompatColor(R.color.cz_text)
        errorColor = context.getCompatColor(R.color.cz_alert)
        // Built once and nullable; each Error render sets it as the header icon's background.
        errorIcon = context.createVectorTintedDrawable(R.drawable.icon_error, R.color.cz_alert)
    }

    /**
     * Any ViewState that is not one of the four medication states falls to the else branch and
     * leaves the view unchanged.
     */
    fun updateView(state: ViewState) = when (state) {
        is MedicationProgressIndicationState.Uploading -> applyUploadingView(state)
        is MedicationProgressIndicationState.Processing -> applyProcessingView(state)
        is MedicationProgressIndicationState.Complete -> applyCompleteView(state)
        is MedicationProgressIndicationState.Error -> applyErrorView(state)
        else -> Unit
    }

    /**
     * Uploading and Processing render identically: the header icon and footer are hidden, the
     * header uses the normal colour, and the bar gets the primary colour with true as the second
     * argument. Only the header text differs by state.
     */
    private fun applyUploadingView(state: MedicationProgressIndicationState.Uploading) = with (state) {
        headerIcon.hide()
        headerTxt.setTextColor(normalColor)
        headerTxt.text = state.headerText
        footerTxt.hide()
        progressBar.updateProgressDrawable(context.getCompatColor(R.color.colorPrimary), true)
    }

    private fun applyProcessingView(state: MedicationProgressIndicationState.Processing) = with (state) {
        headerIcon.hide()
        headerTxt.setTextColor(normalColor)
        headerTxt.text = state.headerText
        footerTxt.hide()
        progressBar.updateProgressDrawable(context.getCompatColor(R.color.colorPrimary), true)
    }

    /**
     * Complete differs from the in-progress states only in the green bar colour and the false
     * second argument.
     */
    private fun applyCompleteView(state: MedicationProgressIndicationState.Complete) = with (state) {
        headerIcon.hide()
        headerTxt.setTextColor(normalColor)
        headerTxt.text = state.headerText
        footerTxt.hide()
        progressBar.updateProgressDrawable(context.getCompatColor(R.color.cz_green_500), false)
    }

    private fun applyErrorView(state: MedicationProgressIndicationState.Error) = with (state) {
        headerIcon.show()
        // The qualifier is needed because with(state) puts the Error's own errorIcon Int in scope;
        // this picks the view's tinted drawable instead.
        headerIcon.background = this@MedicationProgressIndicationView.errorIcon
        headerTxt.setTextColor(errorColor)
        footerTxt.setTextColor(errorColor)
        headerTxt.text = state.headerText
        footerTxt.text = state.footerText
        // Header and footer are shown explicitly because earlier states hide the footer.
        headerTxt.show()
        footerTxt.show()
        progressBar.updateProgressDrawable(context.getCompatColor(R.color.cz_alert), false)
    }

}
