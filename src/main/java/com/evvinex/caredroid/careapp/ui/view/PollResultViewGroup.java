package com.evvinex.caredroid.careapp.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.community.Poll;

import java.util.List;
import java.util.Locale;

/**
 * The results of a poll: for each option its text, its share of the votes as a percentage and a
 * bar; the options the user voted for are in bold.
 */
public class PollResultViewGroup extends LinearLayout {

    public static final long ANIMATION_MILLIS = 600;

    public PollResultViewGroup(Context context) {
        this(context, null);
    }

    public PollResultViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPollResult(Poll poll, List<String> votedOptionIds) {
        setPollResult(poll, votedOptionIds, false);
    }

    public void setPollResult(Poll poll, List<String> votedOptionIds, boolean animate) {
        removeAllViews();
        int total = 0;
        for (Poll.Option option : poll.getOptions()) {
            total += option.getVotes();
        }
        for (Poll.Option option : poll.getOptions()) {
            final int percent = total == 0 ? 0 : Math.round(100f * option.getVotes() / total);
            final TextView label = new TextView(getContext());
            label.setText(Html.fromHtml(String.format(Locale.getDefault(), "%d%% ", percent) + option.getHtml()));
            if (votedOptionIds != null && votedOptionIds.contains(option.getId())) {
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
            }
            addView(label);
            final ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            addView(bar);
            if (animate) {
                ObjectAnimator.ofInt(bar, "progress", 0, percent).setDuration(ANIMATION_MILLIS).start();
            } else {
                bar.setProgress(percent);
            }
        }
    }
}
