package com.evvinex.caredroid.careapp.ui.modules.onboarding;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Profile-completion wizard: a name typed on its first page and the pages walked to the review reach the server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingProfileJobTest {

    @Test
    public void wizardNameReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity wizard = JobTestSupport.showModule(ModuleUri.performActionView().withParcelableArgument(OnboardingProfileView.KEY_PROFILE_COMPLETION, new ProfileCompletion())
                .modal().forPerson(me.getLocalId()).on("onboarding_profile").build());
        JobTestSupport.settle();
        ((EditText) wizard.findViewById(R.id.module_onboarding_profile_page_name_edit)).setText("Ann Lee");
        for (int page = 0; page < 6; page++) {
            wizard.findViewById(R.id.module_onboarding_profile_bton_next).performClick();
            JobTestSupport.settle();
        }
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String profile = serverProfile(me);
        assertTrue(profile, profile.contains("Ann Lee"));
    }

    private static String serverProfile(Person me) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/people/" + me.getId() + "/profile").openConnection();
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).toString();
    }
}
