package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class AdherenceEditFragment_ViewBinding implements Unbinder {
    private AdherenceEditFragment target;

    public AdherenceEditFragment_ViewBinding(final AdherenceEditFragment adherenceEditFragment, View obj) {
        this.target = adherenceEditFragment;
        adherenceEditFragment.mToolbar = (Toolbar) Utils.findRequiredView(obj, R.id.module_adherence_viewer_toolbar, "field 'mToolbar'");
        adherenceEditFragment.mAdherenceList = (DelegateNonScrollEventListView) Utils.findRequiredView(obj, R.id.adherence_medication_list, "field 'mAdherenceList'");
        adherenceEditFragment.mOverlappingPaneLayout = (OverlappingPaneLayout) Utils.findRequiredView(obj, R.id.adherence_overlapping_pane, "field 'mOverlappingPaneLayout'");
        adherenceEditFragment.mOverlappingHeader = (OverlappingHeaderView) Utils.findRequiredView(obj, R.id.adherence_overlapping_header, "field 'mOverlappingHeader'");
        adherenceEditFragment.mAdherenceBanner = (LinearLayout) Utils.findRequiredView(obj, R.id.adherence_banner_container, "field 'mAdherenceBanner'");
        adherenceEditFragment.mAdherenceButtons = (LinearLayout) Utils.findRequiredView(obj, R.id.adherence_buttons, "field 'mAdherenceButtons'");
        adherenceEditFragment.mSmallBanner = (FrameLayout) Utils.findRequiredView(obj, R.id.adherence_small_banner, "field 'mSmallBanner'");
        adherenceEditFragment.mSmallBannerText = (TextView) Utils.findRequiredView(obj, R.id.adherence_small_banner_text, "field 'mSmallBannerText'");
        adherenceEditFragment.mSnoozeButton = Utils.findRequiredView(obj, R.id.adherence_snooze_button, "field 'mSnoozeButton'");
        adherenceEditFragment.mSnoozeButtonContainer = Utils.findRequiredView(obj, R.id.adherence_snooze_button_container, "field 'mSnoozeButtonContainer'");
        adherenceEditFragment.mTakeAllButton = Utils.findRequiredView(obj, R.id.adherence_take_all_button, "field 'mTakeAllButton'");
        adherenceEditFragment.mTakeAllButtonContainer = Utils.findRequiredView(obj, R.id.adherence_take_all_button_container, "field 'mTakeAllButtonContainer'");
        adherenceEditFragment.mAdherenceBannerTitle = (SpannableTextView) Utils.findRequiredView(obj, R.id.adherence_banner_title, "field 'mAdherenceBannerTitle'");
        adherenceEditFragment.mAdherenceBannerSubTitleContainer = (LinearLayout) Utils.findRequiredView(obj, R.id.adherence_banner_subtitle, "field 'mAdherenceBannerSubTitleContainer'");
        adherenceEditFragment.mAvatarContainer = (LinearLayout) Utils.findRequiredView(obj, R.id.adherence_avatar_container, "field 'mAvatarContainer'");
        adherenceEditFragment.mAdherenceBannerDay = (TextView) Utils.findRequiredView(obj, R.id.adherence_banner_day, "field 'mAdherenceBannerDay'");
        adherenceEditFragment.mAdherenceBannerDate = (TextView) Utils.findRequiredView(obj, R.id.adherence_banner_date, "field 'mAdherenceBannerDate'");
        View view = Utils.findRequiredView(obj, R.id.adherence_banner_avatar, "field 'mAdherenceAvatar' and method 'avatarCircleClicked'");
        adherenceEditFragment.mAdherenceAvatar = (AvatarProgressCircleView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                adherenceEditFragment.avatarCircleClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        AdherenceEditFragment adherenceEditFragment = this.target;
        adherenceEditFragment.mToolbar = null;
        adherenceEditFragment.mAdherenceList = null;
        adherenceEditFragment.mOverlappingPaneLayout = null;
        adherenceEditFragment.mOverlappingHeader = null;
        adherenceEditFragment.mAdherenceBanner = null;
        adherenceEditFragment.mAdherenceButtons = null;
        adherenceEditFragment.mSmallBanner = null;
        adherenceEditFragment.mSmallBannerText = null;
        adherenceEditFragment.mSnoozeButton = null;
        adherenceEditFragment.mSnoozeButtonContainer = null;
        adherenceEditFragment.mTakeAllButton = null;
        adherenceEditFragment.mTakeAllButtonContainer = null;
        adherenceEditFragment.mAdherenceBannerTitle = null;
        adherenceEditFragment.mAdherenceBannerSubTitleContainer = null;
        adherenceEditFragment.mAvatarContainer = null;
        adherenceEditFragment.mAdherenceBannerDay = null;
        adherenceEditFragment.mAdherenceBannerDate = null;
        adherenceEditFragment.mAdherenceAvatar = null;
    }
}
