package com.evvinex.caredroid.careapp.ui.modules.erroralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account gate: an error alert the server put on the account's settings comes down with a sync, and home opens the excluded-user alert. */
@RunWith(RobolectricTestRunner.class)
public class ExcludedUserJobTest {

    @Test
    public void syncedErrorAlertOpensExcludedUserAlert() throws Exception {
        Person me = JobTestSupport.signUp();
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        JobTestSupport.server("PUT", "settings", "{\"settings\":{\"error_alert\":{\"header\":\"Service ended\",\"body\":\"Your plan no longer covers this app.\",\"button_url\":\"\",\"button_label\":\"OK\",\"icon_url\":\"\"}}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        Activity home = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("home").build());
        JobTestSupport.settle();
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertNotNull("home opened no alert", alert);
        assertEquals("excluded_user", ModuleUri.getEntityName((Uri) alert.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    @Test
    public void fetchedTransitionStatusOpensTransitionNotice() throws Exception {
        Person me = JobTestSupport.signUp();
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        String server = TestCareDroidApplication.server().url();
        // The status lives on its own host: the server stand-in answers for it here.
        HttpExecutor.sInstance = new HttpExecutor(RuntimeEnvironment.getApplication()) {
            @Override
            public LinkedItems execute(HttpRequest request) throws ServerException, ClientException {
                request.mFullUri = request.mFullUri.replace("https://www.transition-status.example", server);
                return super.execute(request);
            }
        };
        JsonObject status = new JsonObject();
        status.addProperty("is_careful_active", false);
        status.addProperty("url", server + "/prefetch");
        TestCareDroidApplication.server().transitionStatus = status;
        try {
            Activity home = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("home").build());
            JobTestSupport.settle();
            Intent notice = shadowOf(home).getNextStartedActivity();
            assertNotNull("home opened no notice", notice);
            assertEquals("user_transition", ModuleUri.getEntityName((Uri) notice.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
            // The notice shows its page on a phone's screen.
            Activity shown = Robolectric.buildActivity(ModalActivity.class, notice).setup().get();
            JobTestSupport.settle();
            JobTestSupport.layOut(shown, 1080, 1920);
            View frame = shown.findViewById(R.id.module_transition_user_swipe); // its refresh frame lays the web view out at its own size
            assertTrue("the notice's page is off a phone's screen", shown.findViewById(R.id.module_transition_user_webview).getParent() == frame && JobTestSupport.onScreen(frame));
        } finally {
            TestCareDroidApplication.server().transitionStatus = null;
        }
    }
}
