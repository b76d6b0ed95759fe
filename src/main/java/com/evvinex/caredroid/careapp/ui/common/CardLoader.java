/*
 * Loads one person's newest non-deleted insurance, driver's license and photo ID cards, and for
 * each card that has no id yet, its local scan session and stored scans session. The constructor
 * reads the person id from the uri and builds label lists and health and Medicare filters from the
 * CardsResolver. run then fills the public card and session fields with three queries against the
 * Card table. The getters that take scanner parameters only read those fields, so they return null
 * until run has completed. Session lookup failures are reported and leave that session null
 * instead of stopping run.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * run may throw, so database errors in the card queries propagate to whoever runs this loader,
 * while session lookup errors do not.
 */
public final class CardLoader implements RunnableExt {


    /* Constants */
    public static final String TAG = CardLoader.class.getCanonicalName();

    /* Fields */
    public final Uri mUri;
    public final Content mContent;
    public final ScanSessionManager mScanSessionManager;

    public CardsResolver mCardsResolver;

    /**
     * The local id of the person whose cards are loaded, parsed from the uri by
     * ModuleUri.getPersonId.
     */
    public long mPersonLocalId;

    public String mDriversCardLabel;
    /**
     * Holds the health and Medicare labels, so the insurance query matches either one and
     * mInsuranceCard is the newer of the two kinds.
     */
    public List<String> mInsuranceCardLabels;
    public List<String> mPhotoIdLables;
    
    /**
     * Used with ListProcessor.first to pick the health and Medicare cards out of the insurance
     * query results.
     */
    public ListProcessor.ListFilter<Card> mHealthCardFilter;
    public ListProcessor.ListFilter<Card> mMedicareCardFilter;

    /**
     * Card and session fields are set by run, and each session field stays null when its card
     * already has an id.
     */
    public Card mInsuranceCard;
    public ScanSession mInsuranceCardScanSession;
    public ScansSession mInsuranceCardScansSession;

    public Card mDriversCard;
    public ScanSession mDriversCardScanSession;
    public ScansSession mDriversCardScansSession;

    public Card mPhotoIdCard;
    public ScanSession mPhotoIdCardScanSession;
    public ScansSession mPhotoIdCardScansSession;

    public Card mHealthCard;
    /**
     * The newest health and Medicare cards, taken from the same newest-first insurance list.
     */
    public Card mMedicareCard;
    
    /** **********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************** */

    public CardLoader(final Context context, final Uri uri, final CardsResolver cardsResolver) {
        mUri = uri;
        mContent = Content.get();
        mScanSessionManager = ScanSessionManager.get(context);

        mPersonLocalId = ModuleUri.getPersonId(uri);
        mCardsResolver = cardsResolver;

        /* Card labels */
        mDriversCardLabel = cardsResolver.getDriverLicenseLabel().replace("'", "''");;
        // Only these two labels are added, so the insurance query matches exactly the health and
        // Medicare labels that the resolver reports.
        mInsuranceCardLabels = new ArrayList <String>();
        mInsuranceCardLabels.add(cardsResolver.getHealthLabel());
        mInsuranceCardLabels.add(cardsResolver.getMedicareLabel());
        mPhotoIdLables = new ArrayList <String>();
        mPhotoIdLables.add(cardsResolver.getPhotoIdLabel());
        
        /* Card filters */
        mHealthCardFilter = new ListProcessor.ListFilter<Card>() {
            @Override
            public boolean keep(Card item) {
                return mCardsResolver.isHealthCard(item);
            }
        };        
        mMedicareCardFilter = new ListProcessor.ListFilter<Card>() {
            @Override
            public boolean keep(Card item) {
                return mCardsResolver.isMedicareCard(item);
            }
        };
    }

    /** **********************************************************************************************
     *
     * HELPER
     *
     *********************************************************************************************** */

    private ScanSession getScanSession(String sessionId) {
        ScanSession scanSession = null;
        try {
            // Any exception while loading is reported and turned into null, so a broken session
            // never aborts run.
            scanSession = ScanSession.load(mScanSessionManager, sessionId);
        } catch (final Exception e) {
            CareDroidBugReport.report("Failed to get scan session", e);
            scanSession = null;
        }
        
        return scanSession;
    }

    private ScansSession getScansSession(String sessionId) {
        ScansSession scansSession = null;
        try {
            BaseDaoImpl<ScansSession, ?> scansSessionDao = (ScansSessionDao) Content.get().getBaseDao(ScansSession.class);
            QueryBuilder<ScansSession, ?> queryBuilder = scansSessionDao.queryBuilder();
            // Matches the row by its scan_session_id column; queryForFirst yields null when none
            // matches and only the first row when several do.
            queryBuilder.where().eq("scan_session_id", sessionId);
            scansSession = scansSessionDao.queryForFirst(queryBuilder.prepare());
        } catch (final Exception e) {
            CareDroidBugReport.report("Failed to get scans session", e);
            scansSession = null;
        }
        return scansSession;
    }

