package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * Resolves an inbox conversation ciuri into the conversation's message viewer
 */
public class InboxConversationResolver extends ModuleResolver {

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static final Uri INBOX_CONVERSATION_URI = ModuleCiUri.newBuilder()
            .segment("people").segment("*")
            .segment("inbox").segment("*")
            .build();

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Constructors
    //
    ////////////////////////////////////////////////////////////////////////////////

    public InboxConversationResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Private Method(s)
    //
    ////////////////////////////////////////////////////////////////////////////////

    private Uri buildInboxMessageViewer(Person person, BaseCachedModel inboxConversation) {
        // Uses local ids rather than server ids for both the person and the conversation, so the
        // viewer opens the row that is stored on the device.
        return ModuleUri.performActionViewer()
                .forPerson(person.getLocalId()).on("inbox")
                .withId(inboxConversation.getLocalId()).on("inbox_messages")
                .build();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Override(s)
    //
    ////////////////////////////////////////////////////////////////////////////////

    ///////
    // ModuleResolver
    //
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        // Returning false leaves nothing handled at this stage, so resolution continues into
        // resolveCiUri.
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri entityUri, ModuleResolver.Result result) {
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws Exception {
        // Uri.EMPTY is only a starting value; the method either replaces it with the viewer URI or
        // throws, so it never returns empty.
        Uri destinationUri = Uri.EMPTY;
        final Uri personCiUri = ModuleResolver.getCiUri(ciUri);
        final Person person = getPerson(personCiUri);
        if (person != null) {
            // Look up the conversation
            final InboxConversation inboxConversation = getLocalEntity(InboxConversation.class, ModuleCiUri.getEntityId(personCiUri));
            if (inboxConversation != null) {
                // Transform the CIURI into a UI URI
                destinationUri = buildInboxMessageViewer(person, inboxConversation);
            } else {
                // Both failure paths include the ciuri in the exception message, so a bad link can
                // be traced from the error.
                throw new CiuriResolverException("Entity missing for ciuri: " + personCiUri);
            }
        } else {
            throw new CiuriResolverException("Person missing for ciuri: " + personCiUri);
        }
        return destinationUri;
    }
}
