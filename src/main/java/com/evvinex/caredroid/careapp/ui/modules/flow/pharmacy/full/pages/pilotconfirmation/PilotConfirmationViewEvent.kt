/*
 * Sealed event root with no subtypes, so this page sends no events.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

import com.talmetec.amalia.core.ViewEvent

sealed class PilotConfirmationViewEvent : ViewEvent
