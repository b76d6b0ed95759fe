package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakExtKt;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** The schedule job: today's as-needed dose taken on the day's schedule is synced, comes back from the server, and starts a streak. */
@RunWith(RobolectricTestRunner.class)
public class AdherenceJobTest {

    private void sync(Context context, Session session) throws Exception {
        new SyncHelperMain(context, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER), new SyncResult()).start();
    }

    private AdherenceResolver today(Person me) throws Exception {
        return new AdherenceResolver().resolve(new AdherenceLoader(Content.get(), me.getLocalId(), DateTime.now()).perform());
    }

    @Test
    public void takenDoseShowsOnTodayAndStartsStreak() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        Session session = SessionController.getInstance().get();
        Medication med = Medication.createSimpleMedication(me, "Ibuprofen");
        new MedicationEditFragment.StoreMedicationTask(context, me, med).run();
        sync(context, session);

        AdherenceBucket bucket = today(me).getAsDirectedAdherenceAdapterItems().get(0);
        med = Content.get().getBaseDao(Medication.class).queryForId(med.getLocalId());
        new AdherenceInteraction(DateTime.now()).asDirectedChanged(new AdherenceBucketAction.AsDirectedChangedBucketAction(bucket, null, med, true));
        for (int i = 0; i < 100 && Content.get().getBaseDao(AdherenceDataPoint.class).countOf() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        sync(context, session);

        assertEquals(1, today(me).getNumberAsDirectedTakenOn(DateTime.now().toLocalDate()));
        assertEquals(1, AdherenceStreakExtKt.queryAdherenceStreak(me).getCurrent());
    }
}
