package com.evvinex.caredroid.careapp.ui.modules.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Profile-completion wizard: a name typed on its first page and the pages walked to the review reach the server; the card-scan wizard opens the card scanner and moves on once it has scanned. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingProfileJobTest {

    @Test
    public void wizardNameReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity wizard = JobTestSupport.showModule(ModuleUri.performActionView().withParcelableArgument(OnboardingProfileView.KEY_PROFILE_COMPLETION, new ProfileCompletion())
                .modal().forPerson(me.getLocalId()).on("onboarding_profile").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(wizard, 1080, 1920);
        assertTrue("the next button is off a phone's screen", JobTestSupport.onScreen(wizard.findViewById(R.id.module_onboarding_profile_bton_next)));
        ((EditText) wizard.findViewById(R.id.module_onboarding_profile_page_name_edit)).setText("Ann Lee");
        for (int page = 0; page < 6; page++) {
            wizard.findViewById(R.id.module_onboarding_profile_bton_next).performClick();
            JobTestSupport.settle();
            if (page == 0) {
                // The address page: each field stands in its labelled container, and the rest of the address waits for its first line.
                JobTestSupport.layOut(wizard, 360, 640);
                TextInputLayout city = wizard.findViewById(R.id.address_info_city_container);
                boolean cityShownEmpty = city.getEditText().isShown() || wizard.findViewById(R.id.address_info_city).isShown();
                assertTrue("the page's title lies under its fields", wizard.findViewById(R.id.module_onboarding_profile_page_address_title).getBottom() <= wizard.findViewById(R.id.address_info_address_line_1_container).getTop());
                ((EditText) wizard.findViewById(R.id.address_info_address_line_1)).setText("1 Main St");
                assertTrue("the city container '" + city.getHint() + "' holds the city: " + (city.getEditText() == wizard.findViewById(R.id.address_info_city))
                        + "; with no address the city is shown: " + cityShownEmpty, city.getEditText() == wizard.findViewById(R.id.address_info_city) && !cityShownEmpty
                        && city.getHint() != null && city.getEditText().isShown());
            }
        }
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String profile = JobTestSupport.server("GET", "people/" + me.getId() + "/profile", null).toString();
        assertTrue(profile, profile.contains("Ann Lee"));
    }

    /** A profile saved with only its street reopens on that street (its suggestions are shown half a second later); closing the wizard at once leaves nothing behind to crash. */
    @Test
    public void wizardReopenedOnAStreetOnlyAddressClosesAtOnce() throws Exception {
        Person me = JobTestSupport.signUp();
        Uri uri = ModuleUri.performActionView().withParcelableArgument(OnboardingProfileView.KEY_PROFILE_COMPLETION, new ProfileCompletion())
                .modal().forPerson(me.getLocalId()).on("onboarding_profile").build();
        Activity wizard = JobTestSupport.showModule(uri);
        JobTestSupport.settle();
        ((EditText) wizard.findViewById(R.id.module_onboarding_profile_page_name_edit)).setText("Ann Lee");
        for (int page = 0; page < 6; page++) {
            wizard.findViewById(R.id.module_onboarding_profile_bton_next).performClick();
            JobTestSupport.settle();
            if (page == 0) {
                ((EditText) wizard.findViewById(R.id.address_info_address_line_1)).setText("1 Main St");
            }
        }

        ActivityController<ModalActivity> again = Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.createIntent(RuntimeEnvironment.getApplication(), uri, new Bundle(), false)).setup();
        JobTestSupport.settle();
        assertEquals("1 Main St", ((EditText) again.get().findViewById(R.id.address_info_address_line_1)).getText().toString());
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void scanWizardMovesOnOnceACardIsScanned() throws Exception {
        Person me = JobTestSupport.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity wizard = JobTestSupport.showModule(ModuleUri.performActionView().withParcelableArgument(OnboardingScanView.KEY_CARDS_SCAN_COMPLETION, new CardsCompletion())
                .modal().forPerson(me.getLocalId()).on("onboarding_scan").build());
        JobTestSupport.settle();
        ViewPager pager = wizard.findViewById(R.id.module_onboarding_scan_pager);
        wizard.findViewById(R.id.module_onboarding_scan_page_action_root).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult scan = shadowOf(wizard).getNextStartedActivityForResult();
        assertNotNull("no scanner opened", scan);
        // The card scanner finishes with the card it scanned.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ScannerEvent.ScannerResults results = new ScannerEvent.ScannerResults();
        results.add(ScannerResult.builder(ScannerType.CARD_SCAN).mScannerEventResult);
        capture.onFinishAsked(results);
        JobTestSupport.settle();
        shadowOf(wizard).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }
}
