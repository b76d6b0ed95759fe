package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.google.android.material.textfield.TextInputEditText;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

public class OnboardingProfilePageAddressView extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, WizardPageListener {

    /**
     * Argument key for the wizard page key; onCreate reads it and passes it to onGetPage.
     */
    protected static final String KEY_PAGE = Authorities.createKeyConst(TAG, "key");
    /**
     * Id of the single contact loader; onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "onboarding.address.contact.loader");

    @BindView(R.id.address_info_address_line_1)
    AddressEditText mAddressInfoAddressLine1;

    @BindView(R.id.address_info_address_line_2)
    TextInputEditText mAddressInfoAddressLine2;

    @BindView(R.id.address_info_city)
    TextInputEditText mAddressInfoCity;

    @BindView(R.id.address_info_zipcode)
    TextInputEditText mAddressInfoZipcode;

    @BindView(R.id.address_info_address_line_1_container)
    TextInputLayoutExt mAddressInfoAddressLine1Container;

    @BindView(R.id.address_info_address_line_2_container)
    TextInputLayoutExt mAddressInfoAddressLine2Container;

    @BindView(R.id.address_info_city_container)
    TextInputLayoutExt mAddressInfoCityContainer;

    @BindView(R.id.address_info_zipcode_container)
    TextInputLayoutExt mAddressInfoZipcodeContainer;

    @BindView(R.id.address_info_state)
    AutoCompleteTextView mAddressInfoState;

    @BindView(R.id.address_info_state_container)
    TextInputLayoutExt mAddressInfoStateContainer;

    // Holds the address fields revealed once the first address field is filled
    @BindView(R.id.address_info_address_secondary_root)
    LinearLayout mAddressInfoAddressSecondaryRoot;

    // View elements
    @BindView(R.id.module_onboarding_profile_page_address_title)
    TextView mTitleView;

    @BindView(R.id.module_onboarding_profile_page_scrollview)
    ScrollView mScrollView;


    // Address
    private SimpleTextWatcher mAddressLine1Watcher;
    private SimpleTextWatcher mAddressLine2Watcher;
    private SimpleTextWatcher mCityWatcher;
    private SimpleTextWatcher mStateWatcher;
    private SimpleTextWatcher mPostalCodeWatcher;

    /**
     * Do-nothing defaults so the fields point somewhere before onAttach replaces them with the
     * parent fragment.
     */
    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    /**
     * The page whose data bundle receives the field values; it is resolved in onCreate and is null
     * before that.
     */
    private Page mPage;
    private PreparedQuery<Contact> mContactQuery;
    /**
     * True once the secondary fields are shown, either after the first non-blank input or after
     * prefill found address data; while it is true the expand animation does not run again.
     */
    private boolean mExpanded;
    /**
     * The loaded contact; once it is set, later loader results no longer refill the fields.
     */
    private Contact mContact;

