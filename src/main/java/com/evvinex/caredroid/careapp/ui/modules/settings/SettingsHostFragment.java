/*
 * Hosts the settings module in a child container and switches between a main settings list and a
 * per-beloved notification view, based on the module URI. On view creation it first picks up any
 * child fragments still held by the child FragmentManager under their tags. It then reads the
 * first action parameter of the URI and shows one view through a replace transaction, which
 * records the shown child in mCurrentFragment. Back presses return from the notification view to
 * the main view. Every module action a child raises is passed unchanged to the callback taken from
 * the parent fragment, or to the fallback when there is no parent.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.util.List;
import java.util.Objects;

/**
 * Settings fragment
 */
public class SettingsHostFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = SettingsHostFragment.class.getSimpleName();

    public SettingsMainFragment mSettingsMainFragment;

    /**
     * Holds the SettingsAccountFragment child used for the BELOVED_NOTIFICATION view type.
     */
    public SettingsAccountFragment mSettingsBelovedNotificationFragment;

    /**
     * The child last placed in the container by doFragmentTransaction. It is compared by identity
     * to skip redundant transactions and to decide how back is handled. It is null before the
     * first transaction and after onDestroy.
     */
    public BaseFragment mCurrentFragment;

    /**
     * Never null: the constructor and setCallback put Fallback.INSTANCE in place of a missing
     * callback.
     */
    public ModuleCallback mCallback;

    /* ************************************************************************************************************ */
    /* ********************************************   PUBLIC METHODS  ********************************************* */
    /* ************************************************************************************************************ */

    public static SettingsHostFragment newInstance(Uri uri) {
        return setupInstance(new SettingsHostFragment(), uri, true);
    }

    /* ************************************************************************************************************ */
    /* ********************************************   LIFECYCLE  ************************************************** */
    /* ************************************************************************************************************ */

    public SettingsHostFragment() {
        // Sets a non-null callback before onAttach runs, so onModuleActionAsked can be called at
        // any point.
        mCallback = Fallback.INSTANCE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement ModuleCallback, or the cast throws
        // ClassCastException. With no parent the value is null, and setCallback falls back to
        // Fallback.INSTANCE.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This must run before resolveModule. After recreation the child FragmentManager still
        // holds the earlier children, and finding them by tag lets showMain and
        // showBelovedNotification reuse them when their URI matches instead of creating new
        // instances.
        findFragments();
        final SettingsParameters params = getSettingsParameters();
        // The beloved view is chosen only when the URI is a people URI and its first action
        // parameter parses to BELOVED_NOTIFICATION. A missing parameter, or any other view type,
        // gives MAIN.
        if (ModuleUri.isPeopleUri(getUri()) && params != null
                && params.getViewType() == SettingsParameters.ViewType.BELOVED_NOTIFICATION) {
            resolveModule(SettingsParameters.ViewType.BELOVED_NOTIFICATION);
        } else {
            resolveModule(SettingsParameters.ViewType.MAIN);
        }

        return view;
    }

    @Override
    public void onDestroy() {

        // Releases the child references; a later onCreateView rebuilds them through findFragments.
        mSettingsMainFragment = null;
        mSettingsBelovedNotificationFragment = null;
        mCurrentFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackButtonPressed() {
        // The back press is consumed (true) only while the account view is current and was reached
        // from the main view. If the URI itself asked for the beloved view, isAccountShown is
        // false and the press is left to the caller.
        final boolean active = isAccountShown();
        if (active) {
            showMain();
        }
        return active;

    }


    @Override
    public void onModuleActionAsked(Uri actionUri) {
        mCallback.onModuleActionAsked(actionUri);
    }

    /* ************************************************************************************************************ */
    /* ********************************************   PRIVATE METHODS  ******************************************** */
    /* ************************************************************************************************************ */

    private void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

    private void findFragments() {
        final FragmentManager fm = getChildFragmentManager();
        // Each lookup yields null when no child with that tag exists, for example on a first
        // creation.
        mSettingsMainFragment = (SettingsMainFragment) fm.findFragmentByTag(SettingsMainFragment.TAG);
        mSettingsBelovedNotificationFragment = (SettingsAccountFragment) fm.findFragmentByTag(SettingsAccountFragment.TAG);
    }

    private SettingsParameters getSettingsParameters() {
        // Only the first action parameter is used. A null or empty list gives null, which both
        // callers treat as "not the beloved view".
        final List<String> params = ModuleUri.getActionParameters(getUri());
        if (params != null && params.size() > 0) {
            return SettingsParameters.fromActionParameters(params.get(0));
        } else {
            return null;
        }
    }

    private boolean isAccountShown() {
        final SettingsParameters params = getSettingsParameters();
        final boolean params_account = (params != null && params.getViewType() == SettingsParameters.ViewType.BELOVED_NOTIFICATION);
        // Identity comparison: true while the current child is not the main fragment and the URI
        // did not ask for the beloved view directly.
        return mCurrentFragment != mSettingsMainFragment && !params_account;
    }

    private void resolveModule(SettingsParameters.ViewType targetToShow) {
        // There is no default branch, so a view type other than these two triggers no transaction.
        switch (targetToShow) {
            case MAIN:
                showMain();
                break;
            case BELOVED_NOTIFICATION:
                showBelovedNotification();
                break;
        }
    }

    private void showMain() {
        if (shouldShowFragment(mSettingsMainFragment)) {
            final FragmentTransaction record = getChildFragmentManager().beginTransaction();
            // Reuses the existing main child only when its URI equals the host's; Objects.equals
            // accepts null on either side. Otherwise it builds a new child and registers this host
            // as its callback, so the child's actions reach onModuleActionAsked.
            if(mSettingsMainFragment == null || !Objects.equals(mSettingsMainFragment.getUri(), getUri())) {
                mSettingsMainFragment = SettingsMainFragment.newInstance(getUri());
                mSettingsMainFragment.setCallback(this);
            }
            doFragmentTransaction(record, mSettingsMainFragment, SettingsMainFragment.TAG);
        }
    }



    private void showBelovedNotification() {
        if (shouldShowFragment(mSettingsBelovedNotificationFragment)) {
            final FragmentTransaction record = getChildFragmentManager().beginTransaction();
            // Same reuse rule as showMain, applied to the SettingsAccountFragment child.
            if(mSettingsBelovedNotificationFragment == null || !Objects.equals(mSettingsBelovedNotificationFragment.getUri(), getUri())) {
                mSettingsBelovedNotificationFragment = SettingsAccountFragment.newInstance(getUri());
                mSettingsBelovedNotificationFragment.setCallback(this);
            }
            doFragmentTransaction(record, mSettingsBelovedNotificationFragment, SettingsAccountFragment.TAG);
        }
    }

    private boolean shouldShowFragment(final Fragment fragment) {
        // A null fragment always needs showing. A non-null one is shown only when it is not
        // already the current child.
        return fragment == null || mCurrentFragment != fragment;
    }

    private void doFragmentTransaction(FragmentTransaction transaction, final BaseFragment targetFragment,
                                       final String targetFragmentTag) {
        // Replace removes whatever child sits in module_settings and adds the target under its
        // tag, which is the tag findFragments looks up after recreation.
        transaction.replace(R.id.module_settings, targetFragment, targetFragmentTag);
        BaseActivity.commitNowSafely(getBaseActivity(), transaction);
        // Recorded after the commit call, so shouldShowFragment and isAccountShown see the new
        // child.
        mCurrentFragment = targetFragment;
    }
}
