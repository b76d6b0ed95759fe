package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

/**
 * A text shown on a few lines at first, with a "More"/"Less" toggle when it is longer.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_MAX_LINES = 8;

    private final TextView mTextView;
    private final TextView mToggle;
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setAutoLinkMask(Linkify.ALL);
        mTextView.setMaxLines(COLLAPSED_MAX_LINES);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggle = new TextView(context);
        mToggle.setGravity(Gravity.END);
        mToggle.setText(R.string.pods_expand);
        mToggle.setVisibility(GONE);
        mToggle.setOnClickListener(this);
        addView(mToggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return mTextView;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setText(CharSequence text) {
        mExpanded = false;
        mTextView.setMaxLines(COLLAPSED_MAX_LINES);
        mTextView.setText(text);
        mToggle.setText(R.string.pods_expand);
        // The toggle is offered once the laid-out text needs more lines than the collapsed view.
        mTextView.post(() -> mToggle.setVisibility(mTextView.getLineCount() > COLLAPSED_MAX_LINES ? VISIBLE : GONE));
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        mTextView.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        mToggle.setText(mExpanded ? R.string.pods_collapse : R.string.pods_expand);
    }
}