    public OnboardingProfilePageAddressView() {
        // Each watcher is tied to the page-data key of the field it will observe.
        mAddressLine1Watcher = createAddressFieldWatcher(OnboardingProfilePageAddress.ADDRESS_LINE_1);
        mAddressLine2Watcher = createAddressFieldWatcher(OnboardingProfilePageAddress.ADDRESS_LINE_2);
        mCityWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.CITY);
        mStateWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.STATE);
        mPostalCodeWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.POSTAL_CODE);
    }

    /**
     * The page key and URI go into the arguments, so a fragment recreated by the system can still
     * find its page and person.
     */
    public static OnboardingProfilePageAddressView newInstance(Uri uri, String pageKey) {
        OnboardingProfilePageAddressView fragment = new OnboardingProfilePageAddressView();
        Bundle args = new Bundle();
        args.putString(KEY_PAGE, pageKey);
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The parent fragment must implement both PageFragmentCallback and PageAnalyticsCallback;
        // a parent of another type makes these casts throw.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts once the activity exists and reports back through onCreateLoader and
        // onLoadFinished on this fragment.
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // onAttach runs before onCreate, so the callback here is already the parent; the arguments
        // are expected to come from newInstance.
        mPage = mPageFragmentCallback.onGetPage(arguments.getString(KEY_PAGE));
        // The person id comes from this fragment's URI; onCreateLoader later hands this query to
        // the session list loader.
        mContactQuery = ContactsAdapter.prepareContactForPersonQuery(ModuleUri.getPersonId(getUri()));

        mAddressLine1Watcher = createAddressFieldWatcher(OnboardingProfilePageAddress.ADDRESS_LINE_1);
        mAddressLine2Watcher = createAddressFieldWatcher(OnboardingProfilePageAddress.ADDRESS_LINE_2);
        mCityWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.CITY);
        mStateWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.STATE);
        mPostalCodeWatcher = createAddressFieldWatcher(OnboardingProfilePageAddress.POSTAL_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound views are used right after this call, so super.onCreateView is relied on to
        // inflate getLayoutId and bind them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(mPage.getTitle());

        mAddressInfoAddressLine1.addTextChangedListener(mAddressLine1Watcher);
        mAddressInfoAddressLine2.addTextChangedListener(mAddressLine2Watcher);
        mAddressInfoCity.addTextChangedListener(mCityWatcher);
        mAddressInfoState.addTextChangedListener(mStateWatcher);
        mAddressInfoZipcode.addTextChangedListener(mPostalCodeWatcher);

        // State suggestions come from the us_states array; a threshold of 1 shows matches after
        // the first typed character.
        BoldArrayAdapter adapter = new BoldArrayAdapter<>(getActivity(), R.layout.autocomplete_result_item, R.id.result_text, getResources().getStringArray(R.array.us_states));
        mAddressInfoState.setAdapter(adapter);
        mAddressInfoState.setThreshold(1);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The watchers live as long as the fragment, so they are detached from the views being
        // destroyed; onCreateView attaches them to the new views when the view is rebuilt.
        mAddressInfoAddressLine1.removeTextChangedListener(mAddressLine1Watcher);
        mAddressInfoAddressLine2.removeTextChangedListener(mAddressLine2Watcher);
        mAddressInfoCity.removeTextChangedListener(mCityWatcher);
        mAddressInfoState.removeTextChangedListener(mStateWatcher);
        mAddressInfoZipcode.removeTextChangedListener(mPostalCodeWatcher);

        // Destroying the loader means a rebuilt view starts a new load when onActivityCreated runs
        // again.
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    /**
     * Builds a watcher that mirrors one field into the page data under bundleKey. For example,
     * typing "  Main St " stores "Main St", and clearing the field stores null, so a blank field
     * keeps no old value.
     */
    private SimpleTextWatcher createAddressFieldWatcher(final String bundleKey) {
        return new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Does nothing unless ensureView reports that the views are available.
                if (ensureView()) {
                    final String value = s.toString().trim();
                    if (!mExpanded && !TextUtils.isEmpty(value)) {
                        ViewUtils.EditorAnimator.getInstance().slideAndFadeIn(mAddressInfoAddressSecondaryRoot,
                                mAddressInfoAddressSecondaryRoot.getHeight(), mScrollView);
                        scrollAddressViewToTop();
                        mAddressInfoAddressLine1Container.applySecondaryHint();
                        mExpanded = true;
                    }
                    if (!TextUtils.isEmpty(value)) {
                        mPage.getData().putString(bundleKey, value);
                        // An analytics action is sent on every non-blank change, not once per
                        // page.
                        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "address");
                    } else {
                        mPage.getData().putString(bundleKey, null);
                    }
                }
            }
        };
    }

    private void scrollAddressViewToTop() {
        // The scroll is posted 50 ms later on a Handler for the calling thread's looper and
        // targets the top of the line-1 container.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, mAddressInfoAddressLine1Container.getTop());
            }
        }, 50);
    }

    /**
     * Copies the loaded contact into the fields, then decides what to show and where focus goes.
     */
    private void prefillAddressFields() {

        if (ensureView() && mContact != null) {
            mAddressInfoAddressLine1.removeTextChangedListener(mAddressLine1Watcher);
            mAddressInfoAddressLine1.setText(mContact.getStreetAddress1());
            mAddressInfoAddressLine2.setText(mContact.getStreetAddress2());
            mAddressInfoCity.setText(mContact.getCity());
            mAddressInfoState.setText(mContact.getState());
            mAddressInfoZipcode.setText(mContact.getPostalCode());

            // mContact.isOneAddressFieldPresent() decides whether the secondary block is shown at
            // once, without animation, or stays hidden until input.
            mExpanded = mContact.isOneAddressFieldPresent();

            if (mExpanded) {
                mAddressInfoAddressSecondaryRoot.setVisibility(View.VISIBLE);
                mAddressInfoAddressLine1Container.applySecondaryHint();
            } else {
                mAddressInfoAddressSecondaryRoot.setVisibility(View.GONE);
            }
            mAddressInfoAddressLine1.addTextChangedListener(mAddressLine1Watcher);

            final boolean shouldDisplayedSearchResultWithoutDetails = mAddressInfoCityContainer.isEmpty() || mAddressInfoStateContainer.isEmpty() || mAddressInfoZipcodeContainer.isEmpty();
            if (!mAddressInfoAddressLine1Container.isEmpty() && shouldDisplayedSearchResultWithoutDetails) {
                showAddressSearchResults();
            } else if (mAddressInfoAddressLine1Container.isEmpty()) {
                ViewUtils.showKeyboardAndFocus(getActivity(), mAddressInfoAddressLine1);
            } else if (mAddressInfoCityContainer.isEmpty()) {
                ViewUtils.showKeyboardAndFocus(getActivity(), mAddressInfoCity);
            } else if (mAddressInfoStateContainer.isEmpty()) {
                ViewUtils.showKeyboardAndFocus(getActivity(), mAddressInfoState);
            } else if (mAddressInfoZipcodeContainer.isEmpty()) {
                ViewUtils.showKeyboardAndFocus(getActivity(), mAddressInfoZipcode);
            }
        }
    }

    private void showAddressSearchResults() {

        // Runs 500 ms later; the null check covers the binding having been cleared in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAddressInfoAddressLine1 == null) {
                    return;
                }
                mAddressInfoAddressLine1.clearFocus();
                mAddressInfoAddressLine1.requestFocus();
                mAddressInfoAddressLine1.setSelection(mAddressInfoAddressLine1.getText().toString().length());
                mAddressInfoAddressLine1.filter(mAddressInfoAddressLine1.getTrimmedText(), null);
            }
        }, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_address;
    }


    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only the contact loader id is handled; any other id yields null.
        if (id == CONTACT_LOADER_ID) {
            return Content.get().getBaseDao(Contact.class).getSessionListLoader(getActivity(), mContactQuery, true);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // A result that arrives with no view is dropped; mContact stays null, so a later result
        // can still prefill.
        if (!ensureView()) {
            return;
        }
        if (data != null && data.mRaw != null) {
            if (loader.getId() == CONTACT_LOADER_ID) {
                List<Contact> contacts = (List<Contact>) data.mRaw;
                // Only the first matching contact is used; an empty list gives null and leaves the
                // fields untouched.
                Contact contact = contacts.isEmpty() ? null : contacts.get(0);

                // Fill in fields
                if (mContact == null && contact != null) {
                    // Prefill happens only for the first contact seen; later loader deliveries are
                    // ignored, so they cannot overwrite what the user has typed.
                    mContact = contact;
                    prefillAddressFields();
                }
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        // No toolbar title; the page heading is shown in mTitleView instead.
        return "";
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    // ------------------------------------------------------------------------------------------
    // Event
    // ------------------------------------------------------------------------------------------

    @Subscribe
    public void onAddressDetailsRetrieved(PlaceDetailsEvent event) {
        // Events without a details result are ignored, as are events that arrive with no view.
        if (event.mResult == null || event.mResult.getResult() == null) {
            return;
        }

        if (!ensureView()) {
            return;
        }

        if (mAddressInfoAddressLine1.getPlacesRequestToken() == event.mToken) {
            AddressComponentList addressComponents = event.mResult.getResult().getAddressComponents();
            ViewUtils.changeKeyboardVisibilityFromWindow(mAddressInfoAddressLine1.getContext(), mAddressInfoAddressLine1, false);
            scrollAddressViewToTop();

            mAddressInfoAddressLine1.dismissDropDown();
            mAddressInfoAddressLine1.clearFocus();

            ViewUtils.focusOnView(mAddressInfoAddressLine2);
            mAddressInfoAddressLine1.setText(addressComponents.getAddressLine1());
            mAddressInfoCity.setText(addressComponents.getCity());
            mAddressInfoState.setText(addressComponents.getStateAbbreviated());
            mAddressInfoZipcode.setText(addressComponents.getPostalCode());
        }
    }

    @Override
    public boolean onMoveToNextPage() {
        // Moving to the next page is always allowed, in line with the page always reporting itself
        // complete.
        return true;
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }
}
