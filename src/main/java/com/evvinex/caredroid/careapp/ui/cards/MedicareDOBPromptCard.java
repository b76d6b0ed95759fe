/*
 * Shows a card asking for a person's birth date when their settings row marks Medicare
 * self-selected eligibility as false, the person is not the patient, and no birth date is stored
 * yet. A settings loader, backed by a query prepared in onCreate, feeds onLoadFinished, while
 * PostProcessor fills in the patient and birth-date flags that the display decision reads. The
 * user picks a date through a DatePickerDialog opened by a tap or long press on the field.
 * onDateSet writes that date into the dossier kept from onSegmentPeopleLoaded and enables the save
 * action. Saving stores the dossier under MEDICARE_DOB_SAVER_ID, and the matching success event
 * detaches the card and starts a sync, while a completed settings sync restarts the loader.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleSingleTapConfirmation;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Acts as both the date-set listener and the loader callbacks, so the dialog and the settings
 * loader both report back into this fragment's shared fields.
 */
public class MedicareDOBPromptCard extends CardFragment implements DatePickerDialog.OnDateSetListener, LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = MedicareDOBPromptCard.class.getCanonicalName();

    /**
     * Id used when storing the dossier; onContentStored compares the event's loader id against it
     * to recognise this card's own save.
     */
    public static final long MEDICARE_DOB_SAVER_ID = Authorities.createLoaderId(TAG, "medicare.dob.saver.id");

    @BindView(R.id.medicare_dob_prompt_card_title)
    public TextView mTitleView;

    @BindView(R.id.medicare_dob_prompt_card_cta)
    public TextView mCtaView;

    @BindView(R.id.medicare_dob_prompt_card_date_picker_container)
    public TextInputLayout mBirthDatePickerContainer;

    @BindView(R.id.medicare_dob_prompt_card_date_picker)
    public ClearEditText mBirthDatePicker;

    public static final int SETTINGS_LOADER_ID = Authorities.createLoaderId(TAG, "settings.loader");
    /**
     * Built once in onCreate from the card's person URI and reused each time the loader is
     * created, including restarts.
     */
    public PreparedQuery<Settings> mSettingsPreparedQuery;

    /**
     * Holds the currently shown picker so that opening it again can dismiss the previous one
     * first.
     */
    public DatePickerDialog mDatePickerDialog;
    /**
     * Set in onSegmentPeopleLoaded; onDateSet and the save action both read it and expect it to be
     * set by then.
     */
    public Dossier mDossier;
    public GestureDetector mGestureDetector;
    public PostProcessor mPostProcessor;

    public static MedicareDOBPromptCard newInstance(Uri uri) {
        return CardFragment.setupInstance(new MedicareDOBPromptCard(), uri);
    }

    /**
     * Selects the non-deleted settings rows whose person_local_id matches the person id in the
     * URI; any failure while building the query is rethrown unchecked, so onCreate fails instead
     * of continuing without a query.
     */
    public static PreparedQuery<Settings> buildSettingsQuery(Content content, Uri personUri) {
        PreparedQuery<Settings> query = null;

        try {
            final SettingsDao dao = (SettingsDao) content.getBaseDao(Settings.class);
            final QueryBuilder<Settings, Long> qb = dao.queryBuilder();
            qb.where()
                    .eq("person_local_id", ModuleUri.getPersonId(personUri)).and()
                    .eq("is_deleted", false);
            query = qb.prepare();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return query;
    }

    /**
     * Restarts the settings loader so the display decision is recomputed; it does nothing when the
     * view is unavailable or the loader reports that it has been reset.
     */
    private void reloadStatus() {
        if (ensureView() && !getLoaderManager().getLoader(SETTINGS_LOADER_ID).isReset()) {
            getLoaderManager().restartLoader(SETTINGS_LOADER_ID, null, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the loader before the superclass call; onCreateLoader relies on
        // mSettingsPreparedQuery and mPostProcessor, which onCreate has already set.
        getLoaderManager().initLoader(SETTINGS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.medicare_dob_prompt_card_cta)
    public void onDOBSaveClickAsked() {

        // The source value depends on the hosting screen: the dashboard reports services_module
        // and any other parent reports insurance_module.
        Analytics.builder()
                .featureUsed("Add DOB")
                .source(getParentClazz() == DashboardFragment.class
                        ? "services_module"
                        : "insurance_module")
                .trackEvent();

        // Persists the dossier, including any birth date that onDateSet wrote into it; the outcome
        // comes back through onContentStored under the same id.
        Content.get()
                .edit()
                .store(MEDICARE_DOB_SAVER_ID, Dossier.class, mDossier);
    }

    /**
     * Drops focus from the field whenever the picker closes, whether the user picked a date or
     * cancelled; the null check covers a dismissal after unbind has cleared the views.
     */
    public DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            if (mBirthDatePickerContainer != null) {
                mBirthDatePickerContainer.clearFocus();
            }
        }
    };

    @OnClick(R.id.medicare_dob_prompt_card_date_picker_container)
    public void onBirthDateClicked() {
        // First dismiss previous date picker
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }

        // Cycling focus puts the field into its focused state while the dialog is open; the
        // dismiss listener clears it again.
        mBirthDatePickerContainer.clearFocus();
        mBirthDatePickerContainer.requestFocus();

        // Now create a new date picker
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(getContext(), this, year, month, day);
        mDatePickerDialog.setOnDismissListener(mDatePickerDismissListener);
        mDatePickerDialog.show();
        CareDroidTheme.setDialog(mDatePickerDialog);
    }

    @OnTouch({R.id.medicare_dob_prompt_card_date_picker_container, R.id.medicare_dob_prompt_card_date_picker})
    public boolean onBirthDateFieldTouched(View v, MotionEvent event) {

        // Created lazily on the first touch because it needs a Context.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new SimpleSingleTapConfirmation());
        }

        // Only a touch sequence the detector accepts opens the picker and consumes the event;
        // every other event returns false, so the view still handles it itself.
        if (mGestureDetector.onTouchEvent(event)) {
            onBirthDateClicked();
            return true;
        }

        return false;
    }

    @OnLongClick({R.id.medicare_dob_prompt_card_date_picker_container, R.id.medicare_dob_prompt_card_date_picker})
    public boolean onBirthDateLongClick() {
        // Opens the same picker and returns true, so no further long-press handling runs.
        onBirthDateClicked();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both depend on getUri(), so they are built here rather than when the fields are
        // initialised.
        mPostProcessor = new PostProcessor(getUri());
        mSettingsPreparedQuery = buildSettingsQuery(Content.get(), getUri());
    }

    @Override
    public int getCardLayout() {
        return R.layout.medicare_dob_prompt_card;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        if (SETTINGS_LOADER_ID == id) {
            loader = Content.get()
                    .getBaseDao(Settings.class)
                    .getSessionListLoader(getActivity(), mSettingsPreparedQuery, true, mPostProcessor);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        // Results for other loaders, results that arrive while the card is not attached, and null
        // results are ignored.
        if (SETTINGS_LOADER_ID == loader.getId() && isAttached() && result != null) {
            List<Settings> settingsList = (List<Settings>) result.getRaw();
            // With no settings rows, the card keeps whatever attached or detached state it already
            // had.
            if (settingsList.size() > 0) {
                boolean shouldDisplay = false;
                final Settings settings = settingsList.get(0);

                // Shown only when eligibility was explicitly declined, the person is not the patient
                // and no birth date is known yet
                final Boolean differentEligibility = settings.getMedicareSelfSelectedEligibility();
                // Example: eligibility false, not the patient and no birth date shows the card;
                // eligibility true or null, a patient, or a stored birth date hides it. Both flags
                // come from PostProcessor's most recent run and are false before its first run.
                shouldDisplay = differentEligibility != null
                        && !differentEligibility
                        && !mPostProcessor.mIsPatient
                        && !mPostProcessor.mBirthDaySet;

                if (shouldDisplay) {
                    attachSelf();
                } else {
                    detachSelf();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        //NOOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View cardView = super.onCreateView(inflater, container, savedInstanceState);

        // Sets the floating hint with animation enabled, so the label moves above the field once a
        // date is shown in it.
        mBirthDatePickerContainer.setHint(getString(R.string.module_contact_edit_birth_date));
        mBirthDatePickerContainer.setHintAnimationEnabled(true);

        return cardView;
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person) {
        // Chooses the title wording for self-care versus someone else, and keeps the person's
        // dossier so it can be edited and saved.
        final boolean forCareBeloved = person.isSelfCareBeloved();

        final int titleResId = forCareBeloved
                ? R.string.medicare_dob_prompt_card_title_self_care
                : R.string.medicare_dob_prompt_card_title_someone_else;
        mTitleView.setText(titleResId);

        mDossier = person.getDossier();
    }

    @Subscribe
    public void onSyncSettingsChanged(BelovedsSettingsSyncEvent event) {
        // Reloads only when a settings sync has finished (progress 100) and succeeded, not on
        // intermediate progress.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            reloadStatus();
        }
    }

    @Subscribe
    public void onContentStored(StoreContentEvent event) {
        if (ensureView()) {
            // Other stores and failed saves leave the card in place; only this card's own
            // successful save removes it and starts a sync for the person.
            if (event.isSuccess() && event.mLoaderId == MEDICARE_DOB_SAVER_ID) {
                // We filled the birthdate, we don't need this card anymore
                detachSelf();
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()));
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // First ensure CTA is now enabled
        mCtaView.setEnabled(true);
        mCtaView.setTextColor(CareDroidTheme.getInstance().getPrimaryColor());

        // Now update the model and date EditText
        final String dateString = DateUtils.dateTimeFromPicker(year, monthOfYear, dayOfMonth).toString(DateUtils.Y_M_D_FORMAT);
        mDossier.setBirthDate(dateString);

        final String formattedDate = DateUtils.formatDateByCulture(new LocalDate(dateString));
        mBirthDatePicker.setText(formattedDate);
        mBirthDatePickerContainer.clearFocus();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the initLoader call in onActivityCreated, tying the loader's life to the
        // view's life.
        getLoaderManager().destroyLoader(SETTINGS_LOADER_ID);

        super.onDestroyView();
    }

    /**
     * Runs as the loader's post-query step and records the two facts the display decision needs:
     * whether the person's dossier has a birth date and whether the person is the patient.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        /**
         * Fixed for the life of the instance and taken from the card's URI at construction.
         */
        public final long mPersonLocalId;
        public boolean mBirthDaySet;
        public boolean mIsPatient;

        public PostProcessor(@NonNull Uri personUri) {
            mPersonLocalId = ModuleUri.getPersonId(personUri);
        }

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // Any exception is reported and then swallowed. A failure in the dossier lookup leaves
            // both flags unchanged, and a failure in the person lookup leaves only mIsPatient at
            // its previous value.
            try {
                final Dossier dossier = PersonQueryUtil.getDossier(mPersonLocalId);
                // A null or empty birth-date string counts as not set.
                mBirthDaySet = !TextUtils.isEmpty(dossier.getBirthDateStr());

                final Person person = OrmLiteUtils.query(Content.get().getBaseDao(Person.class), "_id", mPersonLocalId);
                mIsPatient = person.isPatient();
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to dossier info", e);
            }

            return null;
        }
    }
}
