/*
 * Syncs a person's orders through OrdersApi and posts OrdersSyncEvent updates for the whole sync
 * and for each uploaded order. Before an order is put, resolveInsuranceCards swaps pending scan
 * session ids for server card ids and resolvePendingMedications fills in server medication ids. An
 * incomplete order is always sent, while a complete one is sent only when both steps resolve.
 * Resolved ids are saved back on the order, and unresolved items are reported through debug
 * analytics. On a put error, an unprocessable entity clears the order's dirty state, an unknown
 * server error only records the REST status, and other errors go to the base handler.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.OrdersSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionIdList;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.OrdersApi;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderUtil;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class OrdersConnector extends ModuleConnector<Order, Person> {

    /**
     * Unlike the other connectors, the tag here is the fully qualified class name.
     */
    private static final String TAG = OrdersConnector.class.getCanonicalName();

    public OrdersConnector() {
        // Auto sync is fixed to true, since no constructor takes the flag.
        super(TAG, new OrdersApi(), "person_local_id", true);
    }

    @Override
    public void onStart(Person holder) {
        EventProvider.get().post(OrdersSyncEvent.start());
    }

    @Override
    public void onFinish(Person holder) {
        EventProvider.get().post(OrdersSyncEvent.finish());
    }

    @Override
    public void onFailed(Person holder, Exception exception) {
        // This sync-wide failure event carries no person or order id, unlike the per-order event
        // in broadcastPutException.
        EventProvider.get().post(OrdersSyncEvent.failed(new CareAppException("Error while synchronizing order", exception)));
    }

    @Override
    public void deleteEntities(Context context, Content content, Session session, SyncParameters syncParameters, Person holder,
            List<Order> remoteEntities) throws Exception {
    }

    @Override
    public void postEntity(Context context, Content content, Session session, SyncParameters syncParameters, Person holder,
                           Order entity) throws Exception {
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters syncParameters, Person holder) throws Exception {
        super.getEntity(context, content, session, syncParameters, holder);
    }

    @Override
    public void putEntity(Context context, Content content, Session session, SyncParameters syncParameters, Person holder, Order entity) throws Exception {
        // Because of &&, medications are only resolved when every insurance card resolved, so an
        // order with a missing card keeps its temporary medication ids until a later pass.
        boolean pass = resolveInsuranceCards(context, content, entity) && resolvePendingMedications(entity);
        // An incomplete order is sent even when resolution failed; a complete order is held back
        // until both steps pass, and stays unsent with its unresolved data saved.
        if (!entity.mComplete || pass) {
            super.putEntity(context, content, session, syncParameters, holder, entity);
            // Analytics run only after the base put returns normally, and the helper itself
            // ignores incomplete orders.
            trackCompletedOrderSubmitted(entity);
        }
    }

    @Override
    public void handlePutException(Context context, Content content, Exception exception, Order entity) throws Exception {
        // An unprocessable order stops being dirty, with its dirty fields cleared and saved, so it
        // is no longer flagged for upload; the REST status is still recorded and a failure event
        // posted.
        if (exception instanceof UnprocessableEntityException) {
            entity.setIsDirty(false);
            entity.setDirtyFields(null);
            getDao().update(entity);
            ContentProcessor.updateRestStatus(content, getClazz(), entity, exception, 1);
            broadcastPutException(context, content, exception, entity);
        } else if (exception instanceof UnknownServerException) {
            // An unknown server error leaves the dirty flag set, recording the status and posting
            // the failure without changing the order.
            ContentProcessor.updateRestStatus(content, getClazz(), entity, exception, 1);
            broadcastPutException(context, content, exception, entity);
        } else {
            super.handlePutException(context, content, exception, entity);
        }
    }

    @Override
    public void deleteEntity(Context context, Content content, Person holder, Order entity) throws Exception {
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, Order entity) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Order entity) {
        // The per-order event includes the order's local id so listeners can match the failure to
        // one order.
        EventProvider.get().post(OrdersSyncEvent.failed(entity.getLocalId(), new CareAppException("Error while synchronizing order", exception)));
    }

    @Override
    public void broadcastPutSuccess(Context context, Content content, Order entity) {
        EventProvider.get().post(OrdersSyncEvent.succeeded(entity.getLocalId()));
    }

    /**
     * Replaces the pending scan session ids of the order with the ids of the matching insurance cards.
     *
     * @param entity
     * @param context
     * @return true if every pending scan session was resolved
     */
    private boolean resolveInsuranceCards(Context context, Content content, final Order entity) throws SQLException {
        // With nothing pending, the method returns true without querying cards or saving the
        // order.
        if (entity.mPendingScanSessionIdList == null || entity.mPendingScanSessionIdList.isEmpty()) {
            return true;
        }

        boolean resolved = true;

        final ScanSessionIdList scanSessionIdList = new ScanSessionIdList();

        for (final String scanSessionId : entity.mPendingScanSessionIdList) {
            final CardDao cardDao = content.getBaseDao(Card.class);
            // A card counts only if its client_session_id matches and it already has a server id,
            // so a scanned card that has not synced yet leaves the session unresolved.
            final Card scannedCard = cardDao.queryBuilder().where().eq("client_session_id", scanSessionId).and().isNotNull("id").queryForFirst();
            if (scannedCard != null) {
                entity.addIdentificationCardId(scannedCard.getId());
            } else {
                // Unmatched ids are gathered so they can be retried on a later put.
                scanSessionIdList.add(scanSessionId);
                resolved = false;
                trackDebugCompletedOrderIssue(context, entity, scanSessionId);
            }
        }

        // Example: pending [A, B] where only A has a synced card adds A's card id, narrows the
        // pending list to [B] and returns false.
        if (!scanSessionIdList.isEmpty()) {
            entity.mPendingScanSessionIdList = scanSessionIdList;
        }

        // The order is saved even when some ids stayed unresolved, so card ids added in this pass
        // persist.
        getDao().update(entity);

        return resolved;
    }

    /**
     * Returns true when no medication is still waiting for a server id; the local medication list
     * is updated in place.
     */
    private boolean resolvePendingMedications(final Order entity) throws SQLException {
        int notFoundMedications = 0;

        // A null or empty medication list skips the save and returns true.
        if (ListProcessor.hasItems(entity.mMedicationList)) {
            for (Medication medication : entity.mMedicationList) {
                // Only medications still lacking a server id are matched, by person local id and
                // client reference id.
                if (TextUtils.isEmpty(medication.getId())) {
                    Medication matchedMedication = OrderUtil.getMedication(medication.getPersonLocalId(), medication.getClientRefId());
                    // A missing or deleted match is skipped without counting, so it never blocks
                    // the order.
                    if (matchedMedication == null || matchedMedication.isDeleted()) {
                        // Entity was most likely deleted
                        continue;
                    } else if (!TextUtils.isEmpty(matchedMedication.getId())) {
                        // Replace temp medication id with an actual one
                        medication.setId(matchedMedication.getId());
                    } else {
                        // Example: three id-less medications whose matches are deleted, have id
                        // m1, and have no id give a skip, an id of m1, and a count of 1, so the
                        // method returns false.
                        notFoundMedications++;
                    }
                }
            }

            // Ids copied from matches are saved even if some medications stay unresolved.
            getDao().update(entity);

            if (notFoundMedications > 0) {
                // One debug event per call reports the skipped order, not one per missing
                // medication.
                Analytics.builder()
                        .debug()
                        .name("Completed order skipped sync")
                        .offerName(entity.getOfferName())
                        .orderId(entity.getId())
                        .reason("Medications not synced")
                        .customProperty("Order id", entity.getId())
                        .partner(entity.getPharmacyPartner())
                        .trackEvent();
            }
        }

        return notFoundMedications == 0;
    }

    /**
     * Posts a debug analytics event for a complete order, noting whether the person has saved
     * payment info.
     */
    private void trackCompletedOrderSubmitted(Order order) {
        try {
            // A null or incomplete order produces no event.
            if (order != null && order.mComplete) {
                final boolean paymentAdded = PaymentController.getInstance().getPaymentInfo(order.getPersonLocalId()) != null;

                final Analytics.Event event = Analytics.builder()
                        .debug()
                        .name("Completed order submitted")
                        .offerName(order.getOfferName())
                        .partner(order.getPharmacyPartner())
                        .customProperty("Missing fields", order.getMissingFields())
                        .customProperty("Submission delayed", order.isCareflowSubmissionDelayed())
                        .customProperty("Order id", order.getId())
                        .customProperty("Payment added", paymentAdded)
                        .customProperty("Missing medication id count", order.getMissingMedicationIdCount())
                        .build();
                Analytics.getInstance().trackEvent(event);
            }
        } catch (Exception ignore) {
            // Do nothing as it's only for analytics
        }
    }

    /**
     * Posts a debug event explaining why one scan session of a complete order could not be matched
     * to a synced card; incomplete orders produce nothing.
     */
    private void trackDebugCompletedOrderIssue(Context context, Order order, String scanSessionId) {
        try {
            if (order.mComplete) {
                // The DAOs come from Content.get() rather than from a passed Content instance.
                final ScansSessionDao scansSessionDao = Content.get().getBaseDao(ScansSession.class);
                final QueryBuilder<ScansSession, Long> scansSessionQueryBuilder = scansSessionDao.queryBuilder();
                scansSessionQueryBuilder.where().eq("scan_session_id", scanSessionId);
                final ScansSession scansSession = scansSessionDao.queryForFirst(scansSessionQueryBuilder.prepare());

                final CardDao cardDao = Content.get().getBaseDao(Card.class);
                final QueryBuilder<Card, Long> cardQueryBuilder = cardDao.queryBuilder();
                cardQueryBuilder.where().eq("client_session_id", scanSessionId);
                // Unlike the resolve query, this lookup does not require a server id, so it finds
                // cards saved locally but not yet synced.
                final Card card = cardQueryBuilder.queryForFirst();

                final Analytics.Properties propertiesBuilder = Analytics.builder()
                        .debug()
                        .name("Completed order skipped sync")
                        .offerName(order.getOfferName())
                        .customProperty("Order id", order.getId());

                // The reason is chosen in order: an empty session id first, then a session missing
                // from the database, then the session's stored state.
                if (TextUtils.isEmpty(scanSessionId)) {
                    propertiesBuilder.reason("Scan session id is empty");
                } else if (scansSession == null) {
                    propertiesBuilder.reason("Scan session does not exist in DB");
                } else {
                    propertiesBuilder.reason("Scan session state is " + scansSession.mState);
                }

                // True only when no card row exists for this session at all; false with the order
                // still skipped means the card exists but has no server id.
                propertiesBuilder.customProperty("Card missing", card == null);

                // Log the amount of available space left in megabytes on the device
                propertiesBuilder.customProperty("Space available", context.getFilesDir().getUsableSpace() / (1024*1024));

                final Analytics.Event event = propertiesBuilder.build();

                Analytics.getInstance().trackEvent(event);
            }
        } catch (Exception e) {
            // Failures are logged as a bug report rather than thrown, so the put still goes ahead.
            String message = "Failed to track debug analytics for order completed";
            CareDroidBugReport.logException(TAG, message, e);
        }
    }
}
