package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Arrays;

/**
 * Simple spinner view that highlight the selected items in the drop down list.
 */
public class HighlightSelectedSpinner extends SpinnerPatch {

    /**
     * @see SpinnerPatch#SpinnerPatch(android.content.Context, android.util.AttributeSet, int)
     */
    public HighlightSelectedSpinner(Context context) {
        super(context);
    }

    /**
     * @see SpinnerPatch#SpinnerPatch(android.content.Context, android.util.AttributeSet, int)
     */
    public HighlightSelectedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.spinnerButtonStyle);
    }

    /**
     * @see SpinnerPatch#SpinnerPatch(android.content.Context, android.util.AttributeSet, int)
     */
    public HighlightSelectedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return the color used to highlight the selected items in the drop down list.
     */
    private int getCheckedColor() {
        // Keeps the accent's RGB and forces alpha to 0x80 (about 50%). An opaque 0xFF336699
        // becomes 0x80336699.
        return (CareDroidTheme.getInstance().getColorAccent() & 0x00ffffff) | 0x80000000;
    }

    public ArrayAdapter<String> createArrayAdapter(String[] values) {
        return createArrayAdapter(values, android.R.layout.simple_spinner_item);
    }

    @Override
    public void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        // The layout editor skips resource-driven adapters and theme access.
        if (!isInEditMode()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CZSpinner);
            if (null != a) {
                // Index 1 fills the adapter with display strings, and index 0 sets the data items.
                // Each is optional, with -1 meaning absent.
                int spinnerId = a.getResourceId(1, -1);
                if (-1 != spinnerId) {
                    mSpinnerPatchAdapter = createArrayAdapter(getResources().getStringArray(spinnerId));
                    setAdapter(mSpinnerPatchAdapter);
                }

                spinnerId = a.getResourceId(0, -1);
                if (-1 != spinnerId) {
                    setDataItems(Arrays.asList(getResources().getStringArray(spinnerId)));
                }

                a.recycle();
            }
        }
    }

    /**
     * Customize the content of this spinner drop down list. Create a basic one
     * using the highlight spinner drop down item layout and override the
     * drop down views to highlight the selected items.
     *
     * @param values     the values to set in this spinner as choices.
     * @param dropLayout the spinner item view layout.
     * @return an array adapter holding the given values.
     */
    public ArrayAdapter<String> createArrayAdapter(String[] values, int dropLayout) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), dropLayout, values) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                final View v = super.getDropDownView(position, convertView, parent);
                // Drop-down views are reused, so every position must reset its background.
                // Otherwise the highlight would leak onto recycled rows.
                if (position == getSelectedItemPosition()) {
                    v.setBackgroundColor(getCheckedColor());
                } else {
                    v.setBackground(ViewUtils.getSelectableItemBackground(getContext()));
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.list_item_highlight_spinner_dropdown);
        return adapter;
    }

    @Override
    public String getSelectedItem() {
        // Returns an empty string rather than null when nothing is selected.
        if (getSelectedItemPosition() < 0) {
            return "";
        }
        return super.getSelectedItem().toString();
    }
}
