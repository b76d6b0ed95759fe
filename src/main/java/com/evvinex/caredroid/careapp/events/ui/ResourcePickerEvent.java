/*
 * Reports the state of a resource pick: in progress with a percentage, processed with the
 * resulting Resource, failed, or cancelled. Each event keeps the ResourcePicker.Builder that
 * started the pick. The builder supplies the resource type for error messages and the target tag
 * that matchTarget compares, so a subscriber can handle only the picks it started.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.squareup.otto.Produce;

/**
 * <p>Event that indicates the resource picker completed the pick and is processing the result</p>
 *
 */
public class ResourcePickerEvent {

    public final boolean mProcessed;
    public final boolean mCancelled;
    public final boolean mFailed;
    /**
     * Progress percentage: 100 for processed, the caller's value for processing, and 0 for failed
     * and cancel.
     */
    public final int mProcessing;
    /**
     * Not final. getErrorMessage (when failed) and getType call methods on it, so they need a
     * non-null builder; matchTarget accepts null.
     */
    public ResourcePicker.Builder mBuilder;
    /**
     * Set only by processed; null in every other event.
     */
    public Resource mResult;

    @Produce
    public static ResourcePickerEvent processed(ResourcePicker.Builder builder, Resource file) {
        return new ResourcePickerEvent(builder, file, true, false, false, 100);
    }

    @Produce
    public static ResourcePickerEvent processing(ResourcePicker.Builder builder, int progress) {
        return new ResourcePickerEvent(builder, null, false, false, false, progress);
    }

    @Produce
    public static ResourcePickerEvent failed(ResourcePicker.Builder builder) {
        return new ResourcePickerEvent(builder, null, false, false, true, 0);
    }

    @Produce
    public static ResourcePickerEvent cancel(ResourcePicker.Builder builder) {
        return new ResourcePickerEvent(builder, null, false, true, false, 0);
    }

    /* HELPERS */

    public boolean isProcessing() {
        // True when progress lies within 0–100 and the pick is not processed. For example,
        // processing(b, 40) gives true, processed(...) gives false even though its progress is
        // 100, and processing(b, 150) gives false.
        return (mProcessing >= 0 && mProcessing <= 100) && !mProcessed;
    }

    /**
     * When mFailed is set, returns the localized error for IMAGE, VIDEO or CONTACT picks. Any
     * other type, or an event that has not failed, yields an empty string.
     */
    public String getErrorMessage(Context context) {

        if (mFailed) {
            switch (mBuilder.getType()) {

                case IMAGE:
                    return context.getString(R.string.pickup_picture_error);

                case VIDEO:
                    return context.getString(R.string.pickup_video_error);

                case CONTACT:
                    return context.getString(R.string.pickup_contact_error);
            }
        }

        return "";
    }

    public boolean matchTarget(String target) {
        // A null builder counts as a null tag, so matchTarget(null) is true for such events and
        // any non-null target gives false.
        return TextUtils.equals(mBuilder != null ? mBuilder.getTargetTag() : null, target);
    }

    public ResourcePickerEvent(ResourcePicker.Builder builder, Resource result, boolean processed, boolean cancelled, boolean failed, int progress) {
        this.mBuilder = builder;
        this.mResult = result;
        this.mProcessed = processed;
        this.mCancelled = cancelled;
        this.mFailed = failed;
        this.mProcessing = progress;
    }

    public Resource.Type getType() {
        return mBuilder.getType();
    }
}
