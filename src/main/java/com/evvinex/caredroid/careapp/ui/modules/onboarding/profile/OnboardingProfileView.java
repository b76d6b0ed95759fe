/*
 * Runs a multi-step onboarding wizard that collects a person's profile (name, address, birth date,
 * gender, allergies, conditions) and writes it into that person's Contact and Dossier records.
 * onAttach builds the wizard model from a ProfileCompletion carried in the fragment URI.
 * onSegmentPeopleLoaded starts two restore loaders, and their results come back through
 * onRestoreContent as draft records. The pager shows the model's page sequence followed by a
 * review step whose index equals the sequence size; reaching that step locks navigation and hands
 * the drafts to ProfileSaveRunnable as a background operation. onDossierSaved then triggers a sync
 * and, when the save came from the cancel dialog, closes the module.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.StepPagerStrip;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the wizard model, the page fragments, the pager adapter and page
 * analytics, and relays module actions to the parent fragment through mCallback.
 */
public class OnboardingProfileView extends BaseFragment implements ModuleCallback,
        ModelCallbacks, PageAnalyticsCallback, PageFragmentCallback, WizardPagerAdapter.PagerAdapterCallbacks
{
    public static final String TAG = OnboardingProfileView.class.getCanonicalName();
    /**
     * Key of the ProfileCompletion parcelable inside the module URI; onAttach throws when it is
     * absent.
     */
    public static final String KEY_PROFILE_COMPLETION = Authorities.createKeyConst(TAG,"onboarding.profile.profile_completion");
    /**
     * Key under which the wizard model's own bundle is stored in the saved instance state.
     */
    private static final String KEY_WIZARD_MODEL_DATA = "onboarding_profile_model";
    /**
     * Boolean placed in the saver arguments and read back in onDossierSaved to decide whether the
     * module closes once the save finishes.
     */
    private static final String KEY_SAVE_ARGS_EXIT = Authorities.createKeyConst(TAG, "save.args.exit");
    private static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");
    private static final String KEY_ANALYTICS_PROFILE_FIELDS_EDITED = Authorities.createKeyConst(TAG, "analyticsEditedFields");
    /**
     * These ids tell apart the two restore results and the save result, because all of them arrive
     * through shared event handlers that compare mLoaderId.
     */
    private static final long CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "onboarding.contact.loader");
    private static final long DOSSIER_LOADER_ID = Authorities.createLoaderId(TAG, "onboarding.dossier.loader");
    private static final long DOSSIER_SAVER_ID = Authorities.createLoaderId(TAG, "onboarding.dossier.saver");

    /**
     * Text colour of the Next button while the current page does not allow advancing.
     */
    @BindColor(R.color.grey_500) int mDisabledColor;
    @BindView(R.id.module_onboarding_profile_pager) LockableViewPager mPager;
    @BindView(R.id.module_onboarding_profile_pager_strip) StepPagerStrip   mStepPagerStrip;
    @BindView(R.id.module_onboarding_profile_bton_next) Button           mNextButton;
    @BindView(R.id.module_onboarding_profile_bton_prev) Button           mPrevButton;


    /**
     * Suffix of every analytics dedup key, so each view or action is tracked once per token; kept
     * across recreation through retain-instance and the saved state.
     */
    private String mAnalyticToken;
    /**
     * Starts at the fallback so calls made before the parent is attached, or after a null parent,
     * still have a target.
     */
    private ModuleCallback mCallback               = ModuleCallback.Fallback.INSTANCE;
    private AbstractWizardModel mWizardModel;
    /**
     * Cached copy of the model's page sequence, refreshed in onPageTreeChanged; its size is also
     * the pager index of the review step.
     */
    private List<Page> mCurrentPageSequence;
    private WizardPagerAdapter mPagerAdapter;
    /**
     * Names of edited fields, collected once each and reported on exit. Restoring from a bundle
     * that lacks the key yields null, which is why later uses check for null.
     */
    private ArrayList<String> mEditedProfileFields = new ArrayList<>();
    /**
     * Both drafts stay null until onRestoreContent receives them, and the save runnable writes
     * nothing unless both are set.
     */
    private Contact mContactDraft;
    private Dossier mDossierDraft;

    public OnboardingProfileView()
    {
        super();
    }

    public static OnboardingProfileView newInstance(final Uri uri)
    {
        final OnboardingProfileView pane = new OnboardingProfileView();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        pane.setArguments(arguments);
        // The retained instance keeps fields such as mAnalyticToken over configuration changes,
        // which is why onCreate only fills the token when it is still empty.
        pane.setRetainInstance(true);
        return pane;
    }

    public void setCallback(@Nullable ModuleCallback callback)
    {
        // A null callback is replaced by the fallback, so mCallback is never null.
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The profile completion is mandatory; without it the wizard model cannot be built.
        final ProfileCompletion profileCompletion = (ProfileCompletion) ModuleUri.getParcelableArguments(getUri(), KEY_PROFILE_COMPLETION);
        if(profileCompletion == null)
        {
            throw new IllegalArgumentException("You should provide the profile completion as a parcelable argument (key: "+ KEY_PROFILE_COMPLETION + ")");
        }
        // The model is rebuilt on every attach, and the page sequence is cached from it right away
        // so later methods can use its size.
        mWizardModel = new OnboardingProfileWizardModel(getActivity(), getUri(), profileCompletion);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A token that survived through the retained instance is kept; otherwise a token from the
        // saved state wins, and the current UTC time string is used only when none was saved.
        if(TextUtils.isEmpty(mAnalyticToken))
        {
            String todayStr = TimeUtils.getTimeNowUTCStr();
            if(savedInstanceState != null)
            {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, todayStr);
            }
            else
            {
                mAnalyticToken = todayStr;
            }
        }

        // The parent fragment must implement ModuleCallback or this cast throws
        // ClassCastException; a missing parent leaves the fallback in place.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull final Person person)
    {
        try
        {
            long personId = ModuleUri.getPersonId(getUri());
            // A person id of 0 means the URI names no person, so neither record is loaded and both
            // drafts stay null.
            if(personId != 0)
            {
                // Retrieve the contact (of the uri and bind it to the view model)
                if(!content().edit().isLoading(CONTACT_LOADER_ID))
                {
                    Dao<Contact, Long> daoContact = Content.get().getBaseDao(Contact.class);
                    QueryBuilder<Contact, Long> qbuilderContact = daoContact.queryBuilder();
                    Where<Contact, Long> whereContact = qbuilderContact.where();
                    // The contact is looked up by its person_local_id column; the result is picked
                    // up in onRestoreContent by CONTACT_LOADER_ID.
                    whereContact.eq("person_local_id", personId);
                    content().edit().restore(CONTACT_LOADER_ID, Contact.class, qbuilderContact, null);
                }
                // Retrieve the dossier (of the uri and bind it to the view model)
                if(!content().edit().isLoading(DOSSIER_LOADER_ID))
                {
                    Dao<Dossier, Long> daoDossier = Content.get().getBaseDao(Dossier.class);
                    QueryBuilder<Dossier, Long> qbuilderDossier = daoDossier.queryBuilder();
                    Where<Dossier, Long> whereDossier = qbuilderDossier.where();
                    // The dossier uses the same person filter, and its result is matched by
                    // DOSSIER_LOADER_ID.
                    whereDossier.eq("person_local_id", personId);
                    content().edit().restore(DOSSIER_LOADER_ID, Dossier.class, qbuilderDossier, null);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while building the queries is reported and swallowed, which leaves the
            // drafts unset.
            CareDroidBugReport.report(TAG, "Failed to restore or load the dossier info", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        if(savedInstanceState != null)
        {
            // Saved answers are loaded into the model before the listener is registered and before
            // the pager is set up, so the first page tree already includes them.
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
            mEditedProfileFields = savedInstanceState.getStringArrayList(KEY_ANALYTICS_PROFILE_FIELDS_EDITED);
        }
        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between pages.
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());
        // The offscreen limit is set from the page count so that every page fragment stays alive
        // and keeps its entered values; with 6 pages the pager keeps up to 6 pages on each side of
        // the current one.
        mPager.setAdapter(mPagerAdapter);

        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener()
        {
            @Override
            public void onPageStripSelected(int position)
            {
                // A tapped step is clamped to the last page the adapter exposes; tapping step 5
                // while the adapter has 3 pages selects index 2.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position)
                {
                    mPager.setCurrentItem(position);
                }
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the strip in step with swipes and button moves, then refreshes the buttons
                // for the new page.
                mStepPagerStrip.setCurrentPage(position);

                updateBottomBar();
            }
        });

        // Initialises the sequence, strip count and adapter cut-off before the first bottom bar
        // update.
        onPageTreeChanged();
        updateBottomBar();

        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On the review step the Next button reads Done and exits; on any other page it
                // advances.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size())
                {
                    onExitAsked(null);
                }
                else
                {
                    moveToNextPage();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Prev is hidden on the first page, so this is not reached at index 0 through the
                // button.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The model data, analytics token and edited fields saved here are read back in onCreate
        // and onCreateView.
        outState.putBundle(KEY_WIZARD_MODEL_DATA, mWizardModel.save());
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        outState.putStringArrayList(KEY_ANALYTICS_PROFILE_FIELDS_EDITED, mEditedProfileFields);
    }

    @Subscribe
    public void onRestoreContent(@NonNull final RestoreContentEvent event)
    {
        // Both restore loaders share this handler; results are ignored without a view, on failure,
        // or when empty, and are routed by loader id.
        if (ensureView() && CareAppException.isSuccess(event.mResult) && event.mContent != null)
        {
            if (event.mLoaderId == CONTACT_LOADER_ID)
            {
                final Contact contact = (Contact) event.mContent;
                if (contact != null)
                {
                    mContactDraft = contact;
                    // The record stays flagged as a draft until the save runnable clears the flag
                    // and stores it.
                    mContactDraft.setIsDraft(true);
                }
            }

            if (event.mLoaderId == DOSSIER_LOADER_ID)
            {
                final Dossier dossier = (Dossier) event.mContent;
                if(dossier != null)
                {
                    mDossierDraft = dossier;
                    mDossierDraft.setIsDraft(true);
                }
            }
        }
    }

    @Override
    public Fragment getReviewFragment()
    {
        return OnboardingProfileReview.newInstance(getUri());
    }

    @Override
    public boolean onBackButtonPressed()
    {
        // On a form page Back asks whether to abandon onboarding; on the review step it exits at
        // once. The event is always reported as consumed.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size())
        {
            showCancelDialog();
        }
        else
        {
            onExitAsked(null); // Exit the Onboarding Flow
        }

        return true;
    }

    @Override
    public Page onGetPage(String key)
    {
        return mWizardModel.findByKey(key);
    }

    @Override
    public final void moveToNextPage()
    {
        final Fragment fragment = mPagerAdapter.getCurrentItem();
        // The current page is told first so it can push its input into the model before the pager
        // moves on.
        if(fragment != null && fragment instanceof WizardPageListener)
        {
            ((WizardPageListener)fragment).onMoveToNextPage();
        }
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onExitAsked(@Nullable Uri moduleResultUri)
    {
        // Edited fields are reported before the close-and-send action for this person is handed to
        // the parent.
        trackEditedProfileFields();
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().withModuleResultUri(moduleResultUri)
                .forPerson(getUri()).on("onboarding_profile").build());
    }

    @Override
    public void setPageLocked(boolean locked)
    {
        // Locking both the pager and the strip stops any further navigation; updateBottomBar does
        // this once the review step is reached.
        mPager.setLocked(locked);
        mStepPagerStrip.setEnabled(!locked);
    }

    @Override
    public List<Page> getCurrentPageSequence()
    {
        return mCurrentPageSequence;
    }

    @Override
    public void onPageChanged(Fragment previous, Fragment selected)
    {
        // A page left by swiping gets the same notification as one left through Next, so its input
        // is committed either way.
        if(previous != null && previous instanceof WizardPageListener)
        {
            ((WizardPageListener)previous).onMoveToNextPage();
        }
    }

    @Override
    public void onPageDataChanged(Page page)
    {
        // Only required pages can move the cut-off; an optional page only needs the buttons
        // refreshed.
        if (page.isRequired())
        {
            if (recalculateCutOffPage())
            {
                mPagerAdapter.notifyDataSetChanged();
            }
        }

        updateBottomBar();
    }

    @Override
    public void onPageTreeChanged()
    {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // The strip counts one step more than the sequence for the review step.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        if (recalculateCutOffPage())
        {
            // The adapter is notified only when the cut-off actually moved.
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onModuleActionAsked(final Uri uri)
    {
        mCallback.onModuleActionAsked(uri);
    }

    @Subscribe
    public void onDossierSaved(@Nullable final ContentOperationEvent event)
    {
        // Only results of this fragment's saver are handled.
        if (ensureView() && event != null && event.mLoaderId == DOSSIER_SAVER_ID)
        {
            if(!event.isSuccess())
            {
                // A failed save is reported, but the sync and the optional exit still run.
                CareDroidBugReport.report(TAG, "Failed to save the dossier info", event.mResult);
            }
            UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{10});
            Bundle args = (Bundle) event.mUserArgs;
            // Only the save started from the cancel dialog carries exit=true; the save made on
            // reaching the review step passes false, so the user stays there until Done.
            if(args != null && args.getBoolean(KEY_SAVE_ARGS_EXIT))
            {
                onExitAsked(null);
            }
        }
    }

    /* ********************************************** */
    /* ----------------- BUSINESS ----------------- */
    /* ********************************************** */
    private void showCancelDialog()
    {
        // The positive button keeps the user in the wizard; the negative button saves the profile
        // with exit=true, and the module closes once onDossierSaved receives the result.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.module_onboarding_dialog_cancel_title)
                .setMessage(R.string.module_onboarding_dialog_cancel_message)
                .setPositiveButton(R.string.module_onboarding_dialog_cancel_nok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Continue onboarding");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.module_onboarding_dialog_cancel_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Cancel onboarding");
                        saveProfile(true);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        // This branch runs on every call while the review step is shown, from page selection, data
        // changes or tree changes. A repeated save is skipped while one is still running, and the
        // view event is deduplicated by its key.
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.pods_wizard_done);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
            mNextButton.setEnabled(true);
            mPrevButton.setVisibility(View.INVISIBLE);

            EventProvider.get().post(OnboardingEvent.done());

            setPageLocked(true);
            saveProfile(false);
            trackOnboardingProfileInteraction("Congrats");
        }
        else
        {
            Page page = mCurrentPageSequence.get(position);
            trackOnboardingProfileInteraction(page.getAnalyticName());
            // A resource id of 0 means the page sets no custom label, so the default Next text is
            // used.
            if(page.getNextButtonStringRes() != 0)
            {
                mNextButton.setText(page.getNextButtonStringRes());
            }
            else
            {
                mNextButton.setText(R.string.pods_wizard_next);
            }
            // The page decides whether it may be left; the button's colour and enabled state both
            // follow that decision.
            boolean isNextButtonEnabled = page.isNextButtonEnabled();
            mNextButton.setTextColor(isNextButtonEnabled ? CareDroidTheme.getInstance().getPrimaryColor() : mDisabledColor);
            mNextButton.setBackgroundColor(Color.TRANSPARENT);
            mNextButton.setEnabled(isNextButtonEnabled);
            // Prev is hidden on the first page.
            mPrevButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean recalculateCutOffPage()
    {
        // With no blocking page the cut-off is the sequence size plus one for the review step.
        // Otherwise it is the index of the first required, incomplete page: with [name required
        // and done, address required and not done, gender] it becomes 1.
        int cutOffPage = mCurrentPageSequence.size() + 1; // + 1 = review step

        for (int i = 0; i < mCurrentPageSequence.size(); i++)
        {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted())
            {
                cutOffPage = i;
                break;
            }
        }

        // Returns true only on a change, so callers refresh the adapter only when needed.
        if (mPagerAdapter.getCutOffPage() != cutOffPage)
        {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * Private runnable used to save draft information
     */
    private static final class ProfileSaveRunnable implements RunnableExt
    {
        private final Uri                              mUri;
        private final WeakReference<Context>           mContextRef;
        private final WeakReference<List<Page>>        mPageListRef;
        private final Contact                          mContact;
        private final Dossier                          mDossier;

        public ProfileSaveRunnable(@NonNull final Context context,
                                   @NonNull final Uri uri,
                                   @NonNull final List<Page> pageList,
                                   @Nullable final Contact contact,
                                   @Nullable final Dossier dossier)
        {
            mUri = uri;
            mContextRef = new WeakReference<>(context);
            mPageListRef = new WeakReference<>(pageList);
            mContact = contact;
            mDossier = dossier;
        }

        @Override
        public void run() throws Exception
        {
            // If either restore never finished, both records are left untouched.
            if (mContact == null || mDossier == null) return;
            final Context context = mContextRef.get();
            if (context != null)
            {
                final List<Page> pageList = mPageListRef.get();
                if (pageList != null)
                {
                    // Only keys present in a page's data change a field, so questions with no
                    // answer keep their restored values; if two pages share a key, the later page
                    // wins.
                    for (Page page: pageList)
                    {
                        Bundle pageData = page.getData();
                        if (pageData.containsKey(OnboardingProfilePageName.NAME))
                        {
                            mContact.setFullName(pageData.getString(OnboardingProfilePageName.NAME));
                        }
                        if (pageData.containsKey(OnboardingProfilePageAddress.ADDRESS_LINE_1))
                        {
                            mContact.setStreetAddress1(pageData.getString(OnboardingProfilePageAddress.ADDRESS_LINE_1));
                        }
                        if (pageData.containsKey(OnboardingProfilePageAddress.ADDRESS_LINE_2))
                        {
                            mContact.setStreetAddress2(pageData.getString(OnboardingProfilePageAddress.ADDRESS_LINE_2));
                        }
                        if (pageData.containsKey(OnboardingProfilePageAddress.CITY))
                        {
                            mContact.setCity(pageData.getString(OnboardingProfilePageAddress.CITY));
                        }
                        if (pageData.containsKey(OnboardingProfilePageAddress.STATE))
                        {
                            mContact.setState(pageData.getString(OnboardingProfilePageAddress.STATE));
                        }
                        if (pageData.containsKey(OnboardingProfilePageAddress.POSTAL_CODE))
                        {
                            mContact.setPostalCode(pageData.getString(OnboardingProfilePageAddress.POSTAL_CODE));
                        }

                        if (pageData.containsKey(OnboardingProfilePageBirthDate.BIRTH_DATE))
                        {
                            mDossier.setBornOn(pageData.getString(OnboardingProfilePageBirthDate.BIRTH_DATE));
                        }

                        if (pageData.containsKey(OnboardingProfilePageGender.GENDER))
                        {
                            // The gender comes as display text and is converted through the
                            // context.
                            mDossier.setGenderFromDisplay(context, pageData.getString(OnboardingProfilePageGender.GENDER));
                        }

                        if (pageData.containsKey(OnboardingProfilePageAllergies.ALLERGIES))
                        {
                            // Multi-value answers are flattened to newline-separated text, see
                            // getCollection.
                            mDossier.setAllergies(getCollection(pageData, OnboardingProfilePageAllergies.ALLERGIES));
                        }

                        if (pageData.containsKey(OnboardingProfilePageConditions.CONDITIONS))
                        {
                            mDossier.setConditions(getCollection(pageData, OnboardingProfilePageConditions.CONDITIONS));
                        }
                    }

                    // Store the contact as a non-draft record
                    mContact.setIsDraft(false);
                    // Both records are written through the syncable DAOs with createOrUpdate,
                    // which inserts a new row or updates the existing one.
                    ContactDao contactDao = (ContactDao) Content.get().getSyncableDao(Contact.class, true);
                    contactDao.createOrUpdate(mContact);

                    // Store the dossier as a non-draft record
                    mDossier.setIsDraft(false);
                    DossierDao dossierDao = (DossierDao) Content.get().getSyncableDao(Dossier.class, true);
                    dossierDao.createOrUpdate(mDossier);
                }
            }
        }

        /**
         * Joins the non-blank entries of a string list, each followed by a newline, and keeps them
         * untrimmed. ["Peanuts", " ", "Dust"] gives "Peanuts\nDust\n", and a missing list gives an
         * empty string.
         */
        private String getCollection(@NonNull final Bundle pageData, @NonNull final String key)
        {
            StringBuilder builder = new StringBuilder();
            ArrayList<String> collection = pageData.getStringArrayList(key);
            if (collection != null)
            {
                for (String item: collection)
                {
                    if(!TextUtils.isEmpty(item.trim()))
                    {
                        builder.append(item + "\n");
                    }
                }
            }
            return builder.toString();
        }
    }

    /**
     * The exit flag travels in the operation's arguments and comes back as mUserArgs in
     * onDossierSaved. A request made while a save is running is skipped together with its exit
     * flag.
     */
    private void saveProfile(boolean exit)
    {
        final Bundle saverArgs = new Bundle();
        saverArgs.putBoolean(KEY_SAVE_ARGS_EXIT, exit);

        if(!Content.get().edit().isPerforming(DOSSIER_SAVER_ID))
        {
            // The drafts and the page sequence are captured as they are at the moment of the call.
            final RunnableExt saver = new ProfileSaveRunnable(getContext(), getUri(), mCurrentPageSequence, mContactDraft, mDossierDraft);
            Content.get().edit().perform(DOSSIER_SAVER_ID, saver, saverArgs);
        }
    }

    /* ********************************************* */
    /* ----------------- ANALYTICS ----------------- */
    /* ********************************************* */
    private void trackOnboardingProfileInteraction(@NonNull final String pageName)
    {
        final JSONObject onboardingProfileView = new JSONObject();
        Analytics.put(onboardingProfileView, "Onboarding type", "Profile");
        Analytics.put(onboardingProfileView, "Page", pageName);
        // The pageName@token key makes each page view count once per token, even though
        // updateBottomBar runs many times per page.
        Analytics.getInstance().trackEventOnce(String.format("%s@%s", pageName, mAnalyticToken), "Onboarding profile view", onboardingProfileView);
    }

    @Override
    public void trackPageAnalyticsAction(final String pageName, final String actionName, final JSONObject properties)
    {
        JSONObject pageProperties = properties;
        if(pageProperties == null)
        {
            pageProperties = new JSONObject();
        }

        // Edited fields are collected once each and reported together on exit;
        // only the cancel/continue actions are tracked right away
        boolean validateAction = !(TextUtils.equals(actionName, "Cancel onboarding") || TextUtils.equals(actionName, "Continue onboarding"));

        // Any other action name counts as an edited field and is recorded once; with ["Name"]
        // already held, another "Name" action adds nothing.
        if(mEditedProfileFields != null && !(mEditedProfileFields.contains(actionName)) && validateAction)
        {
            // The field has not been edited before, add it to the fields to report
            mEditedProfileFields.add(actionName);
        }
        else if(!validateAction)
        {
            Analytics.put(pageProperties, "Onboarding type", "Profile");
            Analytics.put(pageProperties, "Page", pageName);
            Analytics.put(pageProperties, "Action", actionName);
            // The actionName@token key tracks Cancel and Continue at most once each per token.
            Analytics.getInstance().trackEventOnce(String.format("%s@%s", actionName, mAnalyticToken), "Onboarding profile action", pageProperties);
        }
    }

    @Override
    public void trackPageAnalyticsAction(final String pageName, final String actionName)
    {
        trackPageAnalyticsAction(pageName, actionName, null);
    }

    private void trackEditedProfileFields()
    {
        if(mEditedProfileFields != null && !mEditedProfileFields.isEmpty())
        {
            // The dedup key uses the array's text form, so the same fields in the same order are
            // reported once per token.
            final JSONArray onboardingActionArray = new JSONArray(mEditedProfileFields);
            JSONObject onboardingActionObj = new JSONObject();
            Analytics.put(onboardingActionObj, "Onboarding type", "Profile");
            Analytics.put(onboardingActionObj, "Fields", onboardingActionArray);
            Analytics.getInstance().trackEventOnce(String.format("%s@%s", onboardingActionArray, mAnalyticToken), "Onboarding profile action", onboardingActionObj);
        }
    }

    /* ******************************************* */
    /* ----------------- LAYOUT ------------------ */
    /* ******************************************* */
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_onboarding_profile;
    }

    @Override
    public boolean loadModuleUriComponents()
    {
        return true;
    }
}
