/*
 * Connects a MedicationViewerTabMedInfo screen to its inflated layout. The constructor looks up
 * each required view under a source view and stores it in the target's fields. It also attaches
 * debounced click handlers that forward refill and tap-to-edit clicks to the target. The binder
 * keeps the target and the three clicked views in its own fields so that unbind can later null
 * every bound field on the target and detach those listeners. The constructor must run before
 * unbind, and unbind succeeds only once per instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

/**
 * Implements Unbinder so the owner can release all of these view references through one unbind
 * call.
 */
public class MedicationViewerTabMedInfo_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a repeated call.
     */
    public MedicationViewerTabMedInfo target;

    /**
     * Views that received click listeners, held so unbind can remove those listeners; each is set
     * in the constructor and nulled in unbind.
     */
    public View view7f0a0928;
    public View view7f0a06af;
    public View view7f0a0695;

    /**
     * Each lookup throws if its id is absent under source, and the AsType variants also throw if
     * the view is not of the stated class. A layout missing any of these views therefore fails
     * here rather than later with a null field. The quoted strings only label the error message.
     */
    public MedicationViewerTabMedInfo_ViewBinding(final MedicationViewerTabMedInfo target, View source) {
        this.target = target;

        // Reused for the three clickable views, which are needed both as target fields and as
        // listener owners.
        View view;
        target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_detail_med_info_scroll_root, "field 'mScrollRoot'", NestedScrollView.class);
        target.mMedScheduleTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_med_schedule_title, "field 'mMedScheduleTitle'", TextView.class);
        target.mStartedEndedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_started_ended_on, "field 'mStartedEndedOn'", TextView.class);
        target.mWhatItsForTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for_title, "field 'mWhatItsForTitle'", TextView.class);
        target.mWhatItsFor = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for, "field 'mWhatItsFor'", TextView.class);
        target.mWhatItsForSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for_section, "field 'mWhatItsForSection'", LinearLayout.class);
        target.mPersonalNotesTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes_title, "field 'mPersonalNotesTitle'", TextView.class);
        target.mPersonalNotes = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes, "field 'mPersonalNotes'", TextView.class);
        target.mPersonalNotesSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes_section, "field 'mPersonalNotesSection'", LinearLayout.class);
        target.mFragmentAnchor = Utils.findRequiredViewAsType(source, R.id.fragment_anchor, "field 'mFragmentAnchor'", FrameLayout.class);
        target.mFootnote = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_footnote, "field 'mFootnote'", TextView.class);
        target.mMedScheduleSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_med_schedule_section, "field 'mMedScheduleSection'", LinearLayout.class);
        target.mGlobalReminderSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_global_reminder_section, "field 'mGlobalReminderSection'", LinearLayout.class);
        target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_created_on, "field 'mCreatedOn'", TextView.class);
        target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_edited_on, "field 'mEditedOn'", TextView.class);
        target.mHistoryTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_title, "field 'mHistoryTitle'", TextView.class);
        target.mHistoryStartedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_started_on, "field 'mHistoryStartedOn'", TextView.class);
        target.mHistoryEndedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_ended_on, "field 'mHistoryEndedOn'", TextView.class);
        // Bound as a plain View with no type check, so the layout may use any view class for this
        // section; the same holds for the other sections bound with findRequiredView.
        target.mHistorySection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_history_section, "field 'mHistorySection'");
        target.mLabeledInstructions = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_labeled_instructions, "field 'mLabeledInstructions'", TextView.class);
        target.mInstructionsLabeledSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_labeled_instructions_section, "field 'mInstructionsLabeledSection'");
        // Found once and then cast, so the same instance becomes the button field and the listener
        // owner; the description names both the field and the method, so a missing id reports both
        // uses.
        view = Utils.findRequiredView(source, R.id.order_refill_button, "field 'mOrderRefillBtn' and method 'onRefillClickAsked'");
        target.mOrderRefillBtn = Utils.castView(view, R.id.order_refill_button, "field 'mOrderRefillBtn'", PillButton.class);
        view7f0a0928 = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a fast double tap calls onRefillClickAsked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRefillClickAsked();
            }
        });
        target.mInactivationReason = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_inactivation_reason, "field 'mInactivationReason'", TextView.class);
        target.mInactivationReasonSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_inactivation_reason_section, "field 'mInactivationReasonSection'");
        target.mAllergicOrIneffectiveSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_allergic_or_ineffective_section, "field 'mAllergicOrIneffectiveSection'");
        target.mAllergic = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_allergic_title, "field 'mAllergic'", TextView.class);
        target.mIneffective = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_ineffective_title, "field 'mIneffective'", TextView.class);
        // This empty state and the personal-notes one share onTapToEditClicked; passing the
        // clicked view p0 is what lets the target tell them apart.
        view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_what_its_for_empty, "field 'mWhatItsForEmptyState' and method 'onTapToEditClicked'");
        target.mWhatItsForEmptyState = view;
        view7f0a06af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapToEditClicked(p0);
            }
        });
        // Same pattern as the what-it's-for empty state, stored in its own listener field so
        // unbind can detach it separately.
        view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_personal_notes_empty, "field 'mPersonalNotesEmptyState' and method 'onTapToEditClicked'");
        target.mPersonalNotesEmptyState = view;
        view7f0a0695 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapToEditClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and clearing this.target first means a second unbind sees null and
        // throws instead of silently running again.
        MedicationViewerTabMedInfo target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field lets the target outlive its views without keeping them
        // reachable.
        target.mScrollRoot = null;
        target.mMedScheduleTitle = null;
        target.mStartedEndedOn = null;
        target.mWhatItsForTitle = null;
        target.mWhatItsFor = null;
        target.mWhatItsForSection = null;
        target.mPersonalNotesTitle = null;
        target.mPersonalNotes = null;
        target.mPersonalNotesSection = null;
        target.mFragmentAnchor = null;
        target.mFootnote = null;
        target.mMedScheduleSection = null;
        target.mGlobalReminderSection = null;
        target.mCreatedOn = null;
        target.mEditedOn = null;
        target.mHistoryTitle = null;
        target.mHistoryStartedOn = null;
        target.mHistoryEndedOn = null;
        target.mHistorySection = null;
        target.mLabeledInstructions = null;
        target.mInstructionsLabeledSection = null;
        target.mOrderRefillBtn = null;
        target.mInactivationReason = null;
        target.mInactivationReasonSection = null;
        target.mAllergicOrIneffectiveSection = null;
        target.mAllergic = null;
        target.mIneffective = null;
        target.mWhatItsForEmptyState = null;
        target.mPersonalNotesEmptyState = null;

        // The anonymous listeners capture target, so removing them drops each view's reference
        // back to it. This step relies only on the three view fields, which are still set at this
        // point and are nulled right after.
        view7f0a0928.setOnClickListener(null);
        view7f0a0928 = null;
        view7f0a06af.setOnClickListener(null);
        view7f0a06af = null;
        view7f0a0695.setOnClickListener(null);
        view7f0a0695 = null;
    }
}
