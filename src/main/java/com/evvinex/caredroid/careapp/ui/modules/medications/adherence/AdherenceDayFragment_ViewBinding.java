/*
 * Binds AdherenceDayFragment's annotated views from an inflated layout and wires the take-all
 * button to onTakeAllMissedDosesClicked through a debouncing click listener. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time with a message naming
 * the field. unbind clears the fragment's view fields and detaches the listener, and it may be
 * called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class AdherenceDayFragment_ViewBinding implements Unbinder {

    public AdherenceDayFragment target;

    public View view7f0a03e2;

    public AdherenceDayFragment_ViewBinding(AdherenceDayFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.module_adherence_day_take_all_doses, "field 'mTakeAllMissedDoses' and method 'onTakeAllMissedDosesClicked'");
        target.mTakeAllMissedDoses = Utils.castView(view, R.id.module_adherence_day_take_all_doses, "field 'mTakeAllMissedDoses'", PillButton.class);
        // Kept so unbind can remove the click listener from this same view.
        view7f0a03e2 = view;
        // DebouncingOnClickListener drops immediate repeat clicks, so a quick burst of taps starts
        // take-all only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTakeAllMissedDosesClicked();
            }
        });
        target.mNoRemindersHint = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_no_reminders_hint, "field 'mNoRemindersHint'", SpannableTextView.class);
        target.mAdherenceDosesMissed = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_doses_missed, "field 'mAdherenceDosesMissed'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_events_list, "field 'mListView'", DelegateNonScrollEventListView.class);
        target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_events_empty_state, "field 'mEmptyState'", TextView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    }

    @Override
    public void unbind() {
        AdherenceDayFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTakeAllMissedDoses = null;
        target.mNoRemindersHint = null;
        target.mAdherenceDosesMissed = null;
        target.mListView = null;
        target.mEmptyState = null;
        target.mSwipeRefreshLayout = null;

        // Removing the listener drops the anonymous listener's reference to the fragment that it
        // captured in the constructor.
        view7f0a03e2.setOnClickListener(null);
        view7f0a03e2 = null;
    }
}
