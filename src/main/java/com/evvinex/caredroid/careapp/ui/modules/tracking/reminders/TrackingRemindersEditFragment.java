/*
 * Hosts a child reminders editor under a toolbar and, when the user leaves, either closes at once
 * or first saves the child's edits as a content operation. Both the back button and the toolbar
 * navigation go through onLeaveFragmentAsked: with no edits it calls exitAsked directly, otherwise
 * it hands run() to the content editor under SAMPLE_REMINDERS_UPDATER_ID. When the
 * ContentOperationEvent with that id arrives, a sync is triggered if run() recorded changes, and
 * the close action is then sent to the module callback. mChanged is the state passed from run() to
 * that event handler.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.squareup.otto.Subscribe;

public class TrackingRemindersEditFragment extends BaseFragment implements RunnableExt {

   // ====================================================================================================== CONSTANTS

   public static final String TAG                        = TrackingRemindersEditFragment.class.getSimpleName();
   /**
    * Tag of the child editor, used to find an instance the child fragment manager already restored
    * instead of adding a second one.
    */
   public static final String TAG_CHILD                  = TAG + ".child";
   public static final  String MODULE_SAMPLE_REMINDERS    = "sample_reminders";
   /**
    * Identifies this fragment's save operation: it starts the save, blocks a second concurrent
    * save, and filters completion events.
    */
   public static final long   SAMPLE_REMINDERS_UPDATER_ID = Authorities.createLoaderId(TAG, "sample.reminders.saver");

   // ======================================================================================================== WIDGETS

   @BindView(R.id.fragment_module_tracking_reminders_edit_toolbar)
   public Toolbar                   mToolbar;

   // ========================================================================================================= FIELDS

   public SampleRemindersEditFragment mRemindersFragment;
   public ModuleCallback              mCallback;
   /**
    * Written by run() and read in onContentOperationComplete, so it only holds a meaningful value
    * once a save has run.
    */
   public boolean                     mChanged;

   // ================================================================================================== CONSTRUCTORS

   public static TrackingRemindersEditFragment newInstance(@NonNull Uri uri) {
      return BaseFragment.setupInstance(new TrackingRemindersEditFragment(), uri);
   }

   // ========================================================================================================= METHODS

   private void exitAsked() {
      // Reports the close for the person in this fragment's URI on the sample-reminders module;
      // reached both when nothing was edited and after a save completes.
      mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
         .forPerson(ModuleUri.getPersonId(getUri()))
         .on(MODULE_SAMPLE_REMINDERS)
         .build());
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // After recreation the child is restored by the child fragment manager, so it is looked up
      // by tag first; adding unconditionally would stack two editors in the same container.
      mRemindersFragment = (SampleRemindersEditFragment)getChildFragmentManager().findFragmentByTag(TAG_CHILD);
      if (mRemindersFragment == null) {
         mRemindersFragment = SampleRemindersEditFragment.newInstance(getUri());
         getChildFragmentManager().beginTransaction()
            .add(R.id.module_reminders_edit_root, mRemindersFragment, TAG_CHILD)
            .commit();
      }
   }

   @Override
   public boolean onBackButtonPressed() {
      onLeaveFragmentAsked();
      // Returning true consumes the back press here, so leaving always passes through the save
      // check.
      return true;
   }

   @Subscribe
   public void onContentOperationComplete(ContentOperationEvent event) {
      // Completion events for other loader ids are ignored, so only this fragment's own save
      // triggers the exit.
      if (event.mLoaderId == SAMPLE_REMINDERS_UPDATER_ID) {
         // Push asap, before leaving
         if (mChanged) UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 44);
         // Runs even when mChanged is false, so the screen still closes after a save that modified
         // nothing.
         exitAsked();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The parent fragment must implement ModuleCallback or this cast throws; a null parent falls
      // back to ModuleCallback.Fallback.
      setCallback((ModuleCallback)getParentFragment());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = super.onCreateView(inflater, container, savedInstanceState);

      Tracker tracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(getUri()));
      String title = getString(R.string.module_tracking_sample_reminders_edit_title, getString(tracker.getNameResId()));

      mToolbar.setTitle(title);
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            onLeaveFragmentAsked();
         }
      });

      return root;
   }

   public void onLeaveFragmentAsked() {
      // mRemindersFragment is only set in onActivityCreated, so this must not be reached before
      // then.
      if (!mRemindersFragment.isChanged()) {
         exitAsked();
      } else if (!Content.get().edit().isPerforming(SAMPLE_REMINDERS_UPDATER_ID)) {
         Content.get().edit().perform(SAMPLE_REMINDERS_UPDATER_ID, this, null);
      }
   }

   @Override
   public void run() throws Exception {
      Tracker tracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(getUri()));
      // Runs as the content operation's work; the result is kept for onContentOperationComplete
      // rather than returned.
      mChanged = mRemindersFragment.resolveRemindersModifications(tracker, true);
   }

   public void setCallback(@Nullable ModuleCallback callback) {
      // Maps null to the fallback so mCallback is never null when exitAsked uses it.
      mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
   }

   // ================================================================================================= INTERFACE BaseFragment

   @Override
   public int getLayoutId() {
      return R.layout.fragment_module_tracking_reminders_edit;
   }
}
