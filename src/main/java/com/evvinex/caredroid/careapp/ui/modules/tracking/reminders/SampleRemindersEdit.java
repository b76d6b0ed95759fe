package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

/**
 * The edit cache of a tracker's reminders: each reminder mapped to its edit state.
 */
public class SampleRemindersEdit extends BaseRemindersEdit<SampleReminder> {
}
