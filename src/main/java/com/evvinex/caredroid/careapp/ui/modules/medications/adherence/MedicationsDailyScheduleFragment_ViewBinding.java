package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;

/**
 * Binds the day pager, the quick-return header and the tab views of the daily schedule.
 */
public final class MedicationsDailyScheduleFragment_ViewBinding implements Unbinder {

    private MedicationsDailyScheduleFragment target;

    public MedicationsDailyScheduleFragment_ViewBinding(MedicationsDailyScheduleFragment target, View source) {
        this.target = target;

        target.mDayViewPager = Utils.findRequiredViewAsType(source, R.id.meds_daily_schedule_content_pager, "field 'mDayViewPager'", ViewPager.class);
        target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.adherence_daily_quickreturn, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
        target.mSpace = Utils.findRequiredView(source, R.id.adherence_daily_schedule_space, "field 'mSpace'");
        target.mLeftTab = Utils.findRequiredView(source, R.id.adherence_daily_left_tab, "field 'mLeftTab'");
        target.mRightTab = Utils.findRequiredView(source, R.id.adherence_daily_right_tab, "field 'mRightTab'");
        target.mRightTabCircle = Utils.findRequiredViewAsType(source, R.id.adherence_daily_right_tab_circle, "field 'mRightTabCircle'", ImageView.class);
        target.mLeftTabCircle = Utils.findRequiredViewAsType(source, R.id.adherence_daily_left_tab_circle, "field 'mLeftTabCircle'", ImageView.class);
    }

    @Override
    public void unbind() {
        MedicationsDailyScheduleFragment target = this.target;
        target.mDayViewPager = null;
        target.mQuickReturnLayout = null;
        target.mSpace = null;
        target.mLeftTab = null;
        target.mRightTab = null;
        target.mRightTabCircle = null;
        target.mLeftTabCircle = null;
    }
}
