/*
 * Synchronizes a person's insurance plans through InsurancePlanApi on top of
 * BelovedModuleConnector, and reports the start, finish and failure hooks as
 * InsurancePlanSyncEvent posts on EventProvider.BUS, keyed by the person's local id. Creating a
 * plan and updating one follow the same sequence. performIfPhotoUploaded first checks the plan's
 * scan session and, if it passes, attaches the card photo attributes before the base class sends
 * the plan. After the send returns, the same check decides whether the scan session is deleted. A
 * failed update is reported only for NotFoundException, and a failed creation is not reported.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.InsurancePlanSyncEvent
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScansSession
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao
import com.evvinex.caredroid.careapp.service.api.InsurancePlanApi
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager

import java.sql.SQLException

import app.util.SharedHelpers

/**
 * Binds the base connector to BaseModuleConnector.TAG_ID, a new InsurancePlanApi and the column
 * name person_local_id, and passes the trailing false through unchanged.
 */
class InsurancePlanConnector
    : BelovedModuleConnector<InsurancePlan>(BaseModuleConnector.TAG_ID, InsurancePlanApi(), "person_local_id", false) {

    override fun onFailed(model: Person, exception: Exception) {
        val person = model as Person
        // The message starts with a fixed prefix, and SharedHelpers.appendLocalId adds the person
        // to it; the original exception stays attached as the cause, so the failed event carries
        // both.
        val ex = CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the insurance cards for the id=")), exception)
        EventProvider.BUS.post(InsurancePlanSyncEvent.failed(person.localId, ex))
    }

    // Start and finish events carry only the person's local id, so a listener can match them to a
    // failed event for the same person by that id.
    override fun onStart(model: Person) {
        val person = model as Person
        EventProvider.BUS.post(InsurancePlanSyncEvent.start(person.localId))
    }

    override fun onFinish(model: Person) {
        val person = model as Person
        EventProvider.BUS.post(InsurancePlanSyncEvent.finish(person.localId))
    }

    override fun broadcastPostException(context: Context, content: Content, exception: Exception, cached: InsurancePlan) {
        // Nothing is reported when creating a plan fails.
    }

    override fun broadcastPutException(context: Context, content: Content, exception: Exception, cached: InsurancePlan) {
        // Only NotFoundException becomes a notice here; every other update failure falls through
        // the when and nothing is broadcast.
        when (exception) {
            is NotFoundException -> {
                SharedHelpers.postEntityGone(context.getString(R.string.module_insurance_plans_sync_modification_discards), EventProvider.BUS)
            }
        }
    }

    // Runs action only when the plan has a client session id and the first ScansSession row whose
    // scan_session_id equals it is in state 3. A null id, a missing row or any other state leaves
    // action uncalled, and a database failure surfaces as SQLException.
    @Throws(SQLException::class)
    fun performIfPhotoUploaded(plan: InsurancePlan, action: () -> Unit) {
        val sessionId = plan.clientSessionId
        if (sessionId != null) {
            val scansSessionDao = Content.get().getBaseDao(ScansSession::class.java) as ScansSessionDao
            val builder = scansSessionDao.queryBuilder()
            builder.where().eq("scan_session_id", sessionId)
            val session = scansSessionDao.queryForFirst(builder.prepare())
            // State 3: the scanned image has been uploaded
            if (session != null && session.mState == 3L) {
                action()
            }
        }
    }

    override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, model: Person, cached: InsurancePlan) {
        val person = model as Person
        val plan = cached as InsurancePlan

        // If the picture was uploaded, repopulate the necessary information on the client side.
        performIfPhotoUploaded(plan) {
            plan.cardPhotoAttributes = InsurancePlan.CardPhotoAttributes(
                    plan.frontPhotoTemporaryUpload,
                    plan.backPhotoTemporaryUpload)
        }
        // The attributes are set before this call so they go out with the plan; if the call
        // throws, the cleanup below never runs and the scan session is kept.
        super.postEntity(context,content, session, parameters, person, plan)

        // Delete the scan session on the client side if the picture was uploaded
        performIfPhotoUploaded(plan) {
            // The session is looked up again, and it still exists at this point because it is
            // deleted only inside this block, after the send has returned.
            val sessionId = plan.clientSessionId
            ScanSessionManager.get(context).deleteSession(sessionId)
        }
    }

    override fun putEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, model: Person, cached: InsurancePlan) {
        val person = model as Person
        val plan = cached as InsurancePlan

        // If the picture was uploaded, repopulate the necessary information on the client side.
        performIfPhotoUploaded(plan) {
            plan.cardPhotoAttributes = InsurancePlan.CardPhotoAttributes(
                    plan.frontPhotoTemporaryUpload,
                    plan.backPhotoTemporaryUpload)
        }
        // As in postEntity, a throw from the base update skips the scan-session deletion below.
        super.putEntity(context, content, session, parameters, person, plan)

        // Delete the scan session on the client side if the picture was uploaded
        performIfPhotoUploaded(plan) {
            val sessionId = plan.clientSessionId
            ScanSessionManager.get(context).deleteSession(sessionId)
        }
    }
}
