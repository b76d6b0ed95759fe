package com.evvinex.caredroid.careapp.events.sync;

/**
 * Bus event telling the user something about a sync, e.g. that a change was discarded because
 * the server no longer holds the record.
 */
public class NoticeSyncEvent {

    public final String mMessage;

    public NoticeSyncEvent(String message) {
        mMessage = message;
    }

    public static NoticeSyncEvent prepare(String message) {
        return new NoticeSyncEvent(message);
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "NoticeSyncEvent{mMessage=" + mMessage + '}';
    }
}
