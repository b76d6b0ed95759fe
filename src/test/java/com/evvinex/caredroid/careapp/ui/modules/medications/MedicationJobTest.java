package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Medication list job: the add screen refuses a medication with no name, as the code refuses it (its message shown, nothing stored or synced). */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobTest {

    private Activity show(Uri uri) throws Exception {
        Activity screen = JobTestSupport.showModule(uri);
        JobTestSupport.settle();
        // An editor is ready once its draft is loaded (or created for a new medication).
        MedicationEditFragment editor = find(((FragmentActivity) screen).getSupportFragmentManager(), MedicationEditFragment.class);
        for (int i = 0; i < 5 && editor != null && editor.mDraft == null; i++) JobTestSupport.settle();
        return screen;
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static <T> T find(FragmentManager fm, Class<T> clazz) {
        for (Fragment f : fm.getFragments()) {
            if (clazz.isInstance(f)) return clazz.cast(f);
            T child = find(f.getChildFragmentManager(), clazz);
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void medicationWithoutNameIsRefused() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity add = show(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build());
        type(add, R.id.module_medication_edit_dosage_edit, "10 mg");
        add.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.module_medication_edit_write_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).countOf());
        assertFalse("a refused medication asked for a sync", JobTestSupport.runRequestedSync());
    }
}
