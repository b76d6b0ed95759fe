/*
 * Common contract for reminders, implemented by CustomReminder: shared JSON key names, two
 * interval limits, and get and set access to time of day, start date and recurrence rule.
 */
package com.evvinex.caredroid.careapp.model.base;

public interface Reminder {
    int MAX_INTERVAL_WEEKLY = 12;
    int MAX_INTERVAL_DAILY = 84;

    String REMIND_AT = "remind_at";
    String STARTS_AT = "starts_at";
    String RRULE = "rrule";
    String CREATED_AT = "created_at";

    String getId();
    String getRemindAt();
    String getStartsAt();
    String getRRule();
    String getCreatedAt();
    String getExtra();

    void setRemindAt(String time);
    void setStartsAt(String date);
    void setRRule(String rrule);
}
