/*
 * Onboarding page that asks the user to scan medications for the person being onboarded, and moves
 * on once a scan succeeds. When the view is created it starts a loader for that person's
 * ScansSession rows; onLoadFinished keeps the first row and refreshView switches the title, button
 * text and image to their "another" variants whenever such a session exists. Tapping scan hands a
 * scan-medication action to the module callback, and the outcome comes back as an Otto
 * ScannerEvent. The first successful medication scan sets mScanned and posts a request for the
 * next page. mScanned is written in onSaveInstanceState and read back in restoreState, so the page
 * does not advance again after being recreated.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class OnboardingFlowScanMedicationsFragment extends BaseOnboardingFlowPageFragment implements LoaderManager
        .LoaderCallbacks<LoaderResult> {

    public static final String TAG = OnboardingFlowScanMedicationsFragment.class.getCanonicalName();
    /**
     * Built from TAG plus a suffix, and used to create, match and destroy the same loader, so
     * callbacks for other ids are ignored.
     */
    private static final int SCANS_SESSION_LOADER_ID = Authorities.createLoaderId(TAG, "scans_sessions");

    //region [ Data members ] ------------------------------------------------------------------------------------------

    private static final String KEY_SCANNED = Authorities.createKeyConst(TAG, "scanned");

    @BindView (R.id.module_onboarding_flow_scan_medication_title) TextView mTitle;
    @BindView (R.id.module_onboarding_flow_scan_medication_image) ImageView mImage;
    @BindView (R.id.module_onboarding_flow_scan_medication_scan_button) PillButton mScanButton;

    /**
     * Set by the first successful medication scan and never cleared here, so later successful
     * scans do not request another page change.
     */
    private boolean mScanned;
    /**
     * Null until the loader delivers, and also null when no matching session exists; refreshView
     * branches on it.
     */
    private ScansSession mScansSession;

    //endregion

    //region [ Constructor ] -------------------------------------------------------------------------------------------

    public static OnboardingFlowScanMedicationsFragment newInstance(Uri pModuleUri) {
        OnboardingFlowScanMedicationsFragment lFragment = new OnboardingFlowScanMedicationsFragment();
        // The instance returned by setupInstance is kept rather than the one just constructed.
        lFragment = setupInstance(lFragment, pModuleUri);
        return lFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_scan_medications;
    }

    //endregion

    //region [ Restorable ] --------------------------------------------------------------------------------------------

    @Override
    public void restoreState(Bundle pSavedInstanceState) {
        super.restoreState(pSavedInstanceState);
        // Falls back to false when the key was never saved.
        mScanned = pSavedInstanceState.getBoolean(KEY_SCANNED, false);
    }

    //endregion

    //region [ Fragment ] ----------------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);
        // Uses null args because the query is built from the flow callback's current person inside
        // onCreateLoader.
        getLoaderManager().initLoader(SCANS_SESSION_LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        pOutState.putBoolean(KEY_SCANNED, mScanned);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the loader along with the view, so a late delivery cannot reach refreshView after
        // the bound views have been released.
        getLoaderManager().destroyLoader(SCANS_SESSION_LOADER_ID);
    }

    //endregion

    //region [ Loader ] ------------------------------------------------------------------------------------------------

    private PreparedQuery<ScansSession> buildScansSessionQuery() {
        // Matches rows whose type column equals 0 and whose person_local_id equals the current
        // person's local id; the checked SQLException is rethrown unchecked because the loader
        // callback cannot declare it.
        try {
            return Content.get()
                          .getBaseDao(ScansSession.class)
                          .queryBuilder()
                          .where()
                          .eq("type", 0)
                          .and()
                          .eq("person_local_id", mOnboardingFlowCallback.getPerson().getLocalId())
                          .prepare();
        } catch (SQLException lException) {
            throw new RuntimeException(lException);
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int pId, Bundle pArgs) {
        if (pId == SCANS_SESSION_LOADER_ID) {
            // The double cast through a raw Loader adapts the DAO's loader type to the
            // LoaderResult type this callback interface expects.
            return (Loader<LoaderResult>) (Loader) ((ScansSessionDao) Content.get().getBaseDao(ScansSession.class))
                    .getSessionListLoader(getContext(),
                                          buildScansSessionQuery(),
                                          true);
        }
        // Any id other than SCANS_SESSION_LOADER_ID gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> pLoader, LoaderResult pData) {
        if (pLoader.getId() == SCANS_SESSION_LOADER_ID) {
            // The raw payload is cast to a list of sessions; an empty list is a valid result.
            List<ScansSession> lResultList = (List<ScansSession>) pData.mRaw;
            // With no rows mScansSession becomes null, and with several rows only the first one is
            // kept, so for three sessions the view reflects only the one at index 0.
            mScansSession = lResultList.isEmpty() ? null : lResultList.get(0);
            refreshView();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> pLoader) {
        // nop
    }

    //endregion

    //region [ Internal ] ----------------------------------------------------------------------------------------------

    private void refreshView() {
        // All three views switch together: an existing session picks the "another" text and the
        // last-frame image, and otherwise the defaults that depend on isSomeoneElse are used.
        mTitle.setText(mScansSession != null ? getString(R.string.module_onboarding_flow_scan_medications_title_another) : getTitleString());
        mScanButton.setText(mScansSession != null ? R.string.module_onboarding_flow_scan_medications_scan_button_another : getScanButtonStringRes());
        mImage.setImageResource(mScansSession != null ? R.drawable.medications_lastframe : R.drawable.start_scanner_promote_banner);
    }

    private int getScanButtonStringRes() {
        // The someone-else wording is used when the flow is onboarding a different person than the
        // user.
        return mOnboardingFlowCallback.isSomeoneElse()
               ? R.string.module_onboarding_flow_scan_medications_scan_button_someone_else
               : R.string.module_onboarding_flow_scan_medications_scan_button;
    }

    private String getTitleString() {
        // The someone-else title is formatted with the person's first name, while the own-care
        // title takes no arguments.
        return mOnboardingFlowCallback.isSomeoneElse() ?
               getString(R.string.module_onboarding_flow_scan_medications_title_someone_else,
                         mOnboardingFlowCallback.getFirstName())
                                                       : getString(R.string.module_onboarding_flow_scan_medications_title);
    }

    @OnClick
    void onScanClicked() {
        // Only records the tap and asks the module to run the scan; the result arrives later in
        // onScannerInfoReceived.
        trackOnboardingActionEvent("Scan tapped");
        mModuleCallback.onModuleActionAsked(
                ModuleUri.performActionScanMedication()
                         .forPerson(mOnboardingFlowCallback.getPerson().getLocalId())
                         .on("onboarding_flow")
                         .build());
    }

    //endregion

    //region [ BaseOnboardingFlowPageFragment ] ------------------------------------------------------------------------

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Blocks swiping back and hides the previous button, so the user cannot return to earlier
        // pages from here.
        return super.getFlowPageUiConfig().toBuilder()
                    .lockLeft(true)
                    .prevButtonVisible(false)
                    .build();

    }

    @Subscribe
    public void onScannerInfoReceived(ScannerEvent pEvent) {
        // Events that arrive while no view is available are dropped entirely, including their
        // analytics.
        if (!ensureView()) {
            return;
        }
        if (!pEvent.mScannerResults.isEmpty()) {
            // Only the first result is examined, and only medication scans are handled.
            ScannerResult lResult = pEvent.mScannerResults.get(0);
            if (lResult.mType == ScannerType.MEDICATION_SCAN) {
                if (lResult.mSessionCancelled) {
                    trackOnboardingActionEvent("Scan canceled");
                }
                else {
                    trackOnboardingActionEvent("Scan succeeded");
                    // The guard is set before posting, so a second success arriving before the
                    // post runs does not queue a second page change.
                    if (!mScanned) {
                        mScanned = true;
                        // Posting defers the page change until after event delivery; the view is
                        // checked again because it may be gone by the time the Runnable runs.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ensureView()) {
                                    onNextPageAsked();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    //endregion

    //region [ Analytics ] ---------------------------------------------------------------------------------------------

    @Override
    public String getAnalyticsPageName() {
        // The fixed page name reported to analytics for this page.
        return "Medications";
    }

    //endregion
}
