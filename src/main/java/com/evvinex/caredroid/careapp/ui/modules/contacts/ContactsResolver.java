/*
 * Declares the URI pattern for a person's contacts list, made of people, a '*' segment, then
 * contacts, and a resolver that passes its context and module configuration unchanged to the
 * simple module view resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class ContactsResolver extends SimpleModuleViewResolver {

    public static final Uri CONTACTS_URI = ModuleCiUri.newBuilder()
                                                      .segment("people")
                                                      .segment("*")
                                                      .segment("contacts")
                                                      .build();

    public ContactsResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }


}
