/*
 * Binds CardRecentTrackers to its inflated layout. The constructor stores the header root and
 * trackers container in the card's fields, and wires the "see all" view to
 * onTrackersSeeAllClickAsked through a debouncing listener. unbind undoes this once: it nulls the
 * fields and detaches the listener, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardRecentTrackers_ViewBinding implements Unbinder {
    private CardRecentTrackers target;

    /**
     * Kept so unbind can remove the click listener from the same view the constructor wired.
     */
    private View view2131755191;

    public CardRecentTrackers_ViewBinding(final CardRecentTrackers target, View source) {
        this.target = target;

        View view;
        target.mTrackersHeaderRoot = Utils.findRequiredView(source, R.id.card_recent_trackers_header_root, "field 'mTrackersHeaderRoot'");
        // findRequiredViewAsType throws, naming the field, if the id is missing or the view is not
        // a LinearLayout, so layout mismatches fail at bind time.
        target.mTrackersContainer = Utils.findRequiredViewAsType(source, R.id.card_recent_trackers_container, "field 'mTrackersContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.card_recent_trackers_see_all, "method 'onTrackersSeeAllClickAsked'");
        view2131755191 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTrackersSeeAllClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        CardRecentTrackers target = this.target;
        // Clearing this.target right after the check makes the binder single-use; any later unbind
        // fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTrackersHeaderRoot = null;
        target.mTrackersContainer = null;

        view2131755191.setOnClickListener(null);
        view2131755191 = null;
    }
}
