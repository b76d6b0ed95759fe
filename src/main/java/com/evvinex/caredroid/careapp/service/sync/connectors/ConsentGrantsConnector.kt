/*
 * Syncs a person's consent grants through ConsentGrantsApi using the shared BelovedModuleConnector
 * logic, overriding just one step of it: putEntity forwards to postEntity with the same person and
 * grant. The class defines no start, finish or failure callbacks of its own.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.ConsentGrantsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * Connector for making the loading of the consent grants.
 *
 */
internal class ConsentGrantsConnector : BelovedModuleConnector<ConsentGrant>(
        "ConsentGrantsConnector",
        ConsentGrantsApi(),
        "person_local_id",
        false
) {

    /**
     * Updates are sent as creates, using the post path.
     */
    override fun putEntity(context: Context, content: Content, session: Session, syncParameters: SyncParameters, master: Person, model: ConsentGrant) {
        /* Convert types */
        val person = master
        val consent = model

        // There is no try block here, so any exception from postEntity propagates unchanged to
        // whoever called putEntity.
        postEntity(context, content, session, syncParameters, person, consent)
    }
}
