package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical group of check boxes with a range: once the maximum number is checked, the unchecked
 * boxes are disabled. The listener hears of the ids of the checked boxes after each change, and
 * {@link #isInRange()} tells whether the count is within range.
 */
public class CheckBoxGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxGroup group, List<Integer> checkedIds);
    }

    public int mMin = 0;
    public int mMax = Integer.MAX_VALUE;
    public OnCheckedChangeListener mListener;

    public CheckBoxGroup(Context context) {
        this(context, null);
    }

    public CheckBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCheckChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setRange(int min, int max) {
        mMin = min;
        mMax = max;
        updateEnabled();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof CompoundButton) {
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            ((CompoundButton) child).setOnCheckedChangeListener(this);
            updateEnabled();
        }
    }

    public List<Integer> getCheckedIds() {
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof CompoundButton && ((CompoundButton) child).isChecked()) {
                ids.add(child.getId());
            }
        }
        return ids;
    }

    public boolean isInRange() {
        final int count = getCheckedIds().size();
        return count >= mMin && count <= mMax;
    }

    public void updateEnabled() {
        final boolean full = getCheckedIds().size() >= mMax;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof CompoundButton) {
                child.setEnabled(!full || ((CompoundButton) child).isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateEnabled();
        if (mListener != null) {
            mListener.onCheckedChanged(this, getCheckedIds());
        }
    }
}
