package com.evvinex.caredroid.careapp.ui.modules.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "more" menu: each entry opens its module. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

    @Test
    public void eachEntryOpensItsModule() throws Exception {
        Person me = JobTestSupport.signUp();
        selectPerson(me);
        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("more").build());
        JobTestSupport.settle();
        MoreViewFragment more = find(screen.getSupportFragmentManager());
        List<String> opened = new ArrayList<>();
        for (int row = 0; row < more.mMoreContainer.getChildCount(); row++) {
            ViewGroup cards = (ViewGroup) more.mMoreContainer.getChildAt(row);
            for (int i = 0; i < cards.getChildCount(); i++) {
                View card = cards.getChildAt(i);
                if (card.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // A finger reaches the card: scrolled to, it shows whole on a phone's screen.
                JobTestSupport.layOut(screen, 1080, 1920);
                card.requestRectangleOnScreen(new Rect(0, 0, card.getWidth(), card.getHeight()), true);
                assertTrue("card " + row + "." + i + " is not on the screen", JobTestSupport.onScreen(card));
                if (!card.performClick()) {
                    continue;
                }
                JobTestSupport.settle();
                Intent modal = shadowOf(screen).getNextStartedActivity();
                if (modal == null) {
                    // Opened inline in this screen (the to-dos list).
                    opened.add(ModuleUri.getEntityName(((com.evvinex.caredroid.careapp.ui.activity.ModalActivity) screen).mModuleHostViewFragment.getUri()));
                } else {
                    opened.add(ModuleUri.getEntityName((Uri) modal.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
                    // The user comes back from the module.
                    shadowOf(screen).receiveResult(modal, Activity.RESULT_CANCELED, null);
                    JobTestSupport.settle();
                }
            }
        }
        assertEquals(Arrays.asList("achievements", "community", "insurance", "journal", "contacts", "calendar", "to-dos", "notes", "files"), opened);
    }

    private static MoreViewFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MoreViewFragment) {
                return (MoreViewFragment) fragment;
            }
            MoreViewFragment child = find(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** What the shell does once its person loader found the signed-in user: that person becomes the one every screen shows. */
    private static void selectPerson(Person person) {
        SettingsController.getInstance().setCurrentPersonLocalId(person.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(person.getLocalId(), 0, null);
    }
}
