/*
 * Renders one person's profile screen and handles its edit actions. When the base class delivers a
 * Person to onSegmentPeopleLoaded, the contact and dossier sections are rebuilt from views made by
 * buildSection and filled through the handleSection overloads, and the completion percentage and
 * avatar ring are updated. A wallet-cards loader only switches the wallet label and decides
 * whether the wallet button opens the wallet or a card scan. Changing the avatar is a chain of bus
 * events: picker result, then a contact restore with CONTACT_AVATAR_LOADER_ID, then a store with
 * CONTACT_AVATAR_SAVER_ID, then a sync request. mCurrentContactId and mPictureUrl carry that
 * chain's state across these steps and through saved instance state.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import app.util.SharedHelpers;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.ktx.FontKt;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/**
 * Acts as the loader callback for the wallet cards, as a content observer on the Dossier DAO and
 * as the pull-to-refresh listener, so its callbacks come from three sources besides the bus
 * subscriptions below.
 */
public class ProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ContentObserver,
        SwipeRefreshLayout.OnRefreshListener {

    // ==============================================================================================
    // CONSTS
    // ==============================================================================================

    public static final String TAG = ProfileFragment.class.getCanonicalName();

    // Loader IDs
    public static final int WALLET_CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "walletCardsLoader");
    /**
     * This is not a Loader id: it tags the contact restore request started after an image pick,
     * and onRestoreEvent matches on it.
     */
    public static final int CONTACT_AVATAR_LOADER_ID = Authorities.createLoaderId(TAG, "contactAvatarLoader");
    /**
     * Tags the store of the contact with its new avatar; onStoreEvent matches it to trigger the
     * sync.
     */
    public static final int CONTACT_AVATAR_SAVER_ID = Authorities.createLoaderId(TAG, "contactSaver");
    /**
     * Only read in onContentRestored, where a successful operation carrying this id recreates the
     * whole activity.
     */
    public static final int CAREGIVER_SETTINGS_UPDATE_ID = Authorities.createLoaderId(TAG, "caregiver_setting.updater.id");

    // Object keys
    public static final String KEY_CURRENT_CONTACT_ID = Authorities.createKeyConst(TAG, "currentContactId");
    /**
     * Saved-state key for the cropped image path, so a pending avatar change survives recreation
     * between the pick and the restore result.
     */
    public static final String KEY_PICTURE_URL = Authorities.createKeyConst(TAG, "pictureUrl");

    // View ID keys
    public static final String SECTION_VIEW_KEY = "ProfileFragment.SECTION_VIEW_ID";
    /**
     * handleSection finds the value holder through the id that buildSection assigned from the same
     * key, so both calls must resolve to the same id.
     */
    public static final String SECTION_ICON_VIEW_KEY = "ProfileFragment.SECTION_ICON_VIEW_ID";
    public static final String SECTION_HOLDER_VIEW_KEY = "ProfileFragment.SECTION_HOLDER_VIEW_ID";

    // ==============================================================================================
    // VIEWS
    // ==============================================================================================

    @BindView(R.id.module_home_profile_viewer_avatar)
    public AvatarProgressCircleView mAvatarView;

    @BindView(R.id.module_home_profile_viewer_root)
    public FrameLayout mRootLayout;

    @BindView(R.id.module_home_profile_viewer_change_color_img)
    public ImageView mChangeColorImg;

    @BindView(R.id.module_home_profile_viewer_contactname_root)
    public LinearLayout mContactNameSection;

    @BindView(R.id.module_home_profile_viewer_contactinfo_root)
    public LinearLayout mContactInfoSection;

    @BindView(R.id.module_home_profile_viewer_dossier_root)
    public LinearLayout mDossierSection;

    @BindView(R.id.profile_sticky_view_action_edit)
    public FloatingActionButton mContentEdit;

    @BindView(R.id.module_home_profile_viewer_content_scroll)
    public ScrollView mRootScrollContent;

    @BindView(R.id.module_home_profile_viewer_percentage_complete)
    public SpannableTextView mPercentComplete;

    @BindView(R.id.module_home_profile_viewer_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefresh;

    @BindView(R.id.module_home_profile_viewer_dossier_faith_religion_root)
    public ViewGroup mFaithReligionRoot;

    @BindView(R.id.module_home_profile_viewer_faith_religion_value)
    public TextView mFaithReligionTxt;

    @BindView(R.id.module_home_profile_viewer_wallet_card_section_label)
    public TextView mWalletCardLabel;

    /**
     * Pixel sizes derived from screen density in onCreate; they must be set before any section is
     * built.
     */
    public int mMargin24;
    public int mMargin16;
    public int mPrimaryColor;
    public int mLightGray;
    public int mDarkGray;
    // observes dossier changes for view refresh
    public int mDossierObserverId;

    // ==============================================================================================
    // OBJECTS
    // ==============================================================================================

    public ModuleCallback mCallback;
    /**
     * Kept across deliveries: a Person that lacks a contact or dossier leaves the previous value
     * in place, and completion is computed only once both are known.
     */
    public Contact mContact = null;
    public Dossier mDossier = null;
    public ProfileCompletion mProfileCompletion = new ProfileCompletion();
    /**
     * Set from the displayed contact in updateContactInfos; the avatar flow uses it to query the
     * contact row to update. It is 0 until a contact is shown.
     */
    public long mCurrentContactId;
    /**
     * Path of the cropped image, held from the picker event until onRestoreEvent writes it into
     * the contact.
     */
    public String mPictureUrl;
    /**
     * Bound to the main looper so observer callbacks can be moved onto the UI thread before
     * touching views.
     */
    public final Handler mHandler;
    /**
     * Null until the wallet loader first finishes; hasWalletCards treats null like an empty list.
     */
    public List<Card> mWalletCards;

    // ==============================================================================================
    // ACCESSORS
    // ==============================================================================================

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_home_profile_viewer;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    public void setCallback(ModuleCallback callback) {
        // Substitutes the fallback callback for null, so callers of mCallback never need a null
        // check.
        mCallback = (null == callback) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    public ProfileFragment() {
        mCallback = ModuleCallback.Fallback.INSTANCE;
        mHandler = new Handler(Looper.getMainLooper());
        // Callbacks are always the fallback until onCreate installs the parent fragment's
        // callback.
        mDossierObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    }

    public static ProfileFragment newInstance(final Uri uri) {
        // Instances should be made here with the person Uri, since the action handlers derive the
        // person and entity from getUri().
        return setupInstance(new ProfileFragment(), uri);
    }

    // ==============================================================================================
    // BEHAVIOR
    // ==============================================================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears completion marks so a recreated fragment does not carry over old results.
        mProfileCompletion.reset();

        final Resources res = getResources();
        final float density = res.getDisplayMetrics().density;
        // The cast truncates: at density 1.5 this gives 24 px and 36 px, at density 2.0 it gives
        // 32 px and 48 px.
        mMargin16 = (int) (16 * density);
        mMargin24 = (int) (24 * density);
        mLightGray = ContextCompat.getColor(getContext(), R.color.grey_500);
        mDarkGray = CareDroidTheme.getInstance().getTheme().mColorLabel;
        mPrimaryColor = CareDroidTheme.getInstance().getPrimaryColor();

        // A missing parent gives null and so the fallback; a parent that does not implement
        // ModuleCallback throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound with BindView are used right after this call, so they must be bound by
        // the base implementation.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Wire UI actions
        mContentEdit.setOnClickListener((view1) -> mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                .forPerson(getUri()).on("profile").build()));

        // Retrieve transient variables
        if (null == savedInstanceState) {
            // A fresh start has no contact yet; 0 stays until updateContactInfos runs.
            mCurrentContactId = 0;
            mPictureUrl = null;
        } else {
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }

        // Reset progress circle
        mAvatarView.setMarkerProgress(0.0f);
        mAvatarView.setMarkerEnabled(false);
        mAvatarView.setProgress(0.0f);

        // Register observer
        Content.get().getSyncableDao(Dossier.class, false).registerContentObserver(mDossierObserverId, this);

        // Swipe to refresh control
        mSwipeRefresh.setSwipeableChildren(new View[]{mRootScrollContent});
        // Starts the spinner if a sync is already running, since the start event may have been
        // sent before this view existed.
        mSwipeRefresh.setRefreshing(SyncService.isSyncing());
        mSwipeRefresh.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader builds the wallet query; the results arrive in onLoadFinished.
        getLoaderManager().initLoader(WALLET_CARDS_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed and the observer removed before the base teardown, so no
        // callback touches views that are going away.
        getLoaderManager().destroyLoader(WALLET_CARDS_LOADER_ID);
        // Unregister observer
        Content.get().getSyncableDao(Dossier.class, false).unregisterContentObserver(mDossierObserverId);
        super.onDestroyView();
    }

    // ==============================================================================================
    // BEHAVIOR - Segment events
    // ==============================================================================================

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        // Either part may be null; only the parts that are present have their sections rebuilt.
        final Contact contact = person.getContact();
        final Dossier dossier = person.getDossier();

        if (null != contact) {
            mContact = contact;
            updateContactInfos(contact);
        }

        if (null != dossier) {
            mDossier = dossier;
            updateDossierInfos(dossier);
        }

        // Completion, the percentage text and the avatar are refreshed only once both contact and
        // dossier have been received at least once.
        if (null != mContact && null != mDossier) {
            mProfileCompletion.mark(mContact);
            mProfileCompletion.mark(mDossier);
            // A percentage of 0.734 rounds 73.4 to 73 and shows "73%"; 1.0 shows "100%".
            final String c = String.valueOf(Math.round(mProfileCompletion.getPercentage() * 100)) + "%";
            mPercentComplete.setText(getString(R.string.module_home_profile_content_percent_complete, c));
            // Highlights the percentage substring in the primary color inside the localized
            // sentence.
            mPercentComplete.colorify(mPrimaryColor, true, c);
            mAvatarView.load(mContact.getAvatarMedium(), person.getLocalId());
            // The marker is reset before the ring animates to the completion fraction, with a
            // duration scaled by a factor of 2.
            mAvatarView.setMarkerProgress(0.0f);
            mAvatarView.animate(null, mProfileCompletion.getPercentage(), ViewUtils.getLongAnimTimeCoeff(getActivity(), 2), true);
        }
    }

    // ==============================================================================================
    // BEHAVIOR
    // ==============================================================================================

    @OnClick
    public void onVaccinationRecordClicked() {
        // Vaccination and surgery open the same medical_procedures module; only the type parameter
        // differs.
        mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().withParameter("type", "Vaccination")
                .withSource("Profile").forPerson(getUri()).on("medical_procedures").build());
    }

    @OnClick
    public void onSurgeryRecordClicked() {
        mCallback.onModuleActionAsked(ModuleUri.performActionView().withParameter("type", "Surgery").modal()
                .withSource("Profile").forPerson(getUri()).on("medical_procedures").build());
    }

    @OnClick
    public void onProfileSharingAsked() {
        // Opens the share_with module as a modal for this person.
        mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("share_with").build());
    }

    @OnClick
    public void onWalletCardsManageClickAsked() {
        // With at least one matching card the wallet opens; otherwise, or before the loader has
        // finished, a card scan for a driver's license starts instead.
        if (hasWalletCards()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("wallet").build());
        } else {
            mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                    .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
                            CardScannersParameters.builder().with(CardScannerParameters.builder("Driver's License").build())
                                    .build()).withParameter("rationale_type", 2).forPerson(ModuleUri.getPersonId(getUri()))
                    .on(ModuleUri.getEntityName(getUri())).build());
        }
    }

    @OnClick
    public void onAvatarRootClickAsked() {
        // Editing is allowed only when network edition is allowed; the picker is tagged with TAG
        // so onResourcePickerEvent can recognize its results. Otherwise an informational toast is
        // shown.
        if (UiUtils.allowNetworkEdition()) {mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                .withTarget(TAG).cropImage()).forEveryone().build());
        } else {
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    /**
     * Selects this person's cards that are not deleted and whose label is the driver's license or
     * the photo ID label from CardsResolver. SQLException is rethrown unchecked, so it reaches the
     * loader creation.
     */
    public static PreparedQuery<Card> buildWalletCardsQuery(final Context context, final Content content, final Uri uri) {
        final List<String> labels = new ArrayList<>();
        final CardsResolver cardsResolver = new CardsResolver(context);
        // Single quotes in the driver's license label are doubled before it is used as a match
        // value.
        labels.add(cardsResolver.getDriverLicenseLabel().replace("'","''"));
        labels.add(cardsResolver.getPhotoIdLabel());

        try {
            final CardDao dao = (CardDao) content.getBaseDao(Card.class);
            final QueryBuilder<Card, Long> queryBuilder = dao.queryBuilder();
            final Where<Card, Long> where = queryBuilder.where();

            where.eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and().eq("is_deleted", false)
                    .and().in("label", labels);
            return queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean hasWalletCards() {
        // Null before the first load and an empty result both count as having no cards.
        return mWalletCards != null && !mWalletCards.isEmpty();
    }

    // ==============================================================================================
    // BEHAVIOR - Events management
    // ==============================================================================================

    @Subscribe
    public void onProfileSynced(final ProfilesSyncEvent event) {
        // Reloads only on a finished (100) successful sync for this same person while the view
        // exists.
        if (ensureView() && (100 == event.mProgress) && CareDroidException.isSuccess(event.mResult) && event.mBelovedId == ModuleUri.getPersonId(getUri())) {
            restartUriLoader(); // Restart
        }
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // On success with the entity still present, progress 0 starts the spinner and 100 stops
        // it; other progress values leave it as it is. Failure or a gone entity always stops it.
        if (event.isSuccess() && !event.mIsEntityGone) {
            if (0 == event.mProgress) {
                mSwipeRefresh.setRefreshing(true);
            } else if (100 == event.mProgress) {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Picker events for other targets are ignored, since every subscriber receives every
        // event.
        if (!event.matchTarget(TAG)) {
            return;
        }
        if (event.mCancelled) {
            hideProgressDialog();
        } else {
            if (event.isProcessing()) {
                // The progress dialog is shown only on the first processing tick (mProcessing 0),
                // not on each update.
                if (event.mProcessing == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else {
                if (event.mProcessed) {
                    hideProgressDialog();
                    // Only a result whose type ordinal is 0 takes the cropped-image path below;
                    // other processed results just close the dialog.
                    if (event.getType().ordinal() == 0) {
                        try {
                            final ResourceMediaImage resourceMediaImage = (ResourceMediaImage) event.mResult;
                            // The avatar flow continues only when there is a cropped path and the
                            // file exists. The restore result arrives asynchronously in
                            // onRestoreEvent, which uses mPictureUrl.
                            if (resourceMediaImage != null && !TextUtils.isEmpty(resourceMediaImage.getFileCroppedImage())) {
                                final File cropped = new File(resourceMediaImage.getFileCroppedImage());
                                if (cropped.exists()) {
                                    mPictureUrl = cropped.toString();
                                    final QueryBuilder<Contact, Long> query = content().getBaseDao(Contact.class).queryBuilder();
                                    query.where().idEq(mCurrentContactId);
                                    content().edit().restore(CONTACT_AVATAR_LOADER_ID, Contact.class, query, null);
                                }
                            }
                        } catch (Exception e) {
                            // A failure here, including a result that is not a ResourceMediaImage,
                            // is reported and the avatar is left unchanged.
                            CareDroidBugReport.report(e);
                        }
                    }
                } else if (event.mFailed) {
                    // The toast is shown before the dialog closes; the message comes from the
                    // event itself.
                    CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
                    hideProgressDialog();
                }
            }
        }
    }

    @Override
    public void onContentChanged(final long localId) {

        if (mDossierObserverId == localId) {
            // The reload is posted to the main thread, and ensureView is checked when it runs
            // because the view may be gone by then.
            mHandler.post(() -> {
                if (ensureView()) {
                    restartUriLoader();
                }
            });
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // refresh view only if request was from specific modules
        if (null != event) {

            // Only a successful caregiver settings operation matters; recreating the activity
            // rebuilds every screen with the new settings.
            if (event.mLoaderId == CAREGIVER_SETTINGS_UPDATE_ID) {
                if (event.isSuccess()) {
                    getActivity().recreate();
                }
            }
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        if (event.mLoaderId == CONTACT_AVATAR_LOADER_ID) {
            // Second step of the avatar flow: the freshly restored contact gets the cropped path
            // and is marked changed, then is stored under the saver id.
            if (CareAppException.isSuccess(event.mResult)) {
                if (event.mContent != null) {
                    final Contact person = (Contact) event.mContent;
                    person.setAvatarMedium(mPictureUrl);
                    person.setAvatarHasChanged(true);
                    content().edit().store(CONTACT_AVATAR_SAVER_ID, Contact.class, person);
                }
            }
        }
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        if (event.mLoaderId == CONTACT_AVATAR_SAVER_ID) {
            // Final step: once a store tagged with the saver id is reported, a sync for this
            // person is requested. It is not checked whether the store succeeded.
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{10});
        }
    }

    @Override public void onRefresh() {
        // Starts a full sync; the spinner is stopped by onSyncChanged when the sync reports
        // completion or failure.
        UiUtils.fullSync(requireContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the avatar flow's contact id and image path for onCreateView to read back.
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
        super.onSaveInstanceState(outState);
    }

    // ==============================================================================================
    // DATA SOURCE
    // ==============================================================================================

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only the wallet loader is created here; any other id returns null.
        if (id == WALLET_CARDS_LOADER_ID) {
            return Content.get().getSyncableDao(Card.class, false).getSessionListLoader(getContext(),
                    buildWalletCardsQuery(getContext(), content(), getUri()), true);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == WALLET_CARDS_LOADER_ID) {
            // The raw result is expected to be the card list from the session list loader; an
            // empty list selects the "without" label.
            mWalletCards = (List<Card>) loaderResult.mRaw;
            mWalletCardLabel.setText(hasWalletCards()
                    ? R.string.module_home_profile_viewer_wallet_card_section_with_dl_label
                    : R.string.module_home_profile_viewer_wallet_card_section_without_dl_label);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) { }

    // ==============================================================================================
    // FUNCTIONLITIES - VIEW BUILDERS
    // ==============================================================================================

    private void updateContactInfos(final Contact contact) {
        // Both containers are cleared first so repeated deliveries replace the rows instead of
        // adding to them.
        mContactInfoSection.removeAllViews();
        mContactNameSection.removeAllViews();

        mCurrentContactId = contact.getLocalId();

        // Full Name
        String name = null;
        // With full name "Jane Doe" and called-by "JD" the name becomes "Jane Doe\nJD"; with no
        // full name it is just the called-by value, which may be empty.
        if (!TextUtils.isEmpty(contact.getFullName())) {
            name = contact.getFullName();
            if (!TextUtils.isEmpty(contact.getCalledBy())) {
                name = SharedHelpers.newBuilderTwo(name, "\n").append(contact.getCalledBy()).toString();
            }
        } else {
            name = contact.getCalledBy();
        }

        View section = buildSection(R.drawable.icon_profile);
        // If either name part is empty, the single combined name is shown; otherwise the full name
        // is the value and the called-by text is the gray caption under it.
        if (TextUtils.isEmpty(contact.getFullName()) || TextUtils.isEmpty(contact.getCalledBy())) {
            handleSection(section, name);
        } else {
            handleSection(section, contact.getFullName(), contact.getCalledBy(), 0);
        }

        mContactNameSection.addView(section);

        // The four phone numbers share one section: each non-empty number adds a linked value with
        // its caption, and the section is hidden only if none is present.
        section = buildSection(R.drawable.icon_call);
        handleSection(section, contact.getPhoneNumberCell(), getString(R.string.module_home_profile_viewer_phone_section_label_cell),
                Linkify.PHONE_NUMBERS);
        handleSection(section, contact.getPhoneNumberHome(), getString(R.string.module_home_profile_viewer_phone_section_label_home),
                Linkify.PHONE_NUMBERS);
        handleSection(section, contact.getPhoneNumberWork(), getString(R.string.module_home_profile_viewer_phone_section_label_work),
                Linkify.PHONE_NUMBERS);
        handleSection(section, contact.getPhoneNumberFax(), getString(R.string.module_home_profile_viewer_phone_section_label_fax),
                Linkify.PHONE_NUMBERS);
        mContactInfoSection.addView(section);

        section = buildSection(R.drawable.icon_email);
        handleSection(section, contact.getEmailAddressHome(), getString(R.string.module_home_profile_viewer_email_section_label_home),
                Linkify.EMAIL_ADDRESSES);
        handleSection(section, contact.getEmailAddressWork(), getString(R.string.module_home_profile_viewer_email_section_label_work),
                Linkify.EMAIL_ADDRESSES);
        mContactInfoSection.addView(section);

        // Address and website each get their own section, with map and web links respectively.
        section = buildSection(R.drawable.icon_location);
        handleSection(section, contact.getFormattedAddress(), Linkify.MAP_ADDRESSES);
        mContactInfoSection.addView(section);

        section = buildSection(R.drawable.icon_website);
        handleSection(section, contact.getWebsite(), Linkify.WEB_URLS);
        mContactInfoSection.addView(section);
    }

    private void updateDossierInfos(final Dossier dossier) {
        mDossierSection.removeAllViews();

        // Birth date, SSN and blood type use a placeholder for missing data; an empty formatted
        // birth date shows the birth date label in light gray without a caption.
        View section = buildSection(R.drawable.icon_birthday);
        handleSection(section, Formatter.CZFormatter.getInstance().formatDate(dossier.getBirthDateStr()), getString(R.string.module_home_profile_viewer_birth_date_section_label_no_format),
                getString(R.string.module_home_profile_viewer_birth_date_section_label));
        mDossierSection.addView(section);

        section = buildSection(R.drawable.icon_creditcard);
        handleSection(section, dossier.getSsn(), getString(R.string.module_home_profile_viewer_ssn_section_label),
                getString(R.string.module_home_profile_viewer_ssn_section_label));
        mDossierSection.addView(section);

        section = buildSection(R.drawable.icon_blood_type);
        handleSection(section, dossier.getBloodType(), getString(R.string.module_home_profile_viewer_blood_type_section_label),
                getString(R.string.module_home_profile_viewer_blood_type_section_label));
        mDossierSection.addView(section);

        section = buildSection(R.drawable.icon_warning);
        // Missing allergies or conditions show their default text in light gray instead of hiding
        // the section.
        handleSection(section, dossier.getAllergies(), getString(R.string.module_home_profile_viewer_allergies_section_label),
                getString(R.string.module_home_profile_viewer_allergies_section_default));
        mDossierSection.addView(section);

        section = buildSection(R.drawable.icon_conditions);
        handleSection(section, dossier.getConditions(), getString(R.string.module_home_profile_viewer_medical_conditions_section_label),
                getString(R.string.module_home_profile_viewer_medical_conditions_section_default));
        mDossierSection.addView(section);

        // Faith uses a fixed row from the layout rather than a built section, so it is shown or
        // hidden directly.
        if (!TextUtils.isEmpty(dossier.getFaith())) {
            mFaithReligionRoot.setVisibility(View.VISIBLE);
            mFaithReligionTxt.setText(dossier.getFaith());
        } else {
            mFaithReligionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * The overloads below only fill in defaults; all rendering happens in the seven-argument
     * version.
     */
    public void handleSection(final View section, final String data) {
        handleSection(section, data, null, 0);
    }

    private void handleSection(final View section, final String data, final int maskFlags) {
        handleSection(section, data, null, maskFlags);
    }

    private void handleSection(final View section, final String data, final String text, final int maskFlags) {
        handleSection(section, data, text, maskFlags, null, null);
    }

    private void handleSection(final View section, final String data, final String text, final String emptyText) {
        handleSection(section, data, text, 0, emptyText, null);
    }

    public void handleSection(final View section, final String data, final SpannableTextView.ClickifyListener clickifyListener, final String... strings) {
        handleSection(section, data, null, 0, null, clickifyListener, strings);
    }

    private void handleSection(final View section, final String data, final String text, final int maskFlags,
                               final String emptyText, final SpannableTextView.ClickifyListener clickifyListener, final String... strings) {
        // True only when the data is missing and a placeholder exists; in that case the
        // placeholder is shown instead of hiding the section.
        final boolean isDataEmpty = TextUtils.isEmpty(data) && !TextUtils.isEmpty(emptyText);
        final ViewGroup valueView = (ViewGroup) section.findViewById(ViewIdGenerator.INSTANCE.getViewId(SECTION_HOLDER_VIEW_KEY));

        SpannableTextView paragraphView = null;
        // Empty data with no placeholder hides the section only if earlier calls added nothing to
        // it. For phones: no cell number leaves 0 children and the section is GONE; a home number
        // then adds rows and makes it VISIBLE.
        if (TextUtils.isEmpty(data) && !isDataEmpty) {
            section.setVisibility(0 == valueView.getChildCount() ? View.GONE : View.VISIBLE);
        } else {
            paragraphView = createValueView(isDataEmpty ? emptyText : data, maskFlags, isDataEmpty);
            section.setVisibility(View.VISIBLE);
            // Clickable spans are added only when both a listener and the target strings are
            // given.
            if (null != clickifyListener && null != strings) {
                paragraphView.clickify(mPrimaryColor, clickifyListener, strings);
            }
        }

        if (null != paragraphView) {
            final LayoutParams paragraphParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The first row in a holder has no top margin and later ones get 16dp; caption views
            // count as children too.
            paragraphParams.setMargins(0, 0 == valueView.getChildCount() ? 0 : mMargin16, 0, 0);
            valueView.addView(paragraphView, paragraphParams);
            // Captions are shown only under real data, never under a placeholder.
            if (!isDataEmpty && !TextUtils.isEmpty(text)) {
                final TextView labelView = createLabelView(text);
                valueView.addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    // ==============================================================================================
    // UTILS
    // ==============================================================================================

    private TextView createLabelView(final String text) {
        // Captions are 16sp in light gray, in the app font.
        final TextView labelView = new TextView(getActivity());
        FontKt.applyFont(getContext(), labelView);
        labelView.setText(text);
        labelView.setTextColor(mLightGray);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return (labelView);
    }

    private SpannableTextView createValueView(final String text, final int maskFlags, boolean isEmpty) {
        final SpannableTextView paragraphView = new SpannableTextView(getActivity());
        FontKt.applyFont(getContext(), paragraphView);
        // Auto-linking is turned on only for positive Linkify masks, so plain values such as blood
        // type stay unlinked.
        if (0 < maskFlags) {
            paragraphView.setLinkTextColor(mPrimaryColor);
            paragraphView.setLinksClickable(true);
            paragraphView.setAutoLinkMask(maskFlags);
            paragraphView.setDontConsumeClicks(false);
        }
        paragraphView.setText(text);
        // Placeholders are shown in light gray and real values in the theme label color.
        paragraphView.setTextColor(!isEmpty ? mDarkGray : mLightGray);
        paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return (paragraphView);
    }

    /**
     * Builds a horizontal row with a 24dp top margin: a primary-tinted icon, then a vertical
     * holder indented 32dp that handleSection fills. Each row gets the same ids from the keys, so
     * the holder is looked up inside its own row.
     */
    public View buildSection(final int iconId) {
        final LinearLayout section = new LinearLayout(getActivity());
        section.setId(ViewIdGenerator.INSTANCE.getViewId(SECTION_VIEW_KEY));
        section.setOrientation(LinearLayout.HORIZONTAL);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, mMargin24, 0, 0);
        section.setLayoutParams(layoutParams);

        final ImageView icon = new ImageView(getActivity());
        icon.setId(ViewIdGenerator.INSTANCE.getViewId(SECTION_ICON_VIEW_KEY));
        icon.setImageResource(iconId);
        icon.setColorFilter(mPrimaryColor);

        final LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        section.addView(icon, iconLayoutParams);

        final LinearLayout valueView = new LinearLayout(getActivity());
        valueView.setId(ViewIdGenerator.INSTANCE.getViewId(SECTION_HOLDER_VIEW_KEY));
        valueView.setOrientation(LinearLayout.VERTICAL);

        final LayoutParams valueLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valueLayoutParams.setMargins(mMargin16 * 2, 0, 0, 0);
        section.addView(valueView, valueLayoutParams);

        return (section);
    }

}