    private Card getCard(CardScannerParameters parameters) {
        Card desiredCard = null;
        final String cardLabel = parameters.getCardLabel();
        // Any label that the resolver does not class as a driver's license, photo ID included,
        // gets the insurance card. The three helpers share this rule, so a card and its sessions
        // always come from the same slot.
        if (mCardsResolver.isDriverLicenseCard(cardLabel)) {
            desiredCard = mDriversCard;
        }
        else {
            desiredCard = mInsuranceCard;
        }
        return desiredCard;
    }

    private ScanSession getScanSession(CardScannerParameters parameters) {
        ScanSession desiredScanSession = null;
        final String cardLabel = parameters.getCardLabel();
        if (mCardsResolver.isDriverLicenseCard(cardLabel)) {
            desiredScanSession = mDriversCardScanSession;
        }
        else {
            desiredScanSession = mInsuranceCardScanSession;
        }
        return desiredScanSession;
    }

    private ScansSession getScansSession(CardScannerParameters parameters) {
        ScansSession desiredScansSession = null;
        final String cardLabel = parameters.getCardLabel();
        if (mCardsResolver.isDriverLicenseCard(cardLabel)) {
            desiredScansSession = mDriversCardScansSession;
        }
        else {
            desiredScansSession = mInsuranceCardScansSession;
        }
        return desiredScansSession;
    }


    /** **********************************************************************************************
     *
     * API PUBLIC
     *
     *********************************************************************************************** */

    public Card getCardFromParameters(CardScannerParameters parameters) {
        // These wrappers only read fields that run sets, so they return null if called before run.
        return getCard(parameters);
    }

    public ScanSession getScanSessionFromParameters(CardScannerParameters parameters) {
        return getScanSession(parameters);
    }

    public ScansSession getScansSessionFromParameters(CardScannerParameters parameters) {
        return getScansSession(parameters);
    }


    /** **********************************************************************************************
     *
     * RUNNABLE EXT
     *
     *********************************************************************************************** */

    @Override
    public void run() throws Exception {
        Card card = null;
        BaseDaoImpl<Card, ?> cardDao = (CardDao) mContent.getBaseDao(Card.class);
        QueryBuilder<Card, ?> queryBuilder = cardDao.queryBuilder();

        // Passing false sorts by created_at descending, so the first row is the newest card.
        queryBuilder.orderBy("created_at", false)
                .where()
                .in("label", mInsuranceCardLabels)
                .and().eq("person_local_id", mPersonLocalId)
                .and().eq("is_deleted", false);
        List<Card> insuranceCardList = cardDao.query(queryBuilder.prepare());

        // Takes the newest card of either label, or null when the list is empty; health and
        // Medicare cards are then picked from the same list.
        mInsuranceCard = insuranceCardList.isEmpty() ? null : insuranceCardList.get(0);
        mHealthCard = ListProcessor.on(insuranceCardList).first(mHealthCardFilter);
        mMedicareCard = ListProcessor.on(insuranceCardList).first(mMedicareCardFilter);
        
        if (mInsuranceCard != null) {
            // A non-empty id means the card already has a server id. Sessions are looked up by
            // mClientSessionId only for cards without one: an empty id loads both sessions, while
            // a set id leaves both null.
            boolean isSending = !TextUtils.isEmpty(mInsuranceCard.getId());
            mInsuranceCardScanSession = isSending ? null : getScanSession(mInsuranceCard.mClientSessionId);
            mInsuranceCardScansSession = isSending ? null : getScansSession(mInsuranceCard.mClientSessionId);
        }

        // reset clears the previous order and where clause, so the same builder can be reused for
        // the driver's license query.
        queryBuilder.reset();
        queryBuilder.orderBy("created_at", false)
                .where()
                .eq("label", mDriversCardLabel)
                .and().eq("person_local_id", mPersonLocalId)
                .and().eq("is_deleted", false);

        // Gives the newest matching row, or null when the person has no driver's license card.
        card = cardDao.queryForFirst(queryBuilder.prepare());
        mDriversCard = card;
        if (mDriversCard != null) {
            boolean isSending = !TextUtils.isEmpty(mDriversCard.getId());
            mDriversCardScanSession = isSending ? null : getScanSession(mDriversCard.mClientSessionId);
            mDriversCardScansSession = isSending ? null : getScansSession(mDriversCard.mClientSessionId);
        }

        queryBuilder.reset();
        queryBuilder.orderBy("created_at", false)
                .where()
                .in("label", mPhotoIdLables)
                .and().eq("person_local_id", mPersonLocalId)
                .and().eq("is_deleted", false);

        // Gives the newest card whose label is in mPhotoIdLables, or null when there is none.
        card = cardDao.queryForFirst(queryBuilder.prepare());
        mPhotoIdCard = card;
        if (mPhotoIdCard != null) {
            boolean isSending = !TextUtils.isEmpty(mPhotoIdCard.getId());
            mPhotoIdCardScanSession = isSending ? null : getScanSession(mPhotoIdCard.mClientSessionId);
            mPhotoIdCardScansSession = isSending ? null : getScansSession(mPhotoIdCard.mClientSessionId);
        }
    }
}
