/*
 * Chart marker shown when a point is highlighted. It reads the Measurement attached to that entry
 * and formats the entry's y value and unit through DataTypeUtilsKt into a string resource. It then
 * places itself relative to the touched point.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataTypeUtilsKt;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Responsible for displaying the value and unit of a measurement.
 * This view is shown when touching and highlighting a sample on the chart.
 */
public class SampleHighlightView extends MarkerView {
    /**
     * Text view from the inflated highlight layout that receives the formatted value and unit.
     */
    public final TextView mText;

    public SampleHighlightView(final Context context) {
        super(context, R.layout.view_tracking_sample_highlight);
        mText = findViewById(R.id.tracking_sample_highlight_text);
    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width centres the marker on the point, and the positive y moves
        // it down by a quarter of its height; a 200×80 view gets (-100, 20).
        return MPPointF.getInstance(-(getWidth()) / 2f, getHeight() / 4f);
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {
        final Object object = e.getData();
        // Entries whose data is not a Measurement keep whatever text was shown last.
        if (object instanceof Measurement) {
            final DataType dataType = ((Measurement) object).getDataType();
            // The number comes from the entry's y coordinate, not the measurement's stored value
            // string.
            mText.setText(getContext().getString(R.string.tracking_sample_highlight_text, DataTypeUtilsKt.getValueText(dataType, e.getY()), DataTypeUtilsKt.getUnitText(dataType)));
        }
        // The base class refresh runs for every entry, after any new text is set.
        super.refreshContent(e, highlight);
    }
}
