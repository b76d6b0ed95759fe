/*
 * Connects ProfileFragment to its inflated layout. The constructor looks up each required view by
 * id, casts it to the field's type, and stores it on the fragment. It also wires five click
 * targets to fragment handlers through debouncing listeners, keeping each target so unbind can
 * detach it. unbind may run only once per binding; it clears the fragment's view fields and
 * removes the listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class ProfileFragment_ViewBinding implements Unbinder
{
    // region Members

    public ProfileFragment target;

    /**
     * The clickable views are kept so that unbind can remove their listeners.
     */
    public View avatarView;
    public View walletCardsView;
    public View profileSharingView;
    public View vaccinesView;
    public View surgeryView;

    // endregion

    // region Constructor

    public ProfileFragment_ViewBinding(final ProfileFragment target, final View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or has a different
        // type. The description string names the field in that error.
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_root, "field 'mRootLayout'", FrameLayout.class);
        target.mRootScrollContent = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_content_scroll, "field 'mRootScrollContent'", ScrollView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);

        // The avatar is both a bound field and a click target. It is found once as a plain View
        // and then cast for the field.
        View view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_avatar, "field 'mAvatarView' and method 'onAvatarRootClickAsked'");
        target.mAvatarView = Utils.castView(view, R.id.module_home_profile_viewer_avatar, "field 'mAvatarView'", AvatarProgressCircleView.class);
        avatarView = view;
        // Butter Knife's debouncing listener ignores a click that arrives before a previous click
        // has been released on the main thread. This blocking is shared by all such listeners.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                target.onAvatarRootClickAsked();
            }
        });

        // These views are bound as fields only, with no click handling.
        target.mPercentComplete = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_percentage_complete, "field 'mPercentComplete'", SpannableTextView.class);
        target.mContactInfoSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactinfo_root, "field 'mContactInfoSection'", LinearLayout.class);
        target.mContactNameSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactname_root, "field 'mContactNameSection'", LinearLayout.class);
        target.mDossierSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_root, "field 'mDossierSection'", LinearLayout.class);
        target.mChangeColorImg = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_change_color_img, "field 'mChangeColorImg'", ImageView.class);
        target.mFaithReligionRoot = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_faith_religion_root, "field 'mFaithReligionRoot'", ViewGroup.class);
        target.mFaithReligionTxt = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_faith_religion_value, "field 'mFaithReligionTxt'", TextView.class);
        target.mContentEdit = Utils.findRequiredViewAsType(source, R.id.profile_sticky_view_action_edit, "field 'mContentEdit'", FloatingActionButton.class);
        target.mWalletCardLabel = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_wallet_card_section_label, "field 'mWalletCardLabel'", TextView.class);

        // The wallet-card root is a click target only and is not stored on the fragment.
        View view1 = Utils.findRequiredView(source, R.id.module_home_profile_viewer_dossier_wallet_card_root, "method 'onWalletCardsManageClickAsked'");
        walletCardsView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                target.onWalletCardsManageClickAsked();
            }
        });

        // The profile-sharing entry is a click target only.
        View view2 = Utils.findRequiredView(source, R.id.module_home_profile_viewer_profile_sharing, "method 'onProfileSharingAsked'");
        profileSharingView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                target.onProfileSharingAsked();
            }
        });

        // The vaccines entry is a click target only and calls the vaccination-record handler.
        View view3 = Utils.findRequiredView(source, R.id.module_home_profile_viewer_vaccines, "method 'onVaccinationRecordClicked'");
        vaccinesView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                target.onVaccinationRecordClicked();
            }
        });

        // The surgery entry is a click target only and calls the surgery-record handler.
        View view4 = Utils.findRequiredView(source, R.id.module_home_profile_viewer_surgery, "method 'onSurgeryRecordClicked'");
        surgeryView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                target.onSurgeryRecordClicked();
            }
        });
    }

    // endregion

    // region Override Methods

    @Override
    public void unbind()
    {
        // The target is read into a local before the field is nulled, so a second unbind call
        // finds null and throws.
        ProfileFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fragment's view fields drops its references to the layout once the views
        // are unbound.
        target.mRootLayout = null;
        target.mRootScrollContent = null;
        target.mSwipeRefresh = null;
        target.mAvatarView = null;
        target.mPercentComplete = null;
        target.mContactInfoSection = null;
        target.mContactNameSection = null;
        target.mDossierSection = null;
        target.mChangeColorImg = null;
        target.mFaithReligionRoot = null;
        target.mFaithReligionTxt = null;
        target.mContentEdit = null;
        target.mWalletCardLabel = null;

        // The listeners are removed because each anonymous listener holds a reference to the
        // fragment.
        avatarView.setOnClickListener(null);
        avatarView = null;
        walletCardsView.setOnClickListener(null);
        walletCardsView = null;
        profileSharingView.setOnClickListener(null);
        profileSharingView = null;
        vaccinesView.setOnClickListener(null);
        vaccinesView = null;
        surgeryView.setOnClickListener(null);
        surgeryView = null;
    }

    // endregion
}
