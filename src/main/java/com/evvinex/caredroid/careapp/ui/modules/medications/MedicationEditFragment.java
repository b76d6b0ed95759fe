/*
 * Edits one medication for the selected person, either as the full form or as a short form with
 * only basic fields, using the draft cycle of BaseEditFragment. restoreFieldsFromDraft copies the
 * Medication draft into the views, and prepareDraftFromFields copies the views back into the
 * draft. saveDraftToDatabase queues StoreMedicationTask on the content edit queue and also starts
 * contact-creation tasks for the prescriber and the pharmacy. Results come back as Otto events:
 * the store event calls onDraftSaved, which picks a module result Uri; the contacts event binds
 * the autocomplete adapters; the metadata event decides whether the photo-scan button shows.
 * Optional Parameters, read from the module Uri in onCreateView, can switch on the short editor,
 * hide the camera, override the result Uri and pick a field to focus.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.AutofillPhoneTask;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.CreateSyntheticsTask;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.SharedHelpers;

public class MedicationEditFragment extends BaseEditFragment<Medication>
    implements AdapterView.OnItemClickListener
{
   /**
    * Used as the prefix for the key and loader id constants below, so each one is tied to this
    * fragment.
    */
   public final static String TAG = MedicationEditFragment.class.getSimpleName();

   /**
    * Key under which onCreateView reads the optional Parameters from the module Uri.
    */
   public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");
   /**
    * Loader id for the scan-status metadata restore. reloadMedicationScansStatus uses it to avoid
    * starting a second load while one is running, and onMetadataLoaded handles only events that
    * carry it.
    */
   public final static long METADATA_LOADER_ID = Authorities.createLoaderId(TAG, "metadatasLoaderId");
   /**
    * Loader id for the contact-name query. onMedicationStoreEvent binds the autocomplete adapters
    * only for a successful event with this id.
    */
   public final static int CONTACTS_LOADER_ID = Authorities.createLoaderId(TAG, "contactsLoader");

   /**
    * Source-retained marker for int parameters that take one of the RESULT_ constants below. It
    * declares no members and does not restrict values by itself.
    */
   @Retention(RetentionPolicy.SOURCE)
   public @interface ResultType
   {
   }

   /**
    * Result codes understood by buildModuleResultUri. RESULT_NONE, RESULT_FAILED and any unknown
    * value all produce a null Uri.
    */
   public static final int RESULT_NONE = 0;
   public static final int RESULT_FAILED = 1;
   public static final int RESULT_OPEN_SCAN_APP = 2;
   public static final int RESULT_SHOW_IN_APP_NOTIFICATION = 3;
   public static final int RESULT_OPEN_MED_SCHEDULE = 4;

   @BindView(R.id.generalCardView)
   public View mGeneralCardView;
   @BindView(R.id.infoCardView)
   public View mInfoCardView;
   @BindView(R.id.prescriptionCardView)
   public View mPrescriptionCardView;
   @BindView(R.id.prescriptionCard2View)
   public View mPrescriptionCard2View;
   @BindView(R.id.check_active_cb)
   public CheckBox mActiveCheck;
   @BindView(R.id.dosage_edit)
   public ClearEditText mDosageEdit;
   @BindView(R.id.expire_on_date_picker)
   public DatePickerView mExpireOnPicker;
   @BindView(R.id.start_on_date_picker)
   public DatePickerView mStartOnPicker;
   @BindView(R.id.end_on_date_picker)
   public DatePickerView mEndOnPicker;
   @BindView(R.id.effective_spinner)
   public CZTextInputLayoutSpinner mEffectiveSpinner;
   @BindView(R.id.instruction_edit)
   public ClearEditText mInstructionEdit;
   @BindView(R.id.locked_root)
   public LinearLayout mLockedRoot;
   @BindView(R.id.locked_header_description)
   public TextView mLockedHeaderDescription;
   @BindView(R.id.locked_header_contact_pharmacist)
   public SpannableTextView mLockedHeaderContactPharmacist;
   @BindView(R.id.name_edit)
   public AutoCompleteTextView mNameEdit;
   @BindView(R.id.number_edit)
   public ClearEditText mNumberEdit;
   @BindView(R.id.phone_edit)
   public TextInputLayoutExt mPhoneEdit;
   @BindView(R.id.prescribed_on_date_picker)
   public DatePickerView mPrescribedOnDatePicker;
   @BindView(R.id.quantity_edit)
   public ClearEditText mQuantityEdit;
   @BindView(R.id.refill_expire_on_date_picker)
   public DatePickerView mRefillExpireOnPicker;
   @BindView(R.id.refill_left_edit)
   public ClearEditText mRefillLeftEdit;
   @BindView(R.id.refill_ordered_on_date_picker)
   public DatePickerView mRefillOrderedOnPicker;
   @BindView(R.id.remarks_edit)
   public ClearEditText mRemarksEdit;
   @BindView(R.id.scroll_root)
   public ScrollView mScrollRootView;
   @BindView(R.id.what_is_for_edit)
   public ClearEditText mWhatIsForEdit;
   @BindView(R.id.when_last_filled_date_picker)
   public DatePickerView mWhenLastFilledPicker;
   @BindView(R.id.who_prescribe_edit)
   public AutoCompleteTextView mWhoPrescribeEdit;
   @BindView(R.id.where_do_you_get_edit)
   public AutoCompleteTextView mWhereYouGetEdit;

   /**
    * Camera entry point. Its root view is shown or hidden in onCreateView and again in
    * onMetadataLoaded, and clicking the root runs onTakePhotosCardClicked.
    */
   @BindView(R.id.takePhotosBton)
   public ImageView mTakePhotosBton;
   @BindView(R.id.takePhotos_btonRoot)
   public View mTakePhotosBtonRoot;

   /**
    * Theme accent colour, used to bold and clickify the contact-pharmacist phrase in the locked
    * header.
    */
   public int mColorAccent;
   /**
    * Medication module settings, read in onCreate. They supply camera availability, the
    * type-it-manually flag and the count of added medications.
    */
   public MedicationLocalSettings mSettings;
   /**
    * Last metadata record restored under METADATA_LOADER_ID. Its value holds the serialized scan
    * statuses for each person.
    */
   public Metadata mMetadata = null;
   /**
    * Click handler attached to the clickable part of the locked header. It opens the
    * contact-pharmacist flow.
    */
   public SpannableTextView.ClickifyListener mContactPharmacistClickListener;
   public String mContactPharmacistClickablePart;
   /**
    * Records whether the name field was empty just before restoreFieldsFromDraft filled it. The
    * method uses it once to decide whether to auto-focus the name field.
    */
   public boolean mFirstFieldWasEmpty;
   public MedicationBindingComponent mDataBindingComponent;
   public View mContentView;
   /**
    * Data binding for the content view. It is created in onCreateView and unbound in
    * onDestroyView.
    */
   public MedicationEditBinder mDataBindingUtil;
   // The instance of Parameters provided by the caller through the module Uri, may be null.
   public Parameters mParameters;
   /**
    * Groups tracked async tasks so that onDestroy can cancel them all with interruption.
    */
   public final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

   /**
    * The list of current Person Contact names.
    */
   public List<String> mNames = new ArrayList<>();

   /**
    * The Uri passed to setupInstance carries the person, the action (add or edit) and, optionally,
    * the Parameters under KEY_PARAMETERS.
    */
   public static MedicationEditFragment newInstance(Uri uri)
   {
      return BaseFragment.setupInstance(new MedicationEditFragment(), uri, true);
   }

   /**
    * Fragment may be used in short or complete version.
    *
    * @return true if only short fields should be displayed
    */
   private boolean isShortEditor()
   {
      // Returns false when the caller supplied no Parameters, so the full form is the default.
      return mParameters != null && mParameters.mShortEditor;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The cast means the settings registered under "medications" must be a
      // MedicationLocalSettings. The settings are read later for camera and analytics decisions.
      mSettings = (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications");
      mColorAccent = CareDroidTheme.getInstance().getColorAccent();

      // The same phrase is later located inside the locked-header text so that it can be bolded
      // and made clickable.
      mContactPharmacistClickablePart = getString(R.string.module_medication_edit_locked_contact_pharmacist_clickable_part);
      mContactPharmacistClickListener = new SpannableTextView.ClickifyListener()
      {
         @Override
         public void onClick(View view, int offset, String value)
         {
            onContactPharmacyClicked();
         }
      };
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The view comes from the base class, and the bound view fields are dereferenced right
      // below, so they must already be set by this call.
      mContentView = super.onCreateView(inflater, container, savedInstanceState);

      mDataBindingComponent = getBindingComponent();
      // Binds with the medication binding component. Its binding adapter later supplies the view
      // constraints and must be cleaned up in onDestroyView.
      mDataBindingUtil = DataBindingUtil.bind(mContentView, mDataBindingComponent);

      mTakePhotosBton.setColorFilter(getResources().getColor(R.color.grey_500));
      // This is a first visibility setting. It is computed again a few lines below, once
      // Parameters have been read from the Uri.
      mTakePhotosBtonRoot.setVisibility(!isShortEditor() && ModuleUri.isActionAdd(getUri()) ? View.VISIBLE : View.GONE);
      // A threshold of 1 shows suggestions as soon as one character is typed. The same applies to
      // the two fields below.
      mNameEdit.setThreshold(1);
      mWhoPrescribeEdit.setThreshold(1);
      mWhereYouGetEdit.setThreshold(1);
      // Picking a pharmacy suggestion calls onItemClick, which may autofill the phone field.
      mWhereYouGetEdit.setOnItemClickListener(this);

      // Stays null when the caller passed no Parameters. Every later use checks for null first.
      mParameters = ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
      boolean isCameraAvailable = ModuleUri.isActionAdd(getUri());
      if (mParameters != null)
      {
         // For an add action with mCameraUnavailable set, or with the short editor on, the button
         // is hidden. For an edit action it is hidden whatever the Parameters say.
         isCameraAvailable = isCameraAvailable && !mParameters.mCameraUnavailable && !isShortEditor();
      }
      // onMetadataLoaded may change this visibility again once the scan status for the person is
      // known.
      ViewUtils.toggleVisibility(isCameraAvailable, mTakePhotosBtonRoot);

      return mContentView;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDraftLoaded()
   {
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDraftSaved(boolean isSuccess)
   {
      // After a successful save, a result Uri from the caller takes priority. Otherwise an empty
      // getId() leads to the medication schedule tab, and a non-empty one leads to the in-app
      // notification. After a failed save the Uri is null.
      final Uri resultUri;
      if (isSuccess)
      {
         if (mParameters != null && mParameters.mOverridenModuleResultUri != null)
         {
            resultUri = mParameters.mOverridenModuleResultUri;
         }
         else if (TextUtils.isEmpty(mDraft.getId()))
         {
            // Example: a medication saved for the first time has no server id yet, so getId() is
            // empty and RESULT_OPEN_MED_SCHEDULE is used.
            resultUri = buildModuleResultUri(RESULT_OPEN_MED_SCHEDULE);
         }
         else
         {
            resultUri = buildModuleResultUri(RESULT_SHOW_IN_APP_NOTIFICATION);
         }
      }
      else
      {
         resultUri = buildModuleResultUri(RESULT_FAILED);
      }
      // Passes the chosen Uri, which may be null, to the base overload.
      onDraftSaved(isSuccess, resultUri);
   }

   /**
    * Cancels the edition, used to override the default {@link BaseEditFragment} behavior.
    */
   @Override
   public void cancelEditFragment()
   {
      // When the caller supplied its own result Uri, cancelling sends an edit-close-cancelled
      // action that carries that Uri for the same person and entity. The default base handling is
      // skipped in that case.
      if (mParameters != null && mParameters.mOverridenModuleResultUri != null)
      {
         mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                                .withModuleResultUri(mParameters.mOverridenModuleResultUri)
                                                .forPerson(getUri())
                                                .on(ModuleUri.getEntityName(getUri()))
                                                .build());
      }
      else
      {
         super.cancelEditFragment();
      }
   }

   /**
    * Builds the result Uri of the entity module for the given result type.
    *
    * @return The module result URI
    */
   private Uri buildModuleResultUri(@ResultType int resultType)
   {
      // Maps a RESULT_ code to the Uri that will be handled after the editor closes.
      final Uri resultUri;
      switch (resultType)
      {
         case RESULT_SHOW_IN_APP_NOTIFICATION:
            resultUri = ModuleUri.performResult("showNotification")
                                 .forPerson(getUri())
                                 .build();
            break;
         case RESULT_OPEN_SCAN_APP:
            // Goes to the scan action only when the settings exist and report the camera as
            // available. Building this Uri also clears the type-it-manually flag each time.
            // Otherwise it falls back to a plain add action on medications.
            if (mSettings != null && !mSettings.isCameraNotAvailable())
            {
               mSettings.setIsTypeItManually(false);
               resultUri = ModuleUri.performActionScanMedication()
                                    .forPerson(getUri())
                                    .on("medications")
                                    .build();
            }
            else
            {
               resultUri = ModuleUri.performActionAdd()
                                    .forPerson(getUri())
                                    .on("medications")
                                    .build();
            }
            break;
         case RESULT_OPEN_MED_SCHEDULE:
            // Uses the draft's local id, so the viewer opens the item just saved, on the med info
            // tab, with just_added set to true.
            resultUri = ModuleUri.performActionViewer("showNotification")
                                 .withStringArgument("selectTab",
                                                     "tab_med_info")
                                 .withBooleanArgument("just_added",
                                                      true)
                                 .forPerson(getUri())
                                 .on("medications")
                                 .withId(mDraft.getLocalId())
                                 .build();
            break;
         case RESULT_FAILED:
         case RESULT_NONE:
         default:
            // A null Uri means the result carries no follow-up action.
            resultUri = null;
            break;
      }
      return resultUri;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isDraftValid()
   {
      // Both checks always run, so the user can see both alert toasts at once. The method returns
      // false if either check fails, for example an empty name or a dosage longer than 255.
      boolean isValid = true;

      if (!ValidationUtils.isFieldIsValid(mDraft.getName()))
      {
         CareDroidToast.showText(getActivity(), R.string.module_medication_edit_write_name, CareDroidToast.Style.ALERT);
         isValid = false;
      }

      if (!ValidationUtils.isFieldIsValid(mDraft.getDosage(), 255L))
      {
         CareDroidToast.showText(getActivity(),
                                 R.string.module_medication_edit_dosage_too_long,
                                 CareDroidToast.Style.ALERT);
         isValid = false;
      }

      return isValid;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void logEntityAnalytics()
   {
      try
      {
         // Builds the analytics payload. It records the reminder count and one "time | recurrence"
         // label per reminder, or the single label "No reminder" when there are none. Example: two
         // reminders give a count of 2 and two labels.
         final JSONObject jsonNotifications = new JSONObject();
         final JSONArray jsonMedsNotifications = new JSONArray();
         final int numMedNotifications = mDraft.getReminders().size();
         for (MedicationReminder medRem : mDraft.getReminders())
         {
            jsonMedsNotifications.put(reminderLabelForAnalytics(medRem));
         }
         if (numMedNotifications == 0)
         {
            jsonMedsNotifications.put("No reminder");
         }
         jsonNotifications.put("Reminders count", numMedNotifications);
         jsonNotifications.put("Medication reminder", jsonMedsNotifications);
         // mIsNewEntity selects the event name. It also decides whether the payload records an
         // Editor or the Source taken from the Uri.
         String analyticsValue = (mIsNewEntity) ? "Item added" : "Item edited";

         jsonNotifications.put("Locked", mDraft.isLockedByPharmacy());
         if (!mIsNewEntity)
         {
            jsonNotifications.put("Editor", "User");
         }
         else
         {
            jsonNotifications.put("Source", ModuleUri.getSource(getUri()));
         }
         Analytics.getInstance().trackModuleEvent(analyticsValue, "Medication", jsonNotifications);

         // The added counter is incremented before it is read. So the first-medication event fires
         // only when the count is exactly 1 after this increment.
         if (mIsNewEntity)
         {
            mSettings.incrementMedAdded();
            Analytics.getInstance().trackMedicationAddedExternal();
            if (mSettings.getNumMedsAdded() == 1)
            {
               Analytics.getInstance().trackFirstMedicationAddedExternal();
            }
         }
      }
      catch (JSONException e)
      {
      }
   }

   /**
    * Compose a formatted string to display the reminder settings on analytics
    *
    * @param medRem The medication reminder to log.
    * @return the formatted reminder.
    */
   private String reminderLabelForAnalytics(MedicationReminder medRem)
   {
      // Joins the reminder time, formatted from its 24-hour value, and the human-readable form of
      // its recurrence rule, separated by " | ".
      return String.format("%s | %s",
                           Formatter.CZFormatter.getInstance()
                                                .formatTimeFrom24H(medRem.getRemindAt()),
                           EventRecurrenceUtils.formatRRule(getBaseActivity(),
                                                            medRem.getRRule()));

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void prepareDraftForCommit()
   {
      // One timestamp is used for both fields. createdAt is set only when it is empty, so an
      // existing record keeps its original creation time, while updatedAt and the update author
      // change on every commit.
      final String currentTime = DateUtils.getTimeNowUTCStr();
      if (TextUtils.isEmpty(mDraft.getCreatedAt()))
      {
         mDraft.setCreatedAt(currentTime);
      }
      mDraft.setUpdateAt(currentTime);
      mDraft.setUpdateAuthorId(mPersonYou.getId());
   }

   /**
    * {@inheritDoc}<br>
    * Stores the {@link Medication} draft and creates the doctor and pharmacy contacts.
    */
   @Override
   public boolean saveDraftToDatabase()
   {
      final Content content = content();
      // Returns false without side effects if a save with the same saver id is still running. This
      // prevents a second store and duplicate contact tasks.
      if (content.edit().isPerforming(getDraftSaverId()))
      {
         return false;
      }
      showProgressDialog(false, getString(R.string.saving));
      // The outcome arrives later as a ContentOperationEvent with the draft saver id, which
      // onMedicationStoreEvent passes to onDraftSaved.
      content.edit()
             .perform(getDraftSaverId(),
                      new StoreMedicationTask(getContext(), mPersonSelected, mDraft),
                      null);
      // Create contact for doctor and pharmacy.
      new CreateSyntheticsTask(getBaseActivity(),
                               getUri(),
                               mDraft.getPrescribedBy(),
                               null,
                               null,
                               "doctor")
             .executeSerial();
      new CreateSyntheticsTask(getBaseActivity(),
                               getUri(),
                               mDraft.getFilledBy(),
                               mDraft.getFilledBy(),
                               mDraft.getFilledByPhone(),
                               "pharmacy")
             .executeSerial();
      return true;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDestroy()
   {
      super.onDestroy();

      // Cancels with interruption any async task the tracker still holds, after the base class has
      // been destroyed.
      mTracker.cancellAllInterrupt();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      // The binding objects can be null if onCreateView never ran, so cleanup and unbind happen
      // only when both exist.
      if (mDataBindingUtil != null && mDataBindingComponent != null)
      {
         //Need to manually cleanup the bound view when it's destroyed
         mDataBindingComponent.getBindingAdapter().cleanup();
         mDataBindingUtil.unbind();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void syncModule()
   {
      super.syncModule();
      sync(63);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void prepareViewConstraints()
   {
      if (mDataBindingComponent == null || mDraft == null)
      {
         return;
      }
      // For each constraint, only the conditions it declares are fed from the draft and the editor
      // mode. Visibility is applied inside the scroll root after those conditions are appended.
      final List<ViewConstraint> constraints = mDataBindingComponent.getBindingAdapter().getConstraints();
      if (constraints != null && !constraints.isEmpty())
      {
         for (int i = 0; i < constraints.size(); i++)
         {
            final ViewConstraint constraint = constraints.get(i);
            if (constraint.hasConstraint("active"))
            {
               constraint.appendTruthCondition("active", mDraft.isActive());
            }
            if (constraint.hasConstraint("locked_by_pharmacy"))
            {
               constraint.appendTruthCondition("locked_by_pharmacy", mDraft.isLockedByPharmacy());
            }
            if (constraint.hasConstraint("short_editor"))
            {
               constraint.appendTruthCondition("short_editor", isShortEditor());
            }
            constraint.applyVisibility(mScrollRootView);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void restoreFieldsFromDraft()
   {
      // Does nothing until the view is ready and a draft exists, so it can safely be called early.
      if (!ensureView() || mDraft == null)
      {
         return;
      }
      // Captured before setText overwrites the field. It tells whether the form was blank on
      // entry.
      mFirstFieldWasEmpty = TextUtils.isEmpty(mNameEdit.getText());
      mNameEdit.setText(mDraft.getName());
      mDosageEdit.setText(mDraft.getDosage());
      mInstructionEdit.setText(mDraft.getFrequency());
      mWhatIsForEdit.setText(mDraft.getPurpose());
      mWhoPrescribeEdit.setText(mDraft.getPrescribedBy());
      mWhereYouGetEdit.setText(mDraft.getFilledBy());
      mPhoneEdit.setText(mDraft.getFilledByPhone());
      mExpireOnPicker.setDate(mDraft.getDrugExpiresOn());
      mStartOnPicker.setDate(mDraft.getStartOn());
      mEndOnPicker.setDate(mDraft.getEndOn());
      mNumberEdit.setText(mDraft.getPrescriptionNumber());
      mPrescribedOnDatePicker.setDate(mDraft.getPrescribedOn());
      mQuantityEdit.setText(mDraft.getQuantity());
      mRefillLeftEdit.setText(mDraft.getRefillsRemaining());
      mRefillExpireOnPicker.setDate(mDraft.getRefillsExpireOn());
      mRefillOrderedOnPicker.setDate(mDraft.getRefillsOrderedOn());
      mWhenLastFilledPicker.setDate(mDraft.getLastFilledOn());
      mRemarksEdit.setText(mDraft.getRemarks());
      mActiveCheck.setChecked(mDraft.isActive());
      // The spinner shows a text form of the draft's effective value. prepareDraftFromFields
      // converts that text back.
      mEffectiveSpinner.setSelection(Formatter.boolValueToString(getActivity(), mDraft.getEffective()));

      // Starts the metadata load. The result reaches onMetadataLoaded and may show or hide the
      // scan button.
      reloadMedicationScansStatus();

      // Fills mNames in the background. The prescriber and pharmacy adapters are bound only when
      // the CONTACTS_LOADER_ID event reports success.
      startAutocompleteAdaptersQuery();

      // Name suggestions come from a fixed resource list, not from stored data.
      BoldArrayAdapter<String> mNamesArrayAdapter = new BoldArrayAdapter<>(getActivity(),
                                                                           android.R.layout.simple_list_item_1,
                                                                           getResources().getStringArray(R.array.medications_autocomplete_list));
      mNameEdit.setAdapter(mNamesArrayAdapter);

      ViewUtils.toggleVisibility(true, mScrollRootView);

      // For a pharmacy-locked medication, the header wording depends on whether the draft is
      // active. The same clickable phrase is then bolded and linked to onContactPharmacyClicked.
      if (mDraft.isLockedByPharmacy())
      {
         mLockedHeaderDescription.setText(mDraft.isActive() ?
                                          R.string.module_medication_edit_locked_managed_by_cz :
                                          R.string.module_medication_edit_locked_inactivated_by_cz);
         mLockedHeaderContactPharmacist.setText(mDraft.isActive() ?
                                                R.string.module_medication_edit_locked_active_contact_pharmacist :
                                                R.string.module_medication_edit_locked_inactive_contact_pharmacist);
         mLockedHeaderContactPharmacist.boldify(mColorAccent, mContactPharmacistClickablePart);
         mLockedHeaderContactPharmacist.clickify(mColorAccent,
                                                 true,
                                                 mContactPharmacistClickListener,
                                                 mContactPharmacistClickablePart);
      }

      // Focuses the name field only when it was empty before the restore and is still empty after
      // it, as for a blank new draft. The flag is reset so this happens once.
      if (mFirstFieldWasEmpty && TextUtils.isEmpty(mNameEdit.getText()))
      {
         mFirstFieldWasEmpty = false;
         ViewUtils.showKeyboardAndFocus(getContext(), mNameEdit);
      }
      // Runs after the name focus step, so a requested scroll target takes the keyboard focus
      // last. Unknown targets are ignored.
      if (mParameters!=null && !TextUtils.isEmpty(mParameters.mScrollTo))
      {
         final View delegated = getScrollToView(mParameters.mScrollTo);
         if (delegated!=null) {
            ViewUtils.showKeyboardAndFocus(getContext(), delegated);
         }
      }
   }

   /**
    * Maps a scroll keyword to its field: "purpose" to the what-is-it-for field and "remarks" to
    * the remarks field. An empty or unknown keyword returns null.
    */
   private View getScrollToView(final String name) {
      View view = null;
      if (!TextUtils.isEmpty(name)) {
         switch (name) {
            case "purpose": {
               view = mWhatIsForEdit;
               break;
            }
            case "remarks": {
               view = mRemarksEdit;
               break;
            }
         }
      }
      return view;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void prepareDraftFromFields()
   {
      // Mirror of restoreFieldsFromDraft. Text fields are stored trimmed and date pickers as date
      // strings, and nothing happens without a draft or a ready view.
      if (mDraft == null || !ensureView())
      {
         return;
      }
      // Turns the spinner's displayed text back into the boolean-like string kept in the effective
      // field.
      final String medicationAllowed = Formatter.stringToBoolStringValue(getActivity(),
                                                                         mEffectiveSpinner.getSelectedItem());
      mDraft.setActive(mActiveCheck.isChecked());
      mDraft.setDosage(mDosageEdit.getTrimmedText());
      mDraft.setDrugExpiresOn(mExpireOnPicker.getDateStr());
      mDraft.setEffective(medicationAllowed);
      mDraft.setStartOn(mStartOnPicker.getDateStr());
      mDraft.setEndOn(mEndOnPicker.getDateStr());
      mDraft.setFilledBy(ClearEditText.getTrimmedText(mWhereYouGetEdit));
      mDraft.setFilledByPhone(mPhoneEdit.getTrimmedText());
      mDraft.setInstructions(mInstructionEdit.getTrimmedText());
      mDraft.setLastFilledOn(mWhenLastFilledPicker.getDateStr());
      mDraft.setName(ClearEditText.getTrimmedText(mNameEdit));
      mDraft.setPrescribedBy(ClearEditText.getTrimmedText(mWhoPrescribeEdit));
      mDraft.setPrescribedOn(mPrescribedOnDatePicker.getDateStr());
      mDraft.setPrescriptionNumber(mNumberEdit.getTrimmedText());
      mDraft.setPurpose(mWhatIsForEdit.getTrimmedText());
      mDraft.setQuantity(mQuantityEdit.getTrimmedText());
      mDraft.setRefillsOrderedOn(mRefillOrderedOnPicker.getDateStr());
      mDraft.setRefillsExpireOn(mRefillExpireOnPicker.getDateStr());
      mDraft.setRefillsRemaining(mRefillLeftEdit.getTrimmedText());
      mDraft.setRemarks(mRemarksEdit.getTrimmedText());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Medication getEmptyDraft()
   {
      // A new draft is tied to the selected person by both local and server id, and authored by
      // the current user. It starts active with medication and refill reminders shown.
      final Medication medication = Medication.create(mPersonSelected.getLocalId());
      medication.setActive(true);
      medication.setPersonId(mPersonSelected.getId());
      medication.setAuthorId(mPersonYou.getId());
      medication.mShowMedReminders = true;
      medication.mShowRefillReminder = true;
      return medication;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getLayoutId()
   {
      return R.layout.fragment_module_medication_edit;
   }

   @OnFocusChange(R.id.where_do_you_get_edit)
   public void onWhereDidYouGetEditFocusChanged(View view, boolean hasFocus)
   {
      // When the pharmacy field loses focus while the phone is still blank, a task looks up a
      // phone number for the typed pharmacy name. A phone the user typed is never replaced.
      if (!hasFocus && mPhoneEdit != null && TextUtils.isEmpty(mPhoneEdit.getTrimmedText()))
      {
         new AutofillPhoneTask(getBaseActivity(),
                               getUri(),
                               mPhoneEdit.getEditText(),
                               mWhereYouGetEdit.getText().toString()).executeSerial();
      }
   }

   @OnClick(R.id.takePhotos_btonRoot)
   public void onTakePhotosCardClicked()
   {
      // Asks for the edit-close-send action with the RESULT_OPEN_SCAN_APP result Uri. After the
      // editor closes, the app goes to the scan action, or to a plain add when the camera is
      // unavailable.
      Analytics.getInstance().trackItemInitialized("Medication", "Form header", "Form", "Camera");
      mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                                             .withModuleResultUri(buildModuleResultUri(RESULT_OPEN_SCAN_APP))
                                             .forPerson(getUri())
                                             .on("medications")
                                             .build());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Same autofill as the focus-change handler, triggered by picking a pharmacy suggestion. It
      // also leaves a non-empty phone untouched.
      if(TextUtils.isEmpty(mPhoneEdit.getTrimmedText()))
      {
         new AutofillPhoneTask(getBaseActivity(),
                               getUri(),
                               mPhoneEdit.getEditText(),
                               mWhereYouGetEdit.getText().toString()).executeSerial();
      }
   }

   @Subscribe
   public void onMedicationStoreEvent(ContentOperationEvent event)
   {
      // One event type serves two loaders, matched by id. Events for any other id are ignored.
      if (event.mLoaderId == getDraftSaverId())
      {
         final boolean result = event.isSuccess();
         onDraftSaved(result);
      }
      else if (event.mLoaderId == CONTACTS_LOADER_ID)
      {
         if (event.isSuccess())
         {
            bindAutocompleteAdapters();
         }
      }
   }

   /**
    * Bind the adapters to the Prescribed by and the Filled
    * by fields.
    */
   private void bindAutocompleteAdapters()
   {
      // The contacts event can arrive after the view is gone or the fragment is detached, and then
      // no adapter is bound.
      if (getView() == null || !isAdded())
      {
         return;
      }
      // Creating the AutoCompleteTextView adapters
      final BoldArrayAdapter<String>
            mNamesAutocompleteAdapter =
            new BoldArrayAdapter<>(getBaseActivity(),
                                   android.R.layout.simple_list_item_1,
                                   mNames);
      final String[]
            pharmacyNames =
            getResources().getStringArray(R.array.medications_pharmacy_list);
      // The LinkedHashSet keeps the contact names first, in query order, followed by the resource
      // pharmacy names, and drops duplicates. Example: names [A, B] and pharmacies [B, C] give [A,
      // B, C].
      final AbstractCollection<String>
            mPharmacyAutocompleteCollection =
            new LinkedHashSet<>(mNames);
      mPharmacyAutocompleteCollection.addAll(Arrays.asList(pharmacyNames));

      final BoldArrayAdapter<String>
            mPharmacyAutocompleteAdapter =
            new BoldArrayAdapter<>(getActivity(),
                                   android.R.layout.simple_list_item_1,
                                   mPharmacyAutocompleteCollection);

      mWhoPrescribeEdit.setAdapter(mNamesAutocompleteAdapter);
      mWhereYouGetEdit.setAdapter(mPharmacyAutocompleteAdapter);
   }

   @Subscribe
   public void onMetadataLoaded(RestoreContentEvent event)
   {
      // Uses the metadata only for this loader, on success, and once a selected person exists. The
      // status map is keyed by the person's server id.
      if (event.mLoaderId == METADATA_LOADER_ID && event.isSuccess() && mPersonSelected != null)
      {
         mMetadata = (Metadata) event.mContent;
         if (mMetadata != null)
         {
            // Show or hide scan button
            HashMap<String, ScansSession.Status> statusMap = ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());
            if (statusMap != null)
            {
               ScansSession.Status status = statusMap.get(mPersonSelected.getId());
               // The button shows only when every condition holds: an active scan status for the
               // person, an add action, an available camera, the full editor and no camera failure
               // in Parameters. A missing status hides it.
               boolean showScan = status != null && status.mActive && (ModuleUri.isActionAdd(getUri())) && (!mSettings.isCameraNotAvailable()) &&
                                  !isShortEditor();
               if (mParameters != null)
               {
                  showScan = showScan && !mParameters.mCameraUnavailable;
               }
               ViewUtils.toggleVisibility(showScan, mTakePhotosBtonRoot);
            }
         }
      }
   }

   /**
    * React to sync event to check if medication scans status has changed
    *
    * @param event "Sync medication scan status changed"
    */
   @Subscribe
   public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event)
   {
      final String message = "onSyncMedicationScanStatusChanged(): event: " + event;
      // Reloads only for a finished (progress 100), successful sync whose local id matches the
      // person in the Uri.
      if (event.mProgress == 100 &&
          CareDroidException.isSuccess(event.mResult) &&
          event.mLocalId == ModuleUri.getPersonId(getUri()))
      {
         // Reload medication scans status
         reloadMedicationScansStatus();
      }
   }

   private void reloadMedicationScansStatus()
   {
      try
      {
         // Skips the query while a restore with this loader id is already loading, which avoids
         // overlapping loads.
         if (!Content.get().edit().isLoading(METADATA_LOADER_ID))
         {
            final Content content = content();
            final QueryBuilder queryBuilder = ((MetadataDao) content.getBaseDao(Metadata.class)).queryBuilder();
            // Restricts the query to metadata rows of the medication scans status type. The result
            // is delivered to onMetadataLoaded.
            queryBuilder.where().eq("type", "medication_scans_status");
            content.edit().restore(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
         }
      }
      catch (SQLException e)
      {
         // A failure while building the query is reported, and no load is started.
         CareDroidBugReport.report("Failed to query metadata", e);
      }
   }

   /**
    * Start a {@link RunnableExt} to query the current person's Contact names used for
    * autocompletion.
    */
   private void startAutocompleteAdaptersQuery()
   {
      // Clearing previous context values.
      mNames.clear();
      // The person id is read from the Uri here, before the runnable runs on the content edit
      // queue.
      final long personId = ModuleUri.getPersonId(getUri());
      Content.get().edit().perform(CONTACTS_LOADER_ID, new RunnableExt()
      {
         @Override
         public void run() throws Exception
         {
            // Loads only the best_name column of this person's contacts that are not marked
            // deleted.
            final List<Contact> contacts = SharedHelpers.queryBuilderFor(Contact.class)
                                                         .selectColumns("best_name")
                                                         .where()
                                                         .eq("person_local_id",
                                                             personId)
                                                         .and()
                                                         .eq("is_deleted",
                                                             false)
                                                         .query();
            if (contacts != null)
            {
               String bestName;
               for (final Contact c : contacts)
               {
                  bestName = c.getBestName();
                  if (!TextUtils.isEmpty(bestName))
                  {
                     // Skips empty names and names already collected, so each name appears once in
                     // the suggestions.
                     if (!mNames.contains(bestName))
                     {
                        mNames.add(c.getBestName());
                     }
                  }
               }
            }
         }
      }, null);
   }

   /**
    * Open a new inbox message to contact the pharmacist about this medication.
    */
   public void onContactPharmacyClicked()
   {
      // The subject template is filled with the medication name, and the inbox add action opens
      // prefilled for the same person.
      final String subject = String.format(getString(R.string.module_medication_edit_locked_contact_pharmacist_subject),
                                           mDraft.getName());
      mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                                             .withStringArgument("subject",
                                                                 subject)
                                             .forPerson(getUri())
                                             .on("inbox")
                                             .build());
      Analytics.getInstance()
               .trackEvent(Analytics.Event.builder()
                                .featureUsed("Contact pharmacist")
                                .action("Clicked")
                                .customProperty("Source", "Edit Medication")
                                .build());
   }

   /**
    * Defined parameters affects the behavior of this fragment
    */
   public static class Parameters implements Parcelable
   {
      // Whether the 'Type it instead' option was asked
      public boolean mTypeInsteadAsked;
      // When set, the take photos button is hidden.
      public boolean mCameraUnavailable = false;
      // When set, replaces the default module result Uri
      public Uri mOverridenModuleResultUri;
      // The keyword used do identify which field we want to scroll to
      public String mScrollTo;
      /**
       * Indicates the possible displayed fields. Short = No Camera scan and only basic fields.
       */
      public boolean mShortEditor;

      /**
       * Private, so instances come only from the Builder or from a Parcel.
       */
      private Parameters()
      {
      }

      @Override
      public int describeContents()
      {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags)
      {
         // The Parcel constructor reads the fields back in this exact sequence, so any change here
         // must be made there too.
         dest.writeParcelable(mOverridenModuleResultUri, flags);
         dest.writeByte(mTypeInsteadAsked ? (byte) 1 : (byte) 0);
         dest.writeInt(mCameraUnavailable ? 1 : 0);
         dest.writeString(mScrollTo);
         dest.writeByte(mShortEditor ? (byte) 1 : (byte) 0);
      }

      public Parameters(Parcel in)
      {
         mOverridenModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
         // mTypeInsteadAsked and mShortEditor are true only when the byte read equals 1, while
         // mCameraUnavailable is true for any non-zero byte.
         mTypeInsteadAsked = in.readByte() == 1;
         mCameraUnavailable = in.readByte() != 0;
         mScrollTo = in.readString();
         mShortEditor = in.readByte() == 1;

      }

      /**
       * Required by Parcelable so that ModuleUri can recreate Parameters from a Parcel.
       */
      public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>()
      {
         @Override
         public Parameters createFromParcel(Parcel in)
         {
            return new Parameters(in);
         }

         @Override
         public Parameters[] newArray(int size)
         {
            return new Parameters[size];
         }
      };

      /**
       * Each setter changes one shared Parameters instance, and build returns that same instance.
       * Setter calls made after build therefore still change the built object.
       */
      public static class Builder
      {
         public Parameters mParameters;

         public Builder()
         {
            mParameters= new Parameters();
         }

         public static Builder newBuilder() {
            return new Builder();
         }

         public Parameters build() {
            return mParameters;
         }

         public Builder withShortEditor(boolean shortEditor) {
            mParameters.mShortEditor = shortEditor;
            return this;
         }

         public Builder withTypeInstead(boolean typeInstead) {
            mParameters.mTypeInsteadAsked = typeInstead;
            return this;
         }

         /**
          * Takes no argument and can only set the flag, which hides the camera button.
          */
         public Builder withCameraFailure() {
            mParameters.mCameraUnavailable = true;
            return this;
         }

         public Builder withOverridenModuleResultUri(Uri uri) {
            mParameters.mOverridenModuleResultUri = uri;
            return this;
         }

         public Builder withScrollTo(String scrollTo) {
            mParameters.mScrollTo = scrollTo;
            return this;
         }
      }
   }

   @Override
   public MedicationBindingComponent getBindingComponent()
   {
      // Returns a new component on each call. onCreateView keeps the one it binds with so that it
      // can be cleaned up later.
      return new MedicationBindingComponent();
   }

   /**
    * Runs on the content edit queue under the draft saver id, and its completion is reported as a
    * ContentOperationEvent.
    */
   public static class StoreMedicationTask implements RunnableExt
   {
      /**
       * A weak reference keeps the queued task from holding the context alive. The alarm step is
       * skipped if the context is gone by then.
       */
      public final WeakReference<Context> mContextRef;
      public final Person mPerson;
      public final Medication mMedication;
      public final Content mContent;

      public StoreMedicationTask(Context context, Person person, Medication medication)
      {
         mContextRef = new WeakReference<>(context);
         mPerson = person;
         mMedication = medication;
         mContent = Content.get();
      }

      @Override
      public void run() throws Exception
      {
         // Saves the medication first, then reschedules the medication reminder alerts. For an
         // inactive medication it then unregisters each reminder's alarm, and finally it notifies
         // listeners that content changed.
         mContent.getSyncableDao(Medication.class, false).createOrUpdate(mMedication);
         AlertManager.get().schedule(MedicationReminder.class);
         final Context context = mContextRef.get();
         if (context != null && !mMedication.isActive())
         {
            for (MedicationReminder medRem : mMedication.getReminders())
            {
               AlarmManager.unregisterAlarm(context, MedicationReminder.class, medRem.getId());
            }
         }
         mContent.getSyncableDao(Medication.class, true).notifyContentChanges();
      }
   }
}
