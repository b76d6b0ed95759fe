package com.evvinex.caredroid.careapp.ui.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.generated.Modules;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The module registry: every module name it holds opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryJobTest {

    /** Module screens that don't open under Robolectric yet (each with what it still needs); this list only shrinks. */
    private static final Set<String> NOT_YET_OPENING = new HashSet<>(Arrays.asList(
            "retail_flow-edit", // needs the order-flow arguments its offer link gives
            "medications_share_previews-viewer", // shows the preview that its list item names (no preview without one)
            "onboarding_profile-view", // needs the profile completion its cards give
            "tracking_reminder-view", // like tracking-viewer, for the tracker its uri names
            "tracking_reminder-edit", // like tracking-viewer
            "tracking-viewer", // shows one tracker, named by the uri's id as its callers give it; the walk names none
            "tracking_print-view", // like tracking-viewer
            "community_category_group-viewer", // opens for the group its home item names (-1 all, -2 favourites); the walk names none
            "medical_procedures-view",
            "medical_procedures-edit",
            "tracking_target-edit")); // like tracking-viewer

    @Test
    public void evvinexLinkOpensItsModule() throws Exception {
        JobTestSupport.signUp();
        assertNotNull("the settings module is not shown", find(openLink("evvinex://settings").getSupportFragmentManager(), SettingsHostFragment.class));
    }

    /** An offer that a native flow takes opens that flow, not the web flow that takes any other offer. */
    @Test
    public void offerLinksOpenTheirNativeFlows() throws Exception {
        JobTestSupport.signUp();
        assertNotNull(find(openLink("evvinex://make_offer/insurance_bor").getSupportFragmentManager(), InsuranceFlowFragment.class));
        assertNotNull(find(openLink("evvinex://make_offer/pharmacy_discount").getSupportFragmentManager(), PharmacyDiscountFlowFragment.class));
    }

    /** Opens a link as Android hands it to the app: launcher, landing, main shell, then the modal screen it asks for. */
    private static FragmentActivity openLink(String uri) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo handler = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(LauncherActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(context, handler.activityInfo.name);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent main = nextStarted(landing);
        assertEquals(MainShellActivity.class.getName(), main.getComponent().getClassName());
        Activity shell = Robolectric.buildActivity(MainShellActivity.class, main).setup().get();
        Intent modal = nextStarted(shell);
        assertEquals(ModalActivity.class.getName(), modal.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
        JobTestSupport.settle();
        return screen;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }

    @Test
    public void everyRegisteredModuleOpens() throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        for (ModuleConfig config : ModulesProvider.getInstance().getAll()) {
            for (String role : new String[] {"view", "viewer", "edit"}) {
                Class<?> expected = Modules.getModuleFragment(config.getName(), role);
                String name = config.getName() + "-" + role;
                if (expected == null) {
                    continue;
                }
                // A new item is edited through "add", as the modules' own add buttons ask for it.
                ModuleUri action = ModuleUri.perform(role.equals("edit") ? ModuleUri.ACTION_ADD : role);
                long id = 0;
                if (name.equals("onboarding_scan-view")) {
                    // it asks its opener for what the person has scanned so far
                    action.withParcelableArgument(OnboardingScanView.KEY_CARDS_SCAN_COMPLETION, new CardsCompletion());
                } else if (name.equals("wallet-edit")) {
                    // it edits a stored card only (no blank draft), as the wallet viewer's edit asks for it
                    Card card = Card.create();
                    card.mPersonLocalId = me.getLocalId();
                    card.mLabel = "Photo ID";
                    Content.get().getBaseDao(Card.class).create(card);
                    action = ModuleUri.performActionEdit();
                    id = card.getLocalId();
                }
                Uri uri = action.forPerson(me.getLocalId()).on(config.getName()).withId(id).build();
                String failure = null;
                ActivityController<ModalActivity> screen = null;
                try {
                    screen = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(context, uri, new Bundle(), false)).setup();
                    JobTestSupport.settle();
                    if (find(screen.get().getSupportFragmentManager(), expected) == null) {
                        failure = expected.getSimpleName() + " not shown";
                    }
                    screen.pause().stop().destroy();
                } catch (Throwable e) {
                    failure = String.valueOf(e);
                }
                System.out.println((failure == null ? "OPENS " : "FAILS ") + name + (failure == null ? "" : ": " + failure));
                if (failure != null && !NOT_YET_OPENING.contains(name)) {
                    failures.add(name + ": " + failure);
                }
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
