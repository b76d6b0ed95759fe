/*
 * Describes the comments module to the module framework: its name, icon, title, model class and
 * analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Comments module configuration object.
 */
public class Config extends ModuleConfig {

    /**
     * Default constructor.
     *
     * @param context context
     */
    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "comments";
    }

    @Override
    public Drawable getIcon() {
        // Comments reuse the journal icon, and the title below is the journal title, so they have
        // no visuals of their own.
        return mResources.getDrawable(R.drawable.icon_journal);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_journal);
    }

    @Override
    public Class getModelClass() {
        return Comment.class;
    }

    @Override
    public String getAnalyticsType() {
        // The same type string that CommentDeleteAction sends with its analytics event.
        return "Comment";
    }
}
