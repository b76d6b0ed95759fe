package com.evvinex.caredroid.careapp.ui.modules.medical_procedures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

/** Medical procedures job: a surgery added on the procedure edit screen reaches the server with the sync it asks for. */
@RunWith(RobolectricTestRunner.class)
public class MedicalProceduresJobTest {

    @Test
    public void surgeryAddedReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadPersonData(me.getLocalId()); // as the shell does for its selected person
        JobTestSupport.settle();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().withParameter("type", "Surgery").forPerson(me.getLocalId()).on("medical_procedures").build());
        JobTestSupport.settle();
        ((TextInputLayoutExt) edit.findViewById(R.id.module_medical_procedure_name_container)).setText("Knee replacement");
        ((DatePickerView) edit.findViewById(R.id.module_medical_procedure_date_edit)).setDate(Calendar.getInstance());
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverProcedures(me).contains("\"name\":\"Knee replacement\""));
    }

    private static String serverProcedures(Person me) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/people/" + me.getId() + "/medical_procedures").openConnection();
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).toString();
    }
}
