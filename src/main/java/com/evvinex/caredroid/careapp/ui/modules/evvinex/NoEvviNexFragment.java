/*
 * Screen with three actions: an add action, a refresh button and a settings button. Add starts the
 * onboarding flow through the parent module when onboarding is active, and otherwise opens the
 * invite activity for a result. Refresh starts a full sync, and SyncEvent progress spins and stops
 * the refresh icon. Settings asks the parent to open the main settings view. Module actions go
 * through mCallback, which is taken from the parent fragment in onCreate, with a fallback when
 * there is no parent.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.squareup.otto.Subscribe;

public class NoEvviNexFragment extends BaseFragment
{
    public static final String TAG = NoEvviNexFragment.class.getCanonicalName();

    // ============================================================================================
    // INJECT
    // ============================================================================================

    @BindView(R.id.module_no_evvinex_add_action)
    public Button mActionAddView;

    @BindView(R.id.fragment_module_no_evvinex_banner_refresh_bton)
    public ImageView mRefreshBton;

    // ============================================================================================
    // ATTRIBUTE
    // ============================================================================================

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Loaded in onCreateView, so it is null before a view exists.
     */
    public Animation mRefreshAnimation;

    // ============================================================================================
    // CONSTRUCTS
    // ============================================================================================

    public NoEvviNexFragment()
    {
        // Needed
    }

    public static NoEvviNexFragment newInstance(final Uri uri)
    {
        return BaseFragment.setupInstance(new NoEvviNexFragment(), uri);
    }

    // ============================================================================================
    // SETTERS
    // ============================================================================================

    private void setCallback(ModuleCallback pCallback)
    {
        // A null callback becomes the fallback instance, so action calls never hit null.
        mCallback = pCallback == null
                ? ModuleCallback.Fallback.INSTANCE
                : pCallback;
    }

    private void startRefresh()
    {
        // Clearing first makes a repeated start begin the rotation afresh instead of stacking
        // animations.
        mRefreshBton.clearAnimation();
        mRefreshBton.startAnimation(mRefreshAnimation);
    }

    private void stopRefresh()
    {
        mRefreshBton.clearAnimation();
    }

    // ============================================================================================
    // RESOURCE
    // ============================================================================================

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_no_evvinex;
    }

    // ============================================================================================
    // OVERRIDDEN
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the parent fragment does not implement ModuleCallback; a
        // missing parent gives null, which becomes the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View lView = super.onCreateView(inflater, container, savedInstanceState);
        // Loaded again each time the view is created; the settings that follow make it spin
        // endlessly until stopRefresh clears it.
        mRefreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
        mRefreshAnimation.setRepeatMode(Animation.RESTART);
        mRefreshAnimation.setRepeatCount(Animation.INFINITE);
        return lView;
    }

    // ============================================================================================
    // CALLBACKS
    // ============================================================================================

    @OnClick
    public void addEvviNexClicked()
    {
        // The onboarding flag decides between the flow URI sent to the parent and the invite
        // activity started for a result.
        if (OnboardingExperimentController.getInstance().isOnboardingActivated())
        {
            mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(OnboardingFlowResolver.generateOnboardingCiUri().toString()).forEveryone().build());
        } else
        {
            startActivityForResult(InviteBelovedActivity.createOpenInviteBelovedIntent(getBaseActivity()), InviteBelovedActivity.BELOVED_REQUEST_ID);
        }
    }

    @OnClick
    public void onRefreshBtonClickAsked()
    {
        // The icon is not started here; it spins only when a SyncEvent reports progress 0.
        UiUtils.fullSync(getActivity());
    }

    @OnClick
    public void onSettingsBtonClickAsked()
    {
        final SettingsParameters lParams = SettingsParameters.create(SettingsParameters.ViewType.MAIN);
        mCallback.onModuleActionAsked(ModuleUri.performActionEdit(lParams.toActionParameters()).forEveryone().on("settings").build());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSyncChanged(final SyncEvent pEvent)
    {
        // A failed sync, or one whose entity is gone, always stops the spinner, whatever the
        // progress.
        if (!pEvent.isSuccess() || pEvent.mIsEntityGone)
        {
            stopRefresh();
            return;
        }

        final int lProgress = pEvent.mProgress;

        // Only the endpoints matter. For events with progress 0, 40 and 100, the first starts the
        // spin, the second leaves it running and the third stops it.
        if (lProgress == 0)
        {
            startRefresh();
        } else if (lProgress == 100)
        {
            stopRefresh();
        }
    }
}
