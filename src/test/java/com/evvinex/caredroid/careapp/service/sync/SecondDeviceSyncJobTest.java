package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The server stand-in keeps what a device syncs: a medication created on the device goes up with the
 * sync, and a device with a fresh local state (the app's own database reset, as the landing checkpoint
 * does before a restoring sync) gets it back, with the server's id, from its first full sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondDeviceSyncJobTest {

    private static Medication localMedication(String name) throws Exception {
        return Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("name", name).queryForFirst();
    }

    @Test
    public void medicationCreatedOnOneDeviceComesBackOnAFreshOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        SessionController.getInstance().lockSession("SecondDeviceSyncJobTest");
        Session session = SessionController.getInstance().get();
        SessionController.getInstance().unlockSession();

        Medication med = Medication.create(me.getLocalId());
        med.setActive(true);
        med.setPersonId(me.getId());
        med.setName("Lisinopril");
        new MedicationEditFragment.StoreMedicationTask(context, me, med).run();
        JobTestSupport.onSyncThread(() -> {
            new SyncHelperMain(context, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER), new SyncResult()).start();
            return null;
        });
        String serverId = localMedication("Lisinopril").getId();
        assertNotNull("the sync gave the medication no server id", serverId);

        // The second device: nothing local, the same account on the server.
        SessionApi.deleteDatabaseDependencies(context);
        assertEquals(0, Content.get().getBaseDao(Person.class).countOf());
        assertEquals(0, Content.get().getBaseDao(Medication.class).countOf());

        JobTestSupport.onSyncThread(() -> {
            new SyncHelperMain(context, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), new SyncResult()).start();
            return null;
        });
        assertTrue("the person did not come back",
                Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", me.getId()).countOf() == 1);
        Medication back = localMedication("Lisinopril");
        assertNotNull("the medication did not come back", back);
        assertEquals(serverId, back.getId());
    }
}
