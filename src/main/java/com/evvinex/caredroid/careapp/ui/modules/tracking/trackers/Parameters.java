package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;
import org.joda.time.Period;

/**
 * Graph display options passed between components as a Parcelable; field defaults are false, 0 and
 * null unless a builder sets them.
 */
public final class Parameters implements Parcelable {
    //
    // Parameters. We use a bean which knows how to create an instance suitable for our needs.
    //

    /**
     * Display the graph only
     */
    public boolean mGraphOnly;
    /**
     * Do not show values on X/Y axis
     */
    public boolean mGraphHideXYAxisValues;
    /**
     * Do not show axis lines
     */
    public boolean mGraphHideAxisLines;
    /**
     * Display a best fit line on the graph
     */
    public boolean mGraphBestFit;
    /**
     * Display the values of the measurements
     */
    public boolean mGraphShowValues;
    /**
     * Touch disallowed
     */
    public boolean mGraphDisallowTouch;
    /**
     * Send analytics
     */
    public boolean mAnalytics;
    /**
     * Background color of the graph
     */
    public int mGraphBackgroundColor;
    /**
     * Number of labels on the left axis
     */
    public int mGraphLeftAxisLabelCount;
    /**
     * The max number of labels we can display on the X axis
     */
    public int mGraphXAxisLabelCountMax;

    /**
     * Preview max measurements count
     */
    public long mMaxPreviewMeasurementsCount;

    /**
     * If true, the value of the last sample must be highlighted
     */
    public boolean mHightlightLastSample;

    /**
     * The period to fit the graph within (if any)
     */
    public Period mGraphPeriod;

    /**
     * Do we request back all the samples of a tracker
     */
    public boolean mRequestAll;

    /**
     * The end date to request back samples
     */
    public LocalDate mGraphEndDate;

    /**
     * Animate or not
     */
    public boolean mAnimate;

    public Parameters() {
    }

    /**
     * Preset for list previews: graph only, white, best fit, no touch, no animation, four
     * left-axis labels. A null maxPreviewMeasurementsCount throws on unboxing.
     */
    public static Parameters buildStandardListParams(final Long maxPreviewMeasurementsCount, final int graphXAxisLabelCountMax) {
        final Parameters parameters;

        parameters = new Parameters();
        parameters.mGraphOnly = true;
        parameters.mGraphBackgroundColor = Color.WHITE;
        parameters.mGraphBestFit = true;
        parameters.mGraphShowValues = false;
        parameters.mGraphHideXYAxisValues = false;
        parameters.mGraphHideAxisLines = false;
        parameters.mGraphDisallowTouch = true;
        parameters.mAnimate = false;
        parameters.mGraphLeftAxisLabelCount = 4;
        parameters.mMaxPreviewMeasurementsCount = maxPreviewMeasurementsCount;
        parameters.mAnalytics = false;
        parameters.mGraphXAxisLabelCountMax = graphXAxisLabelCountMax;
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here is the wire format; it must match the Parcel constructor exactly, and
        // it differs from declaration order (mRequestAll is last).
        dest.writeByte((byte) (this.mGraphOnly ? 1 : 0));
        dest.writeByte((byte) (this.mGraphHideXYAxisValues ? 1 : 0));
        dest.writeByte((byte) (this.mGraphHideAxisLines ? 1 : 0));
        dest.writeByte((byte) (this.mGraphBestFit ? 1 : 0));
        dest.writeByte((byte) (this.mGraphShowValues ? 1 : 0));
        dest.writeByte((byte) (this.mGraphDisallowTouch ? 1 : 0));
        dest.writeByte((byte) (this.mAnalytics ? 1 : 0));
        dest.writeByte((byte) (this.mAnimate ? 1 : 0));
        dest.writeInt(this.mGraphBackgroundColor);
        dest.writeLong(this.mMaxPreviewMeasurementsCount);
        dest.writeInt(this.mGraphLeftAxisLabelCount);
        dest.writeInt(this.mGraphXAxisLabelCountMax);
        // Period and LocalDate go through Java serialization; null is written and read back as
        // null.
        dest.writeSerializable(this.mGraphPeriod);
        dest.writeSerializable(this.mGraphEndDate);
        dest.writeByte((byte) (this.mRequestAll ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel wrote; reordering either side corrupts every field
     * after the change.
     */
    public Parameters(final Parcel in) {
        this.mGraphOnly = in.readByte() != 0;
        this.mGraphHideXYAxisValues = in.readByte() != 0;
        this.mGraphHideAxisLines = in.readByte() != 0;
        this.mGraphBestFit = in.readByte() != 0;
        this.mGraphShowValues = in.readByte() != 0;
        this.mGraphDisallowTouch = in.readByte() != 0;
        this.mAnalytics = in.readByte() != 0;
        this.mAnimate = in.readByte() != 0;
        this.mGraphBackgroundColor = in.readInt();
        this.mMaxPreviewMeasurementsCount = in.readLong();
        this.mGraphLeftAxisLabelCount = in.readInt();
        this.mGraphXAxisLabelCountMax = in.readInt();
        this.mGraphPeriod = (Period) in.readSerializable();
        this.mGraphEndDate = (LocalDate) in.readSerializable();
        this.mRequestAll = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
        @Override
        public Parameters createFromParcel(final Parcel source) {
            return new Parameters(source);
        }

        @Override
        public Parameters[] newArray(final int size) {
            return new Parameters[size];
        }
    };
}
