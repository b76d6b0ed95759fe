/*
 * Builds the screen shown for a tracking reminder: a graph-only tracker viewer and a trimmed-down
 * tracking editor embedded as children, plus record, skip and snooze buttons. Record saves through
 * the editor and closes only when saving succeeds; skip just closes; snooze starts the alert
 * service with a snooze intent for the alarm stored in the URI, then closes. Every close cancels
 * that alarm, hides the keyboard and reports a close action to the callback. Actions raised by the
 * children are forwarded up through this fragment's own callback, and the title and avatar are
 * filled in once the person is loaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class TrackingRemindersViewFragment extends BaseFragment implements ModuleCallback {

   // ====================================================================================================== CONSTANTS

   public static final  String TAG                            = TrackingRemindersViewFragment.class.getCanonicalName();
   /**
    * Key under which the serialized alarm is stored among this fragment's URI arguments.
    */
   public static final String KEY_LOCAL_NOTIFICATION_ALARM   = Authorities.createKeyConst(TAG, "local_notification_alarm");

   /**
    * Passed to the viewer as its maximum number of preview measurements.
    */
   public static final int MAX_PREVIEW_MEASUREMENTS_COUNT = 5;

   // ======================================================================================================== WIDGETS

   @BindView(R.id.module_tracking_reminders_view_avatar)  public AvatarCircleView    mAvatarView;
   @BindView(R.id.module_tracking_reminders_view_title)   public TextView            mTitleView;

   // ========================================================================================================= FIELDS

   public ModuleCallback        mCallback;
   /**
    * Kept so the record button can save through it; null until onCreateView runs.
    */
   public TrackingEditFragment  mTrackingEditFragment;

   // ================================================================================================== CONSTRUCTORS

   public static TrackingRemindersViewFragment newInstance(@NonNull Uri uri) {
      return BaseFragment.setupInstance(new TrackingRemindersViewFragment(), uri);
   }

   public TrackingRemindersViewFragment() {
      // Sets the fallback so mCallback is usable even before onCreate assigns the parent.
      mCallback = ModuleCallback.Fallback.INSTANCE;
   }

   // ========================================================================================================= METHODS

   private void closeFragment() {
      // Hides the keyboard after a 300 ms delay, the same on every exit path.
      ViewUtils.closeKeyboardWithDelay(getActivity(), 300);
      // Cancels the reminder's alarm on all exits, including snooze, which has already handed the
      // alarm to the service.
      AlertManager.get().cancel(getLocalNotificationAlarm());
      mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
         .forPerson(getUri())
         .from("tracking_reminder")
         .build());
   }

   private Alarm getLocalNotificationAlarm() {
      // The alarm is deserialized again from the URI string on each call rather than cached.
      return Alarm.deserialize(ModuleUri.getStringArgument(getUri(), KEY_LOCAL_NOTIFICATION_ALARM));
   }

   private void setCallback(@Nullable ModuleCallback callback) {
      mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The parent must implement ModuleCallback, otherwise this cast throws; a null parent gives
      // the fallback.
      setCallback((ModuleCallback)getParentFragment());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = super.onCreateView(inflater, container, savedInstanceState);

      // Init data
      String entityId = ModuleUri.getEntityIdString(getUri());

      // Create edition fragment
      FragmentManager fragmentManager = getChildFragmentManager();
      // An editor restored after recreation is reused by tag, keeping its state; parameters and
      // URI are only built when none exists.
      mTrackingEditFragment = (TrackingEditFragment)fragmentManager.findFragmentByTag(TrackingEditFragment.TAG);
      if (mTrackingEditFragment == null) {
         // Title, toolbar and keyboard are turned off so the editor sits inside this screen rather
         // than acting as a full page.
         TrackingEditFragment.Parameters parameters = new TrackingEditFragment.Parameters.Builder()
            .showTitle(false).showToolbar(false).showKeyboard(false).build();
         // Targets the same person and tracking entity as this fragment, marked with source
         // "notification" and carrying the parameters.
         Uri editFragmentUri = ModuleUri.performActionEdit()
            .withSource("notification")
            .withParcelableArgument(TrackingEditFragment.KEY_PARAMETERS, parameters)
            .forPerson(getUri())
            .on("tracking")
            .withId(entityId)
            .build();
         mTrackingEditFragment = TrackingEditFragment.newInstance(editFragmentUri);
      }

      // Create viewer fragment
      TrackerViewerHostFragment viewerFragment = (TrackerViewerHostFragment)fragmentManager.findFragmentByTag(TrackerViewerHostFragment.TAG);
      if (viewerFragment == null) {
         // Configures the viewer as a static preview: graph only, touch disallowed, axis values
         // hidden but axis lines kept, values shown, at most MAX_PREVIEW_MEASUREMENTS_COUNT
         // points.
         Parameters parameters = new Parameters();
         parameters.mGraphOnly = true;
         parameters.mGraphBackgroundColor = Color.WHITE;
         parameters.mGraphBestFit = true;
         parameters.mGraphShowValues = true;
         parameters.mGraphHideXYAxisValues = true;
         parameters.mGraphHideAxisLines = false;
         parameters.mGraphDisallowTouch = true;

         parameters.mAnimate = true;
         parameters.mMaxPreviewMeasurementsCount = MAX_PREVIEW_MEASUREMENTS_COUNT;

         Uri viewerFragmentUri = ModuleUri.performActionViewer()
            .withSource("notification")
            .withParcelableArgument(TrackerViewerFragment.Companion.getPARAMETERS(), parameters)
            .forPerson(getUri())
            .on("tracking")
            .withId(entityId)
            .build();
         viewerFragment = TrackerViewerHostFragment.newInstance(viewerFragmentUri);
      }

      // Commit changes
      fragmentManager.beginTransaction()
         .replace(R.id.module_tracking_reminders_view_graph_container, viewerFragment, TrackerViewerHostFragment.TAG)
         .replace(R.id.module_tracking_reminders_view_edit_container, mTrackingEditFragment, TrackingEditFragment.TAG)
         .commit();

      // Both children are placed with replace under their tags, so each new view reattaches the
      // same instances instead of adding duplicates.
      return root;
   }

   @Override
   public void onModuleActionAsked(Uri uri) {
      // Passes child actions on unchanged, which lets children that cast their parent to
      // ModuleCallback reach this fragment's parent.
      mCallback.onModuleActionAsked(uri);
   }

   // ======================================================================================================== CALLBACKS

   @OnClick(R.id.module_tracking_reminders_view_record_bton)
   public void onRecordButtonClickAsked() {
      // The null check covers a click before onCreateView; if the save returns false the screen
      // stays open and the alarm is not cancelled.
      if (mTrackingEditFragment != null && mTrackingEditFragment.saveSamplesAndReminders()) {
         closeFragment();
      }
   }

   @Override
   public void onSegmentPeopleLoaded(@Nullable Person person) {
      // Does nothing unless ensureView() returns true and the person has a contact, so the title
      // keeps its layout value otherwise.
      if (ensureView() && person != null && person.getContact() != null) {
         Contact contact = person.getContact();
         Tracker tracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(getUri()));

         String trackerName = getString(tracker.getNameResId());
         String title;
         // Compares the loaded person with the session person: equal ids use the "you" string with
         // only the tracker name, any other id adds the contact's best-fit name; TextUtils.equals
         // also treats two null ids as equal.
         if (TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId())) {
            title = getString(R.string.module_tracking_reminders_title_you, trackerName);
         } else {
            title = getString(R.string.module_tracking_reminders_title_someone, contact.getBestFitName(), trackerName);
         }

         mAvatarView.load(contact.getAvatarMedium(), contact.getContactForPersonId());
         mTitleView.setText(title);
      }
   }

   @OnClick(R.id.module_tracking_reminders_view_skip_bton)
   public void onSkipButtonClickAsked() {
      closeFragment();
   }

   @OnClick(R.id.module_tracking_reminders_view_snooze_bton)
   public void onSnoozeButtonClickAsked() {
      // The snooze intent is built from the alarm before closeFragment cancels it.
      ContextUtils.startService(getActivity(), AlertService.buildSnoozeIntent(getActivity(), getLocalNotificationAlarm()));
      closeFragment();
   }

   // ================================================================================================= INTERFACE BaseFragment

   @Override
   public boolean loadModuleUriComponents() {
      return true;
   }

   @Override
   public int getLayoutId() {
      return R.layout.fragment_module_tracking_reminders_view;
   }
}
