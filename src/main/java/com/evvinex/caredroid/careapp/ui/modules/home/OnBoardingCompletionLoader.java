/*
 * Works out whether the person whose id is in the given URI has finished the three onboarding
 * steps: a card scan, a medication scan, and enough profile data. run() queries the database
 * through the DAOs of the given Content and stores the results in fields. The getters and the
 * isOnboardingComplete variants only read those fields, so they reflect the most recent run(). The
 * context is held weakly, and cards are marked only while it is still reachable.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.util.List;

public class OnBoardingCompletionLoader implements RunnableExt {

    public final Uri mUri;
    /**
     * Weak so that a pending run does not keep the context alive; if it has been collected, card
     * marking is skipped.
     */
    public WeakReference<Context> mContextRef;
    public final Content mContent;

    /**
     * Results of the latest run(); both flags stay false until a run sets them.
     */
    public boolean mProfileCompleted;
    public boolean mMedicationScanCompleted;
    /**
     * Replaced by a new object on each run; before the first run it is the unmarked instance from
     * the constructor.
     */
    public CardsCompletion mCardsCompletion;
    /**
     * Unlike mCardsCompletion, this one instance is reused and reset at every run.
     */
    public ProfileCompletion mProfileCompletion;

    public OnBoardingCompletionLoader(final Context context,
                               final Uri uri,
                               final Content content) {
        mCardsCompletion = new CardsCompletion();
        mContextRef = new WeakReference<>(context);
        mUri = uri;
        mContent = content;
        mProfileCompletion = new ProfileCompletion();
    }

    /**
     * Returns the object from the latest run; run() swaps in a new instance, so a reference kept
     * from an earlier call goes stale.
     */
    public CardsCompletion getCardsCompletion() {
        return mCardsCompletion;
    }

    /**
     * reset() must come before isProfileCompleted, or marks from an earlier run would carry over.
     * If a query throws, run stops at that point and the fields after it keep their previous
     * values.
     */
    @Override
    public void run() throws Exception {
        mCardsCompletion = hasCardsScanCompleted();
        mMedicationScanCompleted = isMedicationScanCompleted();
        mProfileCompletion.reset();
        mProfileCompleted = isProfileCompleted();
    }

    /**
     * Same instance across runs; its marks change each time run executes.
     */
    public ProfileCompletion getProfileCompletion() {
        return mProfileCompletion;
    }

    /**
     * Returns a new CardsCompletion, marked with the person's non-deleted cards when there are any
     * and the context is still reachable.
     */
    private CardsCompletion hasCardsScanCompleted() throws Exception {
        final CardsCompletion cardsCompletion = new CardsCompletion();

        final ScansSessionDao scansSessionDao = (ScansSessionDao) mContent.getBaseDao(ScansSession.class);
        final CardDao cardDao = (CardDao) mContent.getBaseDao(Card.class);
        final QueryBuilder<Card, Long> cardQb = cardDao.queryBuilder();
        final Where<Card, Long> cardWhere = cardQb.where();
        // Every query in this class filters by ModuleUri.getPersonId(mUri), so all results concern
        // the same person.
        cardWhere.eq("person_local_id", ModuleUri.getPersonId(mUri)).and().eq("is_deleted", false);

        final QueryBuilder<ScansSession, Long> scansSessionQb = scansSessionDao.queryBuilder();
        final Where<ScansSession, Long> scansSessionNow = scansSessionQb.where();
        scansSessionNow.eq("person_local_id", ModuleUri.getPersonId(mUri)).and().eq("type", 1);

        final List<Card> cards = cardDao.query(cardWhere.prepare());
        // When there are no cards, or the context has been collected, the returned CardsCompletion
        // is unmarked.
        if (cards != null && cards.size() > 0) {
            Context context = mContextRef.get();
            if (context != null) {
                cardsCompletion.mark(context, cards);
            }
        }

        final List<ScansSession> scansSessions = scansSessionDao.query(scansSessionNow.prepare());
        if (scansSessions != null) {
            scansSessions.size();
        }
        return cardsCompletion;
    }

    /**
     * Treats the medication step as done when any one of these holds: a scan status with
     * persistent text to show, a non-deleted medication flagged is_med_scan, or a scan session
     * matched by the type 0 or null-type query.
     */
    private boolean isMedicationScanCompleted() throws Exception {
        final ScansSessionDao scansSessionDao = (ScansSessionDao) mContent.getBaseDao(ScansSession.class);
        final MedicationDao medicationDao = (MedicationDao) mContent.getBaseDao(Medication.class);
        Person person = OrmLiteUtils.queryPersonById(ModuleUri.getPersonId(mUri));

        final QueryBuilder<Medication, Long> medicationQb = medicationDao.queryBuilder();
        final Where<Medication, Long> medicationWhere = medicationQb.where();
        medicationWhere.eq("person_local_id", ModuleUri.getPersonId(mUri)).and().eq("is_med_scan", true).and()
                .eq("is_deleted", false);

        final QueryBuilder<ScansSession, Long> scansSessionQb = scansSessionDao.queryBuilder();
        final Where<ScansSession, Long> scansSessionWhere = scansSessionQb.where();
        scansSessionWhere
                .eq("type", 0)
                .or()
                .isNull("type")
                .and()
                .eq("person_local_id", ModuleUri.getPersonId(mUri));

        final List<ScansSession> scansSessions = scansSessionDao.query(scansSessionWhere.prepare());
        final boolean hasMedicationScanSession = scansSessions != null && scansSessions.size() > 0;
        final List<Medication> medications = medicationDao.query(medicationWhere.prepare());
        final boolean hasMedications = medications != null && medications.size() > 0;
        // The status lookup is given the person loaded above by the same id.
        final ScansSession.Status scanSessionStatus = MedicationUtils.getScansSessionStatus(mContent, person);
        // The status counts only if the status, its message and its persistent text are all
        // present; TextUtils.isEmpty treats null and "" alike.
        boolean hasStatusToDisplay = scanSessionStatus != null && scanSessionStatus.mMessage != null && !TextUtils.isEmpty(scanSessionStatus.mMessage.mPersistent);
        return hasStatusToDisplay || hasMedications || hasMedicationScanSession;
    }

    /**
     * Marks the shared mProfileCompletion with the person's first contact and first dossier, as
     * returned by queryForFirst. It marks only when both exist; otherwise the result is what
     * isCompletedEnough gives for the freshly reset object.
     */
    private boolean isProfileCompleted() throws Exception {
        final Contact contact;
        final Dossier dossier;

        final long localPersonId = ModuleUri.getPersonId(mUri);

        final BaseDaoImpl<Contact, Long> contactDao = mContent.getBaseDao(Contact.class);
        final Where<Contact, Long> contactQb = contactDao.queryBuilder().where();
        final Contact queryContact = contactQb.eq("person_local_id", localPersonId).queryForFirst();
        contact = queryContact;

        final BaseDaoImpl<Dossier, Long> dossierDao = mContent.getBaseDao(Dossier.class);
        final Where<Dossier, Long> dossierQb = dossierDao.queryBuilder().where();
        final Dossier queryDossier = dossierQb.eq("person_local_id", localPersonId).queryForFirst();
        dossier = queryDossier;

        if (contact != null && dossier != null) {
            mProfileCompletion.mark(contact);
            mProfileCompletion.mark(dossier);
        }

        return mProfileCompletion.isCompletedEnough();
    }

    /**
     * All three checks require the same card and medication flags and differ only in the profile
     * test: isCompletedEnough here, five named keys next, and isReallyCompleted last.
     */
    public boolean isOnboardingComplete() {
        return mCardsCompletion.mOneCardScanCompleted && mMedicationScanCompleted && mProfileCompletion.isCompletedEnough();
    }

    /**
     * The profile part passes only if isCompleted holds for called_by, name, address_fields,
     * born_on and gender.
     */
    public boolean isOnboardingCompleteWithoutAllergyAndConditions() {
        return mCardsCompletion.mOneCardScanCompleted && mMedicationScanCompleted && mProfileCompletion.isCompleted("called_by", "name", "address_fields", "born_on", "gender");
    }

    public boolean isOnboardingCompleteWithFullProfile() {
        return mCardsCompletion.mOneCardScanCompleted && mMedicationScanCompleted && mProfileCompletion.isReallyCompleted();
    }

}
