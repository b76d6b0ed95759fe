/*
 * Immutable holder pairing the confirmation text with a banner drawable resource id.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

class PilotConfirmationPageDetails(
    val description: String,
    val bannerImageId: Int
)
