/*
 * Declares the URI pattern for a single contact viewer, made of people, a '*' segment, contacts,
 * then another '*' segment, one more than the list pattern in ContactsResolver. The resolver
 * passes its context and module configuration unchanged to the simple module viewer resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class ContactsViewerResolver extends SimpleModuleViewerResolver {

    public static final Uri CONTACTS_URI = ModuleCiUri.newBuilder()
                                                      .segment("people")
                                                      .segment("*")
                                                      .segment("contacts")
                                                      .segment("*")
                                                      .build();

    public ContactsViewerResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

}
