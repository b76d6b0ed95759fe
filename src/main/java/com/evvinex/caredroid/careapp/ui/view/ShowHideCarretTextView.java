/*
 * Shows a label with a caret and switches between an expanded and a collapsed look each time the
 * view is clicked. The layout is inflated into this view at construction. The two labels and an
 * optional pixel text size are then read from styled attributes, and the view starts collapsed.
 * Each click toggles the state through setExpanded and then passes the new state to the optional
 * listener.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

/**
 * A simple LinearLayout based View that displays a "Show More/Less" label with a caret. Clicking on it toggles the expanded state.
 * Text strings and text size can be set in the style.
 */

public class ShowHideCarretTextView extends LinearLayout implements View.OnClickListener {

    /** A title */
    public TextView mTitle;
    /** State of the view, selected/unselected */
    public boolean mStateExpanded;

    /** Label to show in the "expand" state */
    public String mExpandString = "";
    /** Label to show in the "collapse" state */
    public String mCollapseString = "";

    /** Caret icon rotated to reflect the state */
    public ImageView mCarret;

    /**
     * Optional; onClick skips the callback when it is null.
     */
    public OnShowHideClickListener mListener;

    public ShowHideCarretTextView(Context context) {
        // Chains through the two-argument constructor to the three-argument one with a default
        // style of 0.
        this(context, null);
    }

    @TargetApi(21)
    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);
        init(context, attrs, defStyle);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater theme = CareDroidTheme.from(context);
        // Attaching to this makes the caret and title children of this LinearLayout, so they can
        // be looked up by id just below.
        theme.inflate(R.layout.show_hide_carret_view, this, true);

        mCarret = (ImageView) findViewById(R.id.show_hide_carret);
        mTitle = (TextView) findViewById(R.id.show_hide_title);

        // Views built in code pass null attrs, so both labels stay empty strings and the text size
        // keeps the layout's value.
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShowHideCarretTextView, defStyle, 0);

            if (array.hasValue(2)) {
                mExpandString = array.getString(2);
            }
            if (array.hasValue(1)) {
                mCollapseString = array.getString(1);
            }

            if (array.hasValue(0)) {
                // The dimension is resolved to whole pixels, so setting it with COMPLEX_UNIT_PX
                // keeps it from being scaled a second time.
                final int textSize = array.getDimensionPixelSize(0, 0);
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

        }

        // Runs after the labels are read, so the title starts with the expand label and the caret
        // unrotated.
        setExpanded(false);
        // The whole row, not just the caret, takes clicks.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // toggle
        if (mStateExpanded) {
            setExpanded(false);
        } else {
            setExpanded(true);
        }
        // The listener is told after the toggle, so it gets the new state, for example true after
        // the first click.
        if (mListener != null) {
            mListener.onClicked(this, mStateExpanded);
        }
    }

    public void setExpanded(boolean isExpanded) {
        // Expanded shows the collapse label with the caret at 180 degrees. Collapsed shows the
        // expand label at 360 degrees, which looks the same as 0.
        if (isExpanded) {
            // selected
            mCarret.setRotation(180);
            mTitle.setText(mCollapseString);
            mStateExpanded = true;
        } else {
            mCarret.setRotation(360);
            mTitle.setText(mExpandString);
            mStateExpanded = false;
        }
    }

    /**
     * Passing null turns click notification off.
     */
    public void setListener(OnShowHideClickListener listener) {
        mListener = listener;
    }

    public interface OnShowHideClickListener {
        void onClicked(View view, boolean isExpanded);
    }
}
