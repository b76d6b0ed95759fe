/*
 * Sealed event root with no subtypes; this page defines no view events.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie

import com.talmetec.amalia.core.ViewEvent

sealed class SorryCharlieViewEvent : ViewEvent
