package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

/** The medication list job: a medication saved by the edit screen's store task is pushed to the server by the sync. */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobTest {

    private String http(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    @Test
    public void savedMedicationIsSyncedToServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        Session session = SessionController.getInstance().get();

        Medication med = Medication.create(me.getLocalId());
        med.setActive(true);
        med.setPersonId(me.getId());
        med.setName("Lisinopril");
        new MedicationEditFragment.StoreMedicationTask(context, me, med).run();
        new SyncHelperMain(context, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER), new SyncResult()).start();

        String meds = http("GET", "people/" + me.getId() + "/medications", session.getAuthToken(), null);
        assertTrue(meds, meds.contains("\"Lisinopril\""));
    }
}
