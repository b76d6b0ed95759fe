package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

/**
 * Deletes the calendar event named by the URI (flagged deleted, then synced), and tells the
 * calendar screens through the CalendarController's DELETE_EVENT, which each
 * CalendarDeleteManagerFragment hands to onCalendarEventDeleted.
 */
public final class CalendarEventDeleteAction extends EntityDeleteAction {

    public CalendarEventDeleteAction(final Activity activity, final Uri uri, final ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        final long personId = ModuleUri.getPersonId(getUri());
        if (getContext() != null) {
            Content.get().getSyncableDao(CalendarEvent.class, true).notifyContentChanges();
            CalendarEventsQuery.getInstance().notifyChanges(getContext(), personId);
            // 25 is the calendar's content type (see Config.getContentType)
            UiUtils.sync(getContext(), personId, 25);
        }
        CalendarController.getInstance().sendEvent(CalendarController.DELETE_EVENT, null, null, getEntityId(), 0);
        Analytics.getInstance().trackModuleEvent("Item removed", "Calendar event");
    }
}
