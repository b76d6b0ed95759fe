/*
 * Adds nothing to CustomReminder; it gives the track-meds alert plugin its own reminder type.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders;

import com.evvinex.caredroid.careapp.model.base.CustomReminder;

public class TrackMedsReminder extends CustomReminder {
}
