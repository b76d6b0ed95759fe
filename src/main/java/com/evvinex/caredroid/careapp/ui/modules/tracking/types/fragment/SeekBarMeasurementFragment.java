/*
 * Lets the user pick an integer on a data type's min–max scale with a seek bar, showing both ends
 * as labels and the current value in a label that follows the thumb. The bar itself always starts
 * at zero, so every read and write shifts by the minimum. onProgressChanged recomputes the label
 * position from the bar's laid-out geometry on each change, jumping there for programmatic changes
 * and animating for user drags.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class SeekBarMeasurementFragment extends BaseMeasurementFragment<ScaleDataType> implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.module_tracking_measurement_type) public TextView mTypeLabel;

    @BindView(R.id.module_tracking_measurement_value) public SeekBar  mSeekBar;

    @BindView(R.id.module_tracking_measurement_seekbar_thumb_start) public TextView mStartView;

    @BindView(R.id.module_tracking_measurement_seekbar_thumb_end) public TextView mEndView;

    @BindView(R.id.module_tracking_measurement_seekbar_thumb_text) public TextView mThumbText;

    /**
     * Holds the last label slide animation so that a newer progress change can cancel it.
     */
    public ObjectAnimator     mAnimator;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_seekbar;
    }

    @Override
    public void bindView() {
        mTypeLabel.setText(getDataType().getName());
        // With min 1 and max 10 the bar runs from 0 to 9.
        mSeekBar.setMax(getDataType().getMax() - getDataType().getMin());
        mSeekBar.setOnSeekBarChangeListener(this);

        mStartView.setText(String.valueOf(getDataType().getMin()));
        mEndView.setText(String.valueOf(getDataType().getMax()));

        // Force first update for text thumb
        mSeekBar.post(new Runnable() {

            @Override
            public void run() {
                // Runs after the post, once the bar has been laid out, because the label position
                // uses measured widths and edges; the label is placed only if ensureView() returns
                // true.
                if (ensureView()) {
                    onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
                }
            }
        });
    }

    @Override
    public void clearView() {
        // Progress 0 corresponds to the data type's minimum, not to the number zero.
        mSeekBar.setProgress(0);
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        // A stored 5 with minimum 1 gives progress 4.
        mSeekBar.setProgress(Integer.parseInt(value) - getDataType().getMin());
    }

    @Override
    public Integer getValue() {
        int progress = mSeekBar.getProgress();
        return getDataType().getMin() + progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the value through getValue rather than the progress argument, so the label shows
        // min plus progress.
        final String leftText = String.valueOf(getValue());

        final ViewGroup container = (ViewGroup) mSeekBar.getParent();

        final int labelLayoutWidth = container.getMeasuredWidth() - container.getPaddingLeft() - container.getPaddingRight();
        final int rawLeft = mSeekBar.getLeft();
        final int rawRight = mSeekBar.getRight();
        // Fraction of the track covered, e.g. progress 4 of max 9 gives about 0.44.
        final float progressPercent = (float) progress / mSeekBar.getMax();

        // Estimated thumb centre: the bar's left edge plus that fraction of its width minus its
        // horizontal padding.
        final float progressVisualCenter = rawLeft + ((rawRight - rawLeft - mSeekBar.getPaddingRight() - mSeekBar.getPaddingLeft()) * progressPercent);

        final float progressTextWidth = mThumbText.getPaint().measureText(leftText) + mThumbText.getPaddingLeft() + mThumbText.getPaddingRight();
        final float progressTextOffset = progressVisualCenter - (progressTextWidth / 2.0f);

        // Keeps the label inside the container's content width: a 40-pixel label centred at 150
        // gets offset 130, while a centre near either edge is pinned at 0 or at width minus 40; if
        // the label is wider than the container, 0 wins.
        final float leftTextX = Math.max(0.0f, Math.min(progressTextOffset, labelLayoutWidth - progressTextWidth));

        mThumbText.setText(leftText);

        // Cancels a running slide so it stops moving the label once this update sets a new target.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        if (!fromUser) {
            mThumbText.setTranslationX(leftTextX);
        } else {
            // Starts from the current translation so an interrupted slide continues from where it
            // stopped.
            mAnimator = ObjectAnimator.ofFloat(mThumbText, View.TRANSLATION_X, mThumbText.getTranslationX(), leftTextX);
            mAnimator.setDuration(ViewUtils.getShortAnimTime(getActivity()));
            mAnimator.setInterpolator(new MaterialInterpolator());
            mAnimator.start();
        }
    }
}
