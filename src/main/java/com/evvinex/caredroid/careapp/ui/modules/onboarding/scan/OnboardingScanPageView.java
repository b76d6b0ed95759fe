/*
 * Shows one OnboardingScanPage inside the wizard and turns a tap on its action into a scan-card
 * module action. newInstance stores the page key and URI in the arguments. onAttach takes the page
 * and analytics callbacks from the parent fragment, and onCreate then asks that page callback for
 * the page by key, so attach must run first, as the fragment lifecycle ensures. onCreateView fills
 * the title, subtitle and action from the page and hides any that are empty. The click handler
 * builds the action URI, hands it to the module callback and logs an analytics action.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

public class OnboardingScanPageView extends BaseFragment implements WizardPageListener {

    private static final String TAG = OnboardingScanPageView.class.getCanonicalName();

    /**
     * Argument key under which newInstance stores the page key and onCreate reads it back.
     */
    private static final String ARG_KEY = Authorities.createKeyConst(TAG, "key");

    @BindView(R.id.module_onboarding_scan_page_title)
    TextView mTitleView;

    @BindView(R.id.module_onboarding_scan_page_sub_title)
    TextView mSubTitleView;

    @BindView(R.id.module_onboarding_scan_page_action)
    Button mActionBtonView;

    @BindView(R.id.module_onboarding_scan_page_action_root)
    FrameLayout mActionBtonRootView;

    private CardsResolver mCardsResolver;
    private ModuleCallback mCallback;
    private OnboardingScanPage mPage;
    private PageFragmentCallback mPageFragmentCallback;
    private PageAnalyticsCallback mPageAnalyticsCallback;

    public OnboardingScanPageView() {
        super();
        // Set these up to their 'fallback' value
        mPageFragmentCallback = PageFragmentCallback.FALLBACK;
        // Until onAttach and onCreate replace them, these keep every callback field non-null.
        mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    public static OnboardingScanPageView newInstance(Uri uri, String key) {
        final OnboardingScanPageView fragment = new OnboardingScanPageView();

        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Throws a ClassCastException if the key resolves to a page of another type.
        mPage = (OnboardingScanPage) mPageFragmentCallback.onGetPage(args.getString(ARG_KEY));
        mCardsResolver = new CardsResolver(getContext());
        // Default callback to parent
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both casts require the parent fragment to implement the interface; otherwise attach
        // throws a ClassCastException.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach these two fields are null, not the fallbacks, until the next attach.
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Init the view...
        if (!TextUtils.isEmpty(mPage.getTitle())) {
            mTitleView.setText(mPage.getTitle());
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mPage.getSubTitle())) {
            mSubTitleView.setText(mPage.getSubTitle());
            mSubTitleView.setVisibility(View.VISIBLE);
        } else {
            mSubTitleView.setVisibility(View.GONE);
        }
        // An empty action hides the whole clickable root frame, not only the button, so no scan
        // can be started from this page.
        if (!TextUtils.isEmpty(mPage.getAction())) {
            mActionBtonView.setText(mPage.getAction());
            mActionBtonRootView.setVisibility(View.VISIBLE);
        } else {
            mActionBtonRootView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan_page;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @OnClick(R.id.module_onboarding_scan_page_action_root)
    public void onScanPageActionClickAsked(View view) {
        // Delegate by URL
        mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                        .with(mPage.getCardScannerParameters())
                        .build())
                .withParameter("rationale_type", 2)
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());

        // The action above wraps this page's scanner parameters in a CardScannersParameters bundle
        // and targets the person and entity named in this fragment's URI. The tap is then logged
        // under the page's analytic name.
        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "Scan tapped");
    }

    public void setCallback(ModuleCallback callback) {
        // A null callback, for instance when there is no parent fragment, falls back to the shared
        // Fallback instance, so mCallback is never null.
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public boolean onNextButtonClicked() {
        // Both wizard listener hooks answer false, whatever the page state.
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }
}
