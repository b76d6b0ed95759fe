/*
 * Registers the contacts module with the module framework. It maps two resolver URIs in the
 * matcher, each resolver built with the context and this config, and supplies the icon, model
 * class, name, localized title, analytics type and content type that describe the module.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_CONTACTS = "contacts";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Each resolver class owns the URI constant it is registered under, so a URI change
        // happens in that class, not here.
        matcher.addURI(ContactsResolver.CONTACTS_URI, new ContactsResolver(mContext, this));
        matcher.addURI(ContactsViewerResolver.CONTACTS_URI, new ContactsViewerResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_contacts);
    }

    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public String getName() {
        // The module name is the public CIURI_CONTACTS constant, so code that refers to the
        // constant gets the same string.
        return CIURI_CONTACTS;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_contacts);
    }

    @Override
    public String getAnalyticsType() {
        return "Contact";
    }

    @Override
    public int getContentType() {
        // Equal to the value ContactDeleteAction passes in its sync array after a delete.
        return 3;
    }
}
