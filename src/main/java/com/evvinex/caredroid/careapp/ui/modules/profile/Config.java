/*
 * Describes the profile module and registers its URI handlers. bindUris maps the two
 * Medicare-eligibility update patterns and the profile view pattern to their resolvers. The other
 * overrides supply the module's icon, title, name, model class, analytics label and content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    // region Constants

    public static final String CIURI_PROFILE = "profile";

    // endregion

    // region Constructors

    public Config(final Context context)
    {
        super(context);
    }

    // endregion

    // region Override Methods

    @Override
    public void bindUris(final ModuleCiuriMatcher ciuriMatcher)
    {
        // Each pattern gets its own ProfileUpdateResolver instance, and both instances behave the
        // same. The resolver reads the medicare_eligible value from the received URI itself, so
        // either pattern reaches the same code path.
        ciuriMatcher.addURI(ProfileUpdateResolver.PROFILE_UPDATE_MEDICARE_ELIGIBLE_FALSE_URI, new ProfileUpdateResolver(mContext, this));
        ciuriMatcher.addURI(ProfileUpdateResolver.PROFILE_UPDATE_MEDICARE_ELIGIBLE_TRUE_URI, new ProfileUpdateResolver(mContext, this));
        ciuriMatcher.addURI(ProfileResolver.PROFILE_URI, new ProfileResolver(mContext, this));
    }

    @Override
    public Drawable getIcon()
    {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_profile);
    }

    @Override
    public Class getModelClass()
    {
        return Contact.class;
    }

    @Override
    public String getTitle()
    {
        return mContext.getString(R.string.module_title_profile);
    }

    @Override
    public String getName()
    {
        // ProfileEditFragment passes this same name to on(...) when it asks to close the edit, so
        // the close is routed back to this module.
        return CIURI_PROFILE;
    }

    @Override
    public String getAnalyticsType()
    {
        return "Profile";
    }

    @Override
    public int getContentType()
    {
        // The value 10 also appears in the content-type list that ProfileEditFragment passes to
        // UiUtils.sync after a successful save.
        return 10;
    }

    // endregion
}
