package com.evvinex.caredroid.careapp.ui.modules.medical_procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.PersistentViewModelProviderKt;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Medical procedures job: a surgery added on the procedure edit screen reaches the server with the sync it asks for, is listed, and is edited from the list. */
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

        // The profile's surgery record opens the list this way; a tap on the row edits the surgery.
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().withParameter("type", "Surgery").forPerson(me.getLocalId()).on("medical_procedures").build());
        JobTestSupport.settle();
        RecyclerView rows = list.findViewById(R.id.module_medical_procedures_list);
        JobTestSupport.layOut(list, 1080, 1920);
        assertTrue("the row is off a phone's screen", JobTestSupport.onScreen(rows.getChildAt(0)));
        assertTrue("the row's options button shows no icon", ((android.widget.ImageButton) rows.getChildAt(0).findViewById(R.id.list_item_medical_procedure_options_btn)).getDrawable() != null);
        assertEquals("Knee replacement", ((TextView) rows.getChildAt(0).findViewById(R.id.list_item_medical_procedure_name)).getText().toString());
        rows.getChildAt(0).performClick();
        JobTestSupport.settle();
        Activity editing = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        ((TextInputLayoutExt) editing.findViewById(R.id.module_medical_procedure_name_container)).setText("Left knee replacement");
        editing.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving the edit asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverProcedures(me).contains("\"name\":\"Left knee replacement\""));
    }

    @Test
    public void vaccinationAddedFromItsListReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadPersonData(me.getLocalId());
        JobTestSupport.settle();
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().withParameter("type", "Vaccination").forPerson(me.getLocalId()).on("medical_procedures").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        assertTrue("the add button is off a phone's screen", JobTestSupport.onScreen(list.findViewById(R.id.module_medical_procedures_add_btn)));
        list.findViewById(R.id.module_medical_procedures_add_btn).performClick();
        JobTestSupport.settle();
        Activity edit = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        assertEquals(View.GONE, edit.findViewById(R.id.module_medical_procedure_facility_container).getVisibility());
        ((TextInputLayoutExt) edit.findViewById(R.id.module_medical_procedure_name_container)).setText("Tetanus");
        ((DatePickerView) edit.findViewById(R.id.module_medical_procedure_date_edit)).setDate(Calendar.getInstance());
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverProcedures(me), serverProcedures(me).contains("\"type\":\"Vaccination\"") && serverProcedures(me).contains("\"name\":\"Tetanus\""));
    }

    private static String serverProcedures(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/medical_procedures", null).toString();
    }
}
