package com.evvinex.caredroid.careapp.ui.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsLocalSettings;

import app.util2.CardIconStyler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Settings job: a person's notification channel changed on the settings screen reaches the server once the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void calendarEmailChannelChangeSyncs() throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<ModalActivity> screen = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(context,
                ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                        .forPerson(me.getLocalId()).on("settings").build(), new Bundle(), false)).setup();
        JobTestSupport.settle();
        SettingsAccountFragment account = find(screen.get().getSupportFragmentManager());
        CheckBoxPreference email = account.mBelovedNotificationCalendarEmailPreference;
        boolean wanted = !email.isChecked();

        if (account.onPreferenceChange(email, wanted)) {
            email.setChecked(wanted);
        }
        JobTestSupport.settle();
        screen.pause().stop().destroy();

        assertTrue("leaving settings asked for no sync", JobTestSupport.runRequestedSync());
        JsonObject stored = get("people/" + me.getId() + "/caregiver_settings").getAsJsonArray("caregiver_settings").get(0).getAsJsonObject();
        assertEquals(wanted, stored.get("receive_email_calendar_reminders").getAsBoolean());
    }

    @Test
    public void chosenNotificationSoundIsStored() throws Exception {
        Person me = JobTestSupport.signUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        RadioGroup sounds = JobTestSupport.showModule(ModuleUri.performActionView().modal().forPerson(me.getLocalId())
                .on("settings_notifications_sounds").build()).findViewById(R.id.module_notification_sounds_list_group);
        JobTestSupport.settle();
        RadioButton chime = null;
        for (int i = 0; i < sounds.getChildCount(); i++) {
            if (sounds.getChildAt(i) instanceof RadioButton && "Chime".contentEquals(((RadioButton) sounds.getChildAt(i)).getText())) {
                chime = (RadioButton) sounds.getChildAt(i);
            }
        }
        chime.performClick();
        JobTestSupport.settle();
        assertEquals("notification_chime", ((NotificationSoundsLocalSettings) CardIconStyler.INSTANCE.getModuleSettingsByName("settings_notifications_sounds"))
                .getNotificationTrack().getResource());
    }

    private static SettingsAccountFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SettingsAccountFragment) {
                return (SettingsAccountFragment) fragment;
            }
            SettingsAccountFragment child = find(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JsonObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

}
