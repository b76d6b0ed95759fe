/*
 * Shows a grid of share previews for the selected person's medications, and turns taps on them
 * into viewer actions. When the segment person arrives, loadPreviews builds four previews and
 * starts a PreviewsCheckTask. The task sends a HEAD request for each preview in the background and
 * publishes each one that succeeds to the adapter. At the end it shows either the grid or the scan
 * promote card, depending on whether any request succeeded. The adapter is created in onCreateView
 * and must exist before a task is built, because the task's constructor resets it. Actions go to
 * the parent fragment's ModuleCallback, or to a fallback when there is none.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.HttpHeadHandler;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.cards.CardScanUpload;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromoteStatic;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MedicationSharePreviewsFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = MedicationSharePreviewsFragment.class.getSimpleName();

    /**
     * Header positions of the two cards that addCards registers with the cards wrapper.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    public static final int CARD_SCAN_UPLOAD_POSITION = 1;

    /**
     * Loader id of the selected person loader
     */
    public static final int SELECTED_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "selectedPersonLoaderId");

    /**
     * The running task uses this list by reference; loadPreviews clears and refills it only when
     * no task is tracked, so it does not change while a check reads it.
     */
    public final List<Preview> mPreviews = new ArrayList<>();

    @BindView(R.id.module_medications_share_previews_list)
    public GridView mPreviewsView;

    @BindView(R.id.module_medications_share_previews_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_medications_share_previews_no_content)
    public ViewGroup mNoContent;

    @BindView(R.id.module_medications_share_previews_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_medications_share_previews_content_switcher)
    public FrameLayout mNoContentSwitcher;

    /**
     * Never null: setCallback swaps a null callback for the fallback, so callers need no null
     * check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Tracks the check tasks so loadPreviews can tell whether one is running and onDestroy can
     * cancel them.
     */
    public EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    public PreviewsCheckTask mPreviewCheckTask;

    public MedicationSharePreviewsAdapter mMedicationSharePreviewsAdapter;

    public Person mSelectedPerson;

    public MedicationSharePreviewsFragment() {
    }

    /**
     * Adds the scan promote and scan upload cards to the header
     */
    private void addCards() {
        final long animTime = ViewUtils.getLongAnimTime(getActivity());
        // The promote card goes to position 0 and the upload card to position 1, both with the
        // same long animation time.
        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime)
                .inHeader().atPosition(CARD_EMPTY_STATE_POSITION).withFragment(MedicationsCardScanPromoteStatic.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime)
                .inHeader().atPosition(CARD_SCAN_UPLOAD_POSITION).withFragment(CardScanUpload.newInstance(getUri())));
    }

    /**
     * Checks the availability of each preview, unless a check is already running
     */
    private void loadPreviews(final Person person) {
        // A call made while the previous task is still tracked is ignored, even if the person has
        // changed.
        if (!mTracker.containsTask(mPreviewCheckTask)) {
            mPreviews.clear();
            // Each preview pairs a name with its title string; the task checks them in this order,
            // so successful ones appear in the grid in this order.
            mPreviews.add(Preview.create(person, "print_schedule", R.string.module_medication_share_preview_schedule));
            mPreviews.add(Preview.create(person, "print_list", R.string.module_medication_share_preview_list));
            mPreviews.add(Preview.create(person, "print_list_detail", R.string.module_medication_share_preview_list_details));
            mPreviews.add(Preview.create(person, "print_wallet", R.string.module_medication_share_preview_wallet));
            mPreviewCheckTask = new PreviewsCheckTask(getBaseActivity(), mTracker, mPreviews);
            mPreviewCheckTask.executeParallel();
        }
    }

    public static MedicationSharePreviewsFragment newInstance(@NonNull final Uri uri) {
        final MedicationSharePreviewsFragment fragment = new MedicationSharePreviewsFragment();
        final Bundle args = new Bundle();
        // Stored in the fragment arguments so the URI is restored when the system recreates the
        // fragment.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        restartUriLoader();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cards are registered here, before onCreateView attaches the wrapper to the
        // no-content container.
        addCards();
        // A parent fragment that is not a ModuleCallback makes this cast throw; no parent at all
        // gives null, which setCallback replaces with the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The navigation button reports a cancelled edit-close action for everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        // Any child views are removed before the cards wrapper attaches its own to this container.
        mNoContent.removeAllViews();
        getCardsWrapper().attach(mNoContent);
        // Locked so the user cannot pull to refresh; only the check task turns the indicator on
        // and off.
        mSwipeRefreshLayout.setLocked(true);
        mMedicationSharePreviewsAdapter = new MedicationSharePreviewsAdapter(getActivity());
        mPreviewsView.setAdapter(mMedicationSharePreviewsAdapter);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running checks are cancelled only when the fragment itself is destroyed, not when its
        // view is.
        mTracker.cancellAllInterrupt();
    }

    @Override
    public void onDestroyView() {
        getCardsWrapper().detach(mNoContent);
        // The selected person loader is removed together with the view.
        getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onModuleActionAsked(@NonNull final Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @OnItemClick
    public void onPreviewClickAsked(final int position) {
        final Preview preview = mMedicationSharePreviewsAdapter.getItem(position);
        // Taps open the viewer only for a preview that is available and has no server-error flag;
        // any other tap does nothing.
        if (preview != null && preview.mAvailable && !preview.m500Error) {
            // The viewer action carries the preview's parameters and is scoped to the person's
            // local id and this screen's name.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer(preview.toActionParameters())
                    .forPerson(preview.mPerson.getLocalId())
                    .on("medications_share_previews")
                    .build());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_share_previews;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull final Person person) {
        // The person is kept, then a check starts for them unless one is already running.
        mSelectedPerson = person;
        loadPreviews(person);
    }

    public void setCallback(@Nullable final ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Checks each preview in the background with a HEAD request and streams the successful ones to
     * the adapter.
     */
    public class PreviewsCheckTask extends AuthenticatedAsyncTask<BaseActivity, Void, Preview, Boolean> {

        public final List<Preview> mPreviewList;

        /**
         * Counts previews whose request succeeded; onPostExecute uses it to choose between the
         * grid and the promote card.
         */
        public long mPreviewLoadedCounter = 0;

        public PreviewsCheckTask(@NonNull final BaseActivity context,
                                 @NonNull final EnhancedAsyncTask.Tracker tracker,
                                 @NonNull final List<Preview> previewList) {
            super(context, tracker);
            mPreviewList = previewList;
            // The constructor runs on the creating thread, so the refresh indicator starts and the
            // grid is cleared before any background work begins.
            mSwipeRefreshLayout.setRefreshing(true);
            mMedicationSharePreviewsAdapter.startUpdate();
        }

        /**
         * Only URIs whose scheme contains "http", which covers https as well, are checked; for
         * others the flags stay unchanged and nothing is counted or published.
         */
        private void available(final Preview preview) {
            final Uri previewUri = preview.getPreviewUri();
            final String scheme = previewUri.getScheme();
            if (scheme != null && scheme.contains("http")) {
                try {
                    final String requestUri = previewUri.toString();
                    final HttpRequest.Builder builder = new HttpRequest.Builder(requestUri);
                    // The current session is attached so the HEAD request is sent for the
                    // signed-in user.
                    builder.mSession = SessionController.getInstance().get();
                    builder.mMethod = HttpRequest.Method.HEAD;
                    builder.mIsAcceptRequired = false;
                    final HttpRequest request = builder.build();
                    request.setHandler(new HttpHeadHandler());
                    // If execute returns without an exception, the preview counts as available and
                    // error-free.
                    HttpExecutor.getInstance().execute(request);
                    preview.mAvailable = true;
                    preview.m500Error = false;
                    mPreviewLoadedCounter++;
                    // publishProgress passes the preview to onProgressUpdate on the main thread,
                    // which adds it to the grid at once.
                    publishProgress(preview);
                } catch (Exception exception) {
                    // A not-found error marks the preview unavailable, and an unknown server error
                    // marks it available with the error flag; any other exception leaves both
                    // flags as they were. In all three cases it is not counted or published.
                    if (exception instanceof NotFoundException) {
                        preview.mAvailable = false;
                        preview.m500Error = false;
                    } else if (exception instanceof UnknownServerException) {
                        preview.m500Error = true;
                        preview.mAvailable = true;
                    }
                }
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            mMedicationSharePreviewsAdapter.finishUpdate();
            mSwipeRefreshLayout.setRefreshing(false);
            // Zero means no request succeeded (for example, all four returned not found), so the
            // grid is hidden and the promote card is shown in the no-content area.
            if (mPreviewLoadedCounter == 0) {
                /* No preview available, show the scan promote card */
                mPreviewsView.setVisibility(View.GONE);
                mNoContent.setVisibility(View.VISIBLE);
                mNoContentSwitcher.bringChildToFront(mNoContent);
                getCardsWrapper().attachToView(MedicationsCardScanPromoteStatic.TAG);
            } else {
                // At least one preview passed, so the grid is brought to the front and the promote
                // card is removed from the view.
                mPreviewsView.setVisibility(View.VISIBLE);
                mNoContent.setVisibility(View.GONE);
                mNoContentSwitcher.bringChildToFront(mPreviewsView);
                getCardsWrapper().detachFromView(MedicationsCardScanPromoteStatic.TAG);
            }
        }

        @Override
        public void onProgressUpdate(@NonNull final Preview... preview) {
            // Each publishProgress call carries exactly one preview, so only index 0 is read.
            mMedicationSharePreviewsAdapter.update(preview[0]);
        }

        @Override
        @NonNull
        public Boolean run(@Nullable final Void... params) {
            // The result is true in every case; each preview's outcome is recorded on the preview
            // itself.
            final Boolean success = true;
            // Sequential: each HEAD request finishes or fails before the next preview is checked.
            for (Preview preview : mPreviewList) {
                available(preview);
            }
            return success;
        }

    }

}
