/*
 * Syncs insurance cards for each beloved person through the generic BelovedModuleConnector flow,
 * posting start, finish and failed events keyed by the person's local id. A failed update that
 * raises NotFoundException broadcasts a discard message, while failed creations broadcast nothing.
 * Creation is overridden: a card is sent only when the scan session it names, found through its
 * mClientSessionId, exists with state 3. After a successful post, that scan session is deleted
 * through ScanSessionManager.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.CardsApi;
import com.evvinex.caredroid.careapp.service.api.InsurancePlanApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import app.util.SharedHelpers;

/**
 * Connector for insurance cards linked to a beloved person, with creation tied to the card's scan
 * session.
 */
public class CardsConnector extends BelovedModuleConnector<Card> {

    // ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================

    public CardsConnector() {
        // Cards are linked to their person through the person_local_id column.
        super("CardsConnector", new CardsApi(), "person_local_id", true);
        // Reads the companion of InsurancePlanApi
        Object insurancePlanApiCompanion = InsurancePlanApi.Companion;
    }

    // ================================================================================================================
    // BELOVEDMODULECONNECTOR
    // ================================================================================================================

    @Override
    public void onStart(Person person) {
        // Listeners filter card sync events by the person's local id.
        EventProvider.BUS.post(CardsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFailed(Person person, Exception exception) {
        // The cause is wrapped with a message naming the person's local id.
        EventProvider.BUS.post(CardsSyncEvent.failed(person.getLocalId(), new CareAppException("Error while loading the insurance cards for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.BUS.post(CardsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Card entity) throws Exception {
        // Any NotFoundException triggers the discard message, with no ServerException check as in
        // the other connectors.
        if (exception instanceof NotFoundException) {
            SharedHelpers.postEntityGone(context.getString(R.string.module_insurance_cards_sync_modification_discards), EventProvider.BUS);
        }
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, Card entity) throws Exception {
    }

    @Override
    public void postEntity(Context context, Content content, Session profile, SyncParameters syncParameters, Person person, Card card) throws Exception {

        String scanSessionId = card.mClientSessionId;
        // The DAO comes from Content.get() rather than the content parameter, and the cast
        // requires the DAO registered for ScansSession to be a ScansSessionDao.
        ScansSessionDao scansSessionDao = (ScansSessionDao) Content.get().getBaseDao(ScansSession.class);
        QueryBuilder<ScansSession, ?> scansSessionQueryBuilder = scansSessionDao.queryBuilder();
        scansSessionQueryBuilder.where().eq("scan_session_id", scanSessionId);
        ScansSession mScansSession = scansSessionDao.queryForFirst(scansSessionQueryBuilder.prepare());
        // With no matching session, or with a state other than 3, this call sends nothing and
        // changes nothing.
        if (null != mScansSession && mScansSession.mState == 3L) {
            // Post entity
            api.post(context, profile, SyncParameters.NO_PARAMS, person, card);
            // Delete session
            ScanSessionManager.get(context).deleteSession(card.mClientSessionId);
        }
    }
}
