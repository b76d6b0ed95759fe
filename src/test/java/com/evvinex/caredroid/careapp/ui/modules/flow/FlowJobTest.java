package com.evvinex.caredroid.careapp.ui.modules.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.apiservice.ApiService;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowFragment;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PharmacyPartnerFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.insuranceprovider.PharmacyInsuranceProviderFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowCompletedDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowMarketingFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowFirstNameFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowPreferenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsTypedFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsScannedFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowWelcomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSomeoneElseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthSelectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackHealthReminder;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackMedsReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import app.util.SharedHelpers;
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Flow jobs: make_offer links resolved by the flow modules open a flow screen whose pages run one after the other and
 * store and sync what they collect (against the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FlowJobTest {

    /** Asks the app, as a link or the shell does, to open a make_offer uri; returns the flow screen it opened. */
    private static <T extends Fragment> T openOffer(Uri ciUri, Class<T> flowClass) throws Exception {
        Uri action = ModuleUri.performActionCiUri(ciUri.toString()).forEveryone().build();
        BaseActivity host = (BaseActivity) JobTestSupport.showModule(action);
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("the offer opened nothing", next);
        FragmentActivity flowActivity = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        return find(flowActivity.getSupportFragmentManager().getFragments(), flowClass);
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> fs, Class<T> type) {
        for (Fragment f : fs) {
            if (type.isInstance(f)) return type.cast(f);
            T t = find(f.getChildFragmentManager().getFragments(), type);
            if (t != null) return t;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T t = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static BaseFragment page(BaseFlowFragment flow) throws Exception {
        JobTestSupport.settle();
        return flow.mContainer.getCurrentPageFragment();
    }

    private static String http(String path) throws Exception {
        return JobTestSupport.server("GET", path, null).toString();
    }

    private MainShellActivity shell;
    private Intent wizard;

    /** A fresh sign-up typed on the welcome screen the launcher leads to; the shell then opens the onboarding wizard by itself: returns it. */
    private BaseFlowFragment onboardingAfterSignUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (next != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof ModalActivity) {
                wizard = next;
                JobTestSupport.settle();
                return find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), OnboardingFlowFragment.class);
            }
            if (screen instanceof MainShellActivity) shell = (MainShellActivity) screen;
            if (screen instanceof WelcomeActivity) {
                ((TextView) screen.findViewById(R.id.email)).setText("new" + System.nanoTime() + "@example.com");
                ((TextView) screen.findViewById(R.id.welcome_authentication_page_password)).setText("secret1");
                screen.findViewById(R.id.welcome_page_authentication_page_authentication_btn).performClick();
            }
            next = null;
            for (int i = 0; i < 600 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        return null;
    }

    /** Hands the closed wizard's result to the shell, as Android does; returns the person the shell then shows. */
    private Person shellPersonAfter(BaseFlowFragment flow) throws Exception {
        shadowOf(shell).receiveResult(wizard, shadowOf(flow.requireActivity()).getResultCode(), shadowOf(flow.requireActivity()).getResultIntent());
        JobTestSupport.settle();
        return shell.mCurrentPerson;
    }

    /** A new user's onboarding, opened by the shell after a sign-up: who is cared for, first name, insurance, a typed medication synced; the shell then cares for the user. */
    @Test
    public void onboarding() throws Exception {
        BaseFlowFragment flow = onboardingAfterSignUp();
        assertNotNull("the shell opened no onboarding", flow);
        String me = SessionController.getInstance().getPersonId();
        OnboardingFlowWelcomeFragment welcome = (OnboardingFlowWelcomeFragment) page(flow);
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920); // each page shown on a phone holds no button that does nothing
        assertEquals("the first page's buttons that do nothing", "", JobTestSupport.deadButtons(welcome.getView()));
        welcome.onPreferenceClicked(welcome.mItemMySelf);
        OnboardingFlowFirstNameFragment name = (OnboardingFlowFirstNameFragment) page(flow);
        name.mNameEdit.setText("Ann");
        name.onContinueClicked();
        View insurance = page(flow).getView();
        RadioGroup group = insurance.findViewById(R.id.module_pharmacy_partner_insurance_provider_radio_group);
        ((RadioButton) group.getChildAt(0)).performClick();
        insurance.findViewById(R.id.module_pharmacy_partner_insurance_provider_submit_btn).performClick();
        OnboardingFlowPreferenceFragment pref =
                (OnboardingFlowPreferenceFragment) page(flow);
        pref.onPreferenceClicked(pref.trackMedsItem);
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        assertEquals("the medications page's buttons that do nothing", "", JobTestSupport.deadButtons(page(flow).getView()));
        page(flow).getView().findViewById(R.id.module_onboarding_flow_track_medications_dont_have_meds_bton).performClick();
        View add = page(flow).getView();
        EditText med = (EditText) ((TextInputLayoutExt) add.findViewById(R.id.item_simple_add_meds_medication_name)).getEditText();
        med.setText("Lisinopril");
        flow.onNextClicked();
        assertTrue(page(flow) instanceof OnboardingFlowTrackMedicationsTypedFragment);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertTrue(http("people/" + me + "/medications").contains("\"Lisinopril\""));

        // "Explore the app" leaves: the flow stores what it holds, then its screen closes.
        page(flow).getView().findViewById(R.id.module_onboarding_flow_track_medications_typed_cta_explore_app).performClick();
        JobTestSupport.settle();
        assertTrue("the flow did not close", flow.requireActivity().isFinishing());
        assertTrue(JobTestSupport.runRequestedSync());
        assertTrue("the first name was not synced", http("people/" + me + "/profile").contains("\"called_by\":\"Ann\""));
        assertTrue("the insurance provider was not synced", http("people/" + me + "/insurance_providers").contains("\"code\":\"humana\""));
        assertEquals("the shell does not care for the user", me, shellPersonAfter(flow).getId());
    }

    /**
     * Onboarding for someone else: who (a parent), their first name, insurance, then trackers picked as that person's
     * favourites; "remind me later" schedules the one-shot local nudge and the flow closes, the new person synced; a medication
     * reminder of the new person notifies when its alarm rings.
     */
    @Test
    public void onboardingSomeoneElsePicksTrackersAndIsNudgedLater() throws Exception {
        BaseFlowFragment flow = onboardingAfterSignUp();
        OnboardingFlowPreferenceFragment pref = preferencePage(flow, true);
        Person bob = ((OnboardingFlowFragment) flow).getPerson();
        assertTrue("no one else is cared for", bob != null && !bob.isSelfCareBeloved());
        pref.onPreferenceClicked(pref.trackHealthItem);
        OnboardingFlowTrackHealthFragment trackers = (OnboardingFlowTrackHealthFragment) page(flow);
        android.widget.ListView list = trackers.mTrackersList;
        View row = list.getAdapter().getView(0, null, list);
        android.widget.CheckBox box = row.findViewById(R.id.list_item_onboarding_track_health_checkbox);
        box.performClick();
        flow.onNextClicked();
        assertTrue(((TrackingLocalSettings) SharedHelpers.getModuleSettingsByName("tracking")).isFavorite(String.valueOf(box.getTag()), bob.getLocalId()));
        OnboardingFlowTrackHealthSelectionFragment selection = (OnboardingFlowTrackHealthSelectionFragment) page(flow);
        selection.getView().findViewById(R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton).performClick();
        JobTestSupport.settle();
        ((RemindLaterDialogFragment) selection.getChildFragmentManager().findFragmentByTag(RemindLaterDialogFragment.TAG)).onRemindMeLaterCtaClickAsked();
        JobTestSupport.settle();
        assertEquals("the nudge is not stored as an alarm", 1, com.evvinex.caredroid.careapp.content.Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.LocalNotification.class)
                .queryBuilder().where().eq("entity_type", TrackHealthReminder.class.getCanonicalName()).countOf());
        assertNotNull("no nudge scheduled", shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue("the flow did not close", flow.requireActivity().isFinishing());
        assertTrue(JobTestSupport.runRequestedSync());
        assertTrue("Bob was not synced", http("people/" + bob.getId() + "/profile").contains("\"Bob\""));
        assertEquals("the shell does not care for Bob", bob.getId(), shellPersonAfter(flow).getId());
        String posted = JobTestSupport.medicationReminderRings(bob, "Metformin"); // Bob has the account's time zone
        assertTrue("Bob's medication reminder did not notify: " + posted, posted.contains("Metformin"));
    }

    /** Onboarding, trackers page at a phone's size: a tap on a picked tracker's row opens adding a reading; once one is saved the row's indicator is filled and Done is enabled. */
    @Test
    public void onboardingTrackerRowTapAddsAReading() throws Exception {
        BaseFlowFragment flow = onboardingAfterSignUp();
        OnboardingFlowPreferenceFragment pref = preferencePage(flow, false);
        pref.onPreferenceClicked(pref.trackHealthItem);
        android.widget.ListView list = ((OnboardingFlowTrackHealthFragment) page(flow)).mTrackersList;
        ((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_onboarding_track_health_checkbox)).performClick();
        flow.onNextClicked();
        OnboardingFlowTrackHealthSelectionFragment selection = (OnboardingFlowTrackHealthSelectionFragment) page(flow);
        Activity screen = flow.requireActivity();
        JobTestSupport.layOut(screen, 360, 640);
        View row = selection.mTrackersList.getChildAt(0);
        View title = row.findViewById(R.id.list_item_onboarding_track_health_selection_title);
        float x = title.getLeft() + ((View) title.getParent()).getLeft() + title.getWidth() / 2f;
        float y = title.getTop() + ((View) title.getParent()).getTop() + title.getHeight() / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a tap on the tracker's name,
            row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0)); // on the row: frames are not drawn here, so the pager's slide never ends and takes a window-level touch as a drag
        }
        JobTestSupport.settle();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertNotNull("tapping the tracker's row opened nothing", add);
        FragmentActivity editor = Robolectric.buildActivity(ModalActivity.class, add).setup().get();
        JobTestSupport.settle();
        ((EditText) editor.findViewById(R.id.module_tracking_measurement_value)).setText("105");
        editor.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 360, 640);
        com.evvinex.caredroid.careapp.ui.view.RoundImageView dot = selection.mTrackersList.getChildAt(0).findViewById(R.id.list_item_onboarding_track_health_selection_img);
        assertTrue("the tracker's indicator is not shown filled", JobTestSupport.onScreen(dot) && dot.mUseFirstColor);
        assertTrue("Done is not enabled", flow.mNextButton.isEnabled());
    }

    /** Onboarding choice list: a row bound again for an item with two sub-images shows those two, not also the earlier bind's. */
    @Test
    public void onboardingPreferenceRowBoundAgainShowsOnlyItsSubImages() {
        Context context = RuntimeEnvironment.getApplication();
        OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(context, item -> { });
        StaticListView list = new StaticListView(context);
        list.setAdapter(adapter);
        OnboardingPreferenceItem item = new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_my_self, 0,
                R.drawable.onboarding_flow_welcome_myself, new int[] {R.drawable.ic_med_scan, R.drawable.ic_tracker});
        adapter.setData(item);
        adapter.setData(item); // the list hands its row back to the adapter
        assertEquals("the row's sub-images", 2, ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.module_onboarding_flow_preference_sub_images_root)).getChildCount());
    }

    /** Onboarding choice list: a row first bound for an item with no description, then for one with a description, shows it. */
    @Test
    public void onboardingPreferenceRowBoundAgainShowsItsDescription() {
        Context context = RuntimeEnvironment.getApplication();
        OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(context, item -> { });
        StaticListView list = new StaticListView(context);
        list.setAdapter(adapter);
        adapter.setData(new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_my_self, 0, R.drawable.onboarding_flow_welcome_myself));
        adapter.setData(new OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_track_health,
                R.string.module_onboarding_flow_preference_button_track_health_subhead, R.drawable.ic_tracker)); // the list hands its row back to the adapter
        assertEquals("the row's description is hidden", View.VISIBLE, list.getChildAt(0).findViewById(R.id.module_onboarding_flow_preference_description).getVisibility());
    }

    /** A new user's onboarding up to its preferences page: who (self care, or else a parent), first name (Ann, or else Bob), insurance. */
    private static OnboardingFlowPreferenceFragment preferencePage(BaseFlowFragment flow, boolean someoneElse) throws Exception {
        OnboardingFlowWelcomeFragment welcome = (OnboardingFlowWelcomeFragment) page(flow);
        welcome.onPreferenceClicked(someoneElse ? welcome.mItemSomeoneElse : welcome.mItemMySelf);
        if (someoneElse) {
            OnboardingFlowSomeoneElseFragment who = (OnboardingFlowSomeoneElseFragment) page(flow);
            who.onPreferenceClicked(who.mItemParent);
        }
        OnboardingFlowFirstNameFragment name = (OnboardingFlowFirstNameFragment) page(flow);
        name.mNameEdit.setText(someoneElse ? "Bob" : "Ann");
        name.onContinueClicked();
        View insurance = page(flow).getView();
        ((RadioButton) ((RadioGroup) insurance.findViewById(R.id.module_pharmacy_partner_insurance_provider_radio_group)).getChildAt(0)).performClick();
        insurance.findViewById(R.id.module_pharmacy_partner_insurance_provider_submit_btn).performClick();
        return (OnboardingFlowPreferenceFragment) page(flow);
    }

    /** A new user's onboarding up to its medications page (self care, first name, insurance, the medications preference). */
    private static BaseFragment medicationsPage(BaseFlowFragment flow) throws Exception {
        OnboardingFlowPreferenceFragment pref = preferencePage(flow, false);
        pref.onPreferenceClicked(pref.trackMedsItem);
        return page(flow);
    }

    /** Onboarding, medications page: "remind me later" stores and schedules the medications nudge, and the flow closes. */
    @Test
    public void onboardingMedicationsRemindLaterSchedulesTheNudge() throws Exception {
        JobTestSupport.signUp();
        BaseFlowFragment flow = openOffer(OnboardingFlowResolver.generateOnboardingCiUri(), BaseFlowFragment.class);
        BaseFragment meds = medicationsPage(flow);
        meds.getView().findViewById(R.id.module_onboarding_flow_track_medications_remind_me_later_bton).performClick();
        JobTestSupport.settle();
        ((RemindLaterDialogFragment) meds.getChildFragmentManager().findFragmentByTag(RemindLaterDialogFragment.TAG)).onRemindMeLaterCtaClickAsked();
        JobTestSupport.settle();
        assertEquals("the nudge is not stored as an alarm", 1, com.evvinex.caredroid.careapp.content.Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.LocalNotification.class)
                .queryBuilder().where().eq("entity_type", TrackMedsReminder.class.getCanonicalName()).countOf());
        assertTrue("the flow did not close", flow.requireActivity().isFinishing());
    }

    /** Onboarding, medications page: "I have them" opens the medication scanner, and a scan that succeeds leads to the scanned page. */
    @Test
    public void onboardingMedicationsScanned() throws Exception {
        JobTestSupport.signUp();
        BaseFlowFragment flow = openOffer(OnboardingFlowResolver.generateOnboardingCiUri(), BaseFlowFragment.class);
        medicationsPage(flow).getView().findViewById(R.id.module_onboarding_flow_track_medications_have_meds_bton).performClick();
        JobTestSupport.settle();
        assertNotNull("no scanner opened", shadowOf(flow.requireActivity()).getNextStartedActivity());
        java.util.ArrayList<com.evvinex.caredroid.careapp.events.ui.ScannerResult> scans = new java.util.ArrayList<>();
        scans.add(com.evvinex.caredroid.careapp.events.ui.ScannerResult.builder(com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType.MEDICATION_SCAN).mScannerEventResult);
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.ui.ScannerEvent.create(scans)); // as the scanner does
        assertTrue(page(flow) instanceof OnboardingFlowTrackMedicationsScannedFragment);
    }

    /** The insurance broker-of-record offer: marketing, a Medicare card scanned, then the form refuses a bad phone number and sends name, phone and ZIP to the server; "call now" dials the broker. */
    @Test
    public void insuranceBrokerOfRecordRequestReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Uri action = ModuleUri.performActionCiUri(InsuranceFlowResolver.CIURI.toString()).forPerson(me.getLocalId()).build();
        BaseActivity host = (BaseActivity) JobTestSupport.showModule(action);
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        InsuranceFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), InsuranceFlowFragment.class);
        assertTrue(page(flow) instanceof InsuranceFlowMarketingFragment);
        flow.onNextClicked();
        InsuranceFlowScanFragment scan = (InsuranceFlowScanFragment) page(flow);
        scan.mScanView.performClick();
        JobTestSupport.settle();
        assertNotNull("no card scanner opened", shadowOf(screen).getNextStartedActivity());
        java.util.ArrayList<com.evvinex.caredroid.careapp.events.ui.ScannerResult> scans = new java.util.ArrayList<>();
        scans.add(com.evvinex.caredroid.careapp.events.ui.ScannerResult.builder(com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType.CARD_SCAN, "Medicare").mScannerEventResult);
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.ui.ScannerEvent.create(scans)); // as the scanner does
        InsuranceFlowFormFragment form = (InsuranceFlowFormFragment) page(flow);
        // Each field says what it asks for.
        assertTrue("a field has no hint", form.mFullName.getHint() != null && form.mPhoneNumber.getHint() != null && form.mPostalCode.getHint() != null);
        form.mFullName.setText("Ann Lee");
        form.mPhoneNumber.setText("123 4567");
        form.mPostalCode.setText("10001");
        form.getView().findViewById(R.id.module_insurance_flow_form_submit).performClick();
        JobTestSupport.settle();
        assertTrue("a bad phone number was not refused", form.mPhoneNumber.isErrorShown());
        for (Intent call; (call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertNotEquals("a bad phone number was sent", ApiService.class.getName(), call.getComponent().getClassName());
        }
        form.mPhoneNumber.setText("212 555 0100");
        form.getView().findViewById(R.id.module_insurance_flow_form_submit).performClick();
        JobTestSupport.settle();
        // The request goes through the app's API service; run it as the system would.
        JobTestSupport.runApiService();
        InsuranceFlowCompletedDialogFragment done = (InsuranceFlowCompletedDialogFragment) flow.getChildFragmentManager().findFragmentByTag(InsuranceFlowCompletedDialogFragment.TAG);
        assertNotNull("no completion dialog", done);
        Object person = ((java.util.Map<?, ?>) field(TestCareDroidApplication.server(), "persons")).get(me.getId());
        String stored = String.valueOf(((java.util.Map<?, ?>) field(person, "colls")).get("insurance_bor_requests"));
        assertTrue(stored, stored.contains("\"name\":\"Ann Lee\"") && stored.contains("\"phone_number\":\"212 555 0100\"") && stored.contains("\"postal_code\":\"10001\""));

        // "Call now" closes the flow, and the screen it came from dials the broker.
        done.mCallNow.performClick();
        JobTestSupport.settle();
        assertTrue("the flow did not close", screen.isFinishing());
        shadowOf(host).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JobTestSupport.settle();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertTrue("the broker was not dialed", dial != null && "tel".equals(dial.getData().getScheme()));
    }

    /** A card as the sync stores it once the server holds it: its server id and the scan session it came from. */
    private static void storeCard(Person owner, String id, String sessionId, com.evvinex.caredroid.careapp.model.CardData data) throws Exception {
        com.evvinex.caredroid.careapp.model.Card card = new com.evvinex.caredroid.careapp.model.Card(owner.getLocalId());
        card.setId(id);
        card.mClientSessionId = sessionId;
        card.mCardData = data;
        com.evvinex.caredroid.careapp.content.Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.Card.class).create(card);
    }

    /** What the server stand-in holds (it answers no read of these requests). */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The pharmacy partner offer asks the server whether the person may order: refused (no flow opens) until the person has a
     * medication, then the partner flow opens on its insurance provider page.
     */
    @Test
    public void pharmacyPartnerOfferOpensOnceTheFeatureIsAvailable() throws Exception {
        Person me = JobTestSupport.signUp();
        Uri action = ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri("pharmacy_partner").toString()).forPerson(me.getLocalId()).build();
        BaseActivity host = (BaseActivity) JobTestSupport.showModule(action);
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        assertNull("the flow opened without the feature", shadowOf(host).getNextStartedActivity());

        Medication med = Medication.create(me.getLocalId());
        med.setActive(true);
        med.setPersonId(me.getId());
        med.setName("Lisinopril");
        new MedicationEditFragment.StoreMedicationTask(host, me, med).run();
        SyncService.syncFull(host);
        assertTrue(JobTestSupport.runRequestedSync());
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("the flow did not open", next);
        FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        BaseFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), PharmacyPartnerFlowFragment.class);
        assertNotNull(flow);
        assertTrue(page(flow) instanceof PharmacyInsuranceProviderFragment);

    }

    /**
     * A web flow (an offer that no native flow takes): the WebView loads the server's host page, is routed to the offer once the
     * page has loaded, and what the page's script asks of the bridge reaches the app: the context it asks for is handed back
     * to it, captured cards and licences are answered (at once, once decoded, and once synced), its saved state is handed back,
     * and its close request closes the screen.
     */
    @Test
    public void webFlowPageTalksToTheApp() throws Exception {
        Person me = JobTestSupport.signUp();
        Uri action = ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri("medicare_quote").toString()).forPerson(me.getLocalId()).build();
        BaseActivity host = (BaseActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("insurance").build());
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        Intent next = shadowOf(host).getNextStartedActivity();
        FragmentActivity screen = next == null ? host : Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        WebFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), WebFlowFragment.class);
        assertNotNull("the offer opened no web flow", flow);
        WebView web = flow.getView().findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        assertEquals(TestCareDroidApplication.server().url() + "/prefetch/", page.getLastLoadedUrl());

        // As the WebView does once the page is in, and as the page's script then calls the bridge.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        JobTestSupport.settle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("document.location.hash=\"medicare_quote\""));
        AndroidJavaScriptBridge.Interface bridge = (AndroidJavaScriptBridge.Interface) page.getJavascriptInterface(AndroidJavaScriptBridge.WEBVIEW_JAVASCRIPT_BRIDGE_NAME);
        bridge.init(null);
        bridge.callHandler("getContext", "{}", 1);
        JobTestSupport.settle();
        String answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(1, ") && answer.contains("\"" + me.getId() + "\""));
        // The page titles its bar: at a phone's size the bar sits above the page, which fills the rest; its back button tells the page.
        bridge.registerHandler("leftButtonTapped", 30);
        bridge.callHandler("setUIText", "{\"title\":\"Medicare quote\",\"leftButton\":\"Back\"}", 4);
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        androidx.appcompat.widget.Toolbar bar = flow.getView().findViewById(R.id.toolbar);
        View pageArea = (View) web.getParent(); // a WebView takes its frame from the browser engine, absent here: its holder's frame and its measure are read
        int[] barAt = new int[2], webAt = new int[2];
        bar.getLocationInWindow(barAt);
        pageArea.getLocationInWindow(webAt);
        assertEquals("Medicare quote", String.valueOf(bar.getTitle()));
        assertTrue("bar at " + barAt[1] + " (" + bar.getHeight() + " high), page at " + webAt[1] + " (" + web.getMeasuredHeight() + " high)",
                bar.getHeight() > 0 && barAt[1] + bar.getHeight() <= webAt[1] && web.getMeasuredHeight() == pageArea.getHeight() && webAt[1] + pageArea.getHeight() == 1920);
        find(bar, android.widget.ImageButton.class).performClick();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript: jsBridge.dispatchCallback(30, "));
        // The page asks for a card's images: the card scanner opens, and the scan session it made is handed back to the page.
        bridge.callHandler("captureCardImages", "{\"label\":\"Medicare\",\"frontHint\":\"Front\",\"backHint\":\"Back\"}", 2);
        JobTestSupport.settle();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no card scanner opened", scanner);
        com.evvinex.caredroid.careapp.events.ui.ScannerResult scanned = com.evvinex.caredroid.careapp.events.ui.ScannerResult.builder(com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType.CARD_SCAN, "Medicare").mScannerEventResult;
        scanned.mScanSessionId = "session-1";
        scanned.mScanInfoIds.add("scan-1");
        java.util.ArrayList<com.evvinex.caredroid.careapp.events.ui.ScannerResult> scans = new java.util.ArrayList<>();
        scans.add(scanned);
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.ui.ScannerEvent.create(scans)); // as the scanner does
        JobTestSupport.settle();
        shadowOf(screen).receiveResult(scanner, android.app.Activity.RESULT_OK, null); // the scanner closes
        answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(2, ") && answer.contains("session-1") && answer.contains("succeeded"));
        // Once the cards have synced, the page hears through the handler it registered that the captured card stands on the server.
        bridge.registerHandler("captureCardImagesCompleted", 20);
        bridge.registerHandler("captureDriverLicenseCompleted", 21);
        storeCard(me, "card-1", "session-1", null);
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent.finish(me.getLocalId())); // as the sync does
        for (int i = 0; i < 100 && !page.getLastLoadedUrl().contains("dispatchCallback(20, "); i++) JobTestSupport.settle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("dispatchCallback(20, ") && page.getLastLoadedUrl().contains("card-1"));
        // The page signs the user up to care for someone else: the person is made on the server and its id handed back.
        bridge.callHandler("careForSomeoneElse", "{\"name\":\"Bob\"}", 3);
        for (int i = 0; i < 100 && !page.getLastLoadedUrl().contains("dispatchCallback(3, "); i++) JobTestSupport.settle();
        answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(3, ") && answer.contains("succeeded"));
        String bob = answer.replaceAll(".*\"belovedId\":\"([^\"]+)\".*", "$1");
        assertTrue(bob, http("people/" + bob + "/profile").contains("\"Bob\""));
        // Driver's licence: a scan without images is answered canceled at once; one with images is answered once the
        // decoded data of the card stored under its session is read back, and again once that card has synced.
        bridge.callHandler("captureDriverLicense", "{\"frontHint\":\"Front\",\"backHint\":\"Back\"}", 5);
        JobTestSupport.settle();
        assertNotNull("no licence scanner opened", scanner = shadowOf(screen).getNextStartedActivity());
        scans.clear();
        scans.add(com.evvinex.caredroid.careapp.events.ui.ScannerResult.builder(com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType.CARD_SCAN, "Driver's License").mScannerEventResult);
        scans.get(0).mScanSessionId = "dl-0";
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.ui.ScannerEvent.create(scans));
        JobTestSupport.settle();
        answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(5, ") && answer.contains("\"canceled\""));
        shadowOf(screen).receiveResult(scanner, android.app.Activity.RESULT_CANCELED, null);
        com.evvinex.caredroid.careapp.model.CardData licence = new com.evvinex.caredroid.careapp.model.CardData();
        licence.mAddressCity = "Springfield";
        storeCard(me, "licence-1", "dl-1", licence);
        bridge.callHandler("captureDriverLicense", "{\"frontHint\":\"Front\",\"backHint\":\"Back\"}", 6);
        scans.get(0).mScanSessionId = "dl-1";
        scans.get(0).mScanInfoIds.add("scan-2");
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.ui.ScannerEvent.create(scans));
        for (int i = 0; i < 100 && !page.getLastLoadedUrl().contains("dispatchCallback(6, "); i++) JobTestSupport.settle();
        answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(6, ") && answer.contains("Springfield") && answer.contains("\"succeeded\""));
        com.evvinex.caredroid.careapp.events.EventProvider.BUS.post(com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent.finish(me.getLocalId()));
        for (int i = 0; i < 100 && !page.getLastLoadedUrl().contains("dispatchCallback(21, "); i++) JobTestSupport.settle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("dispatchCallback(21, ") && page.getLastLoadedUrl().contains("licence-1"));
        // The page's saved state is handed back when it asks for it.
        bridge.callHandler("saveState", "{\"state\":\"step-2\"}", 7);
        bridge.callHandler("loadState", "{}", 8);
        JobTestSupport.settle();
        answer = page.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript: jsBridge.dispatchCallback(8, ") && answer.contains("\"state\":\"step-2\""));
        bridge.callHandler("closeViewController", "{}", 9);
        JobTestSupport.settle();
        assertTrue("the web flow did not close", screen.isFinishing());
    }
}
