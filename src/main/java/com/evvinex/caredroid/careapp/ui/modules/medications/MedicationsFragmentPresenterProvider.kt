/*
 * Gives any Fragment four extension functions that return presenters for the medications screen;
 * each passes a constructor lambda to presenterProviderExt and reads the result's value straight
 * away, so callers get the presenter itself.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.order.promo.OrderRefillPromoPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.pharmacysupport.PharmacySupportPresenter

/**
 * Receives the same "Medication list" string as PharmacySupportPresenter below; edit both together
 * to keep them matching.
 */
internal fun Fragment.provideAdherenceProgressCardPresenter(): AdherenceProgressCardPresenter =
    presenterProviderExt { AdherenceProgressCardPresenter("Medication list") }.value

internal fun Fragment.provideMedicationScanStatusCardPresenter(): MedicationScanStatusCardPresenter =
    presenterProviderExt { MedicationScanStatusCardPresenter() }.value

/**
 * Built with no arguments.
 */
internal fun Fragment.provideOrderRefillPromoPresenter(): OrderRefillPromoPresenter =
    presenterProviderExt { OrderRefillPromoPresenter() }.value

/**
 * Takes the same "Medication list" string as the adherence card above.
 */
internal fun Fragment.providePharmacySupportPresenter(): PharmacySupportPresenter =
    presenterProviderExt { PharmacySupportPresenter("Medication list") }.value
