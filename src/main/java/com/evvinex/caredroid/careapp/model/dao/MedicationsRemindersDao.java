package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;
import com.evvinex.caredroid.careapp.model.Person;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DAO for MedicationsReminders rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MedicationsRemindersDao extends BaseDao<MedicationsReminders>
{
    public MedicationsRemindersDao(Class<MedicationsReminders> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MedicationsRemindersDao(ConnectionSource connectionSource, Class<MedicationsReminders> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MedicationsRemindersDao(ConnectionSource connectionSource, DatabaseTableConfig<MedicationsReminders> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    /**
     * Rebuilds a person's join rows from the medication ids each of the person's reminders links to:
     * one row per linked medication, a reminder-only row for a reminder that links none, and a
     * medication-only row for each medication no reminder links.
     */
    public static class Links
    {
        private final Content mContent;
        private final Person mPerson;

        public Links(final Content content, final Person person)
        {
            mContent = content;
            mPerson = person;
        }

        public void reconcileAndUpdateRefs() throws SQLException
        {
            final BaseDao<MedicationsReminders> dao = mContent.getSyncableDao(MedicationsReminders.class, true);
            final DeleteBuilder<MedicationsReminders, Long> delete = dao.deleteBuilder();
            delete.where().eq(MedicationsReminders.PERSON_ID, mPerson.getLocalId());
            delete.delete();

            final BaseDao<Medication> medicationDao = mContent.getBaseDao(Medication.class);
            final List<Medication> medications = medicationDao.queryBuilder().where()
                    .eq("person_local_id", mPerson.getLocalId()).and().eq("is_deleted", false).query();
            final BaseDao<MedicationReminders> remindersDao = mContent.getBaseDao(MedicationReminders.class);
            final List<MedicationReminders> reminders = remindersDao.queryBuilder().where()
                    .eq(MedicationReminders.PERSON_LOCAL_ID, mPerson.getLocalId()).and().eq("is_deleted", false).query();

            final Set<Long> linked = new HashSet<Long>();
            for (final MedicationReminders reminder : reminders) {
                boolean linksAny = false;
                for (final Medication medication : medications) {
                    if (reminder.getMedicationsLink().getIds().contains(medication.getId())) {
                        dao.create(MedicationsReminders.create(mPerson, medication, reminder));
                        linked.add(medication.getLocalId());
                        linksAny = true;
                    }
                }
                if (!linksAny) {
                    dao.create(MedicationsReminders.create(mPerson, reminder));
                }
            }
            for (final Medication medication : medications) {
                if (!linked.contains(medication.getLocalId())) {
                    dao.create(MedicationsReminders.create(mPerson, medication));
                }
            }
        }
    }
}
