/*
 * Registers the journal module with the module framework and describes it through the ModuleConfig
 * overrides: icon, title, model class, analytics label, name and content type. bindUris maps three
 * URI patterns to resolvers, each built with this config and its context. The list pattern goes to
 * JournalResolver. The viewer and comments patterns each get their own JournalViewerResolver
 * instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    // ==============================================================================================
    // CONSTANTS (Public)
    // ==============================================================================================

    /** Journals uri segment. */
    public static final String CIURI_JOURNALS  = "journal";

    /** Comments uri segment. */
    public static final String CIURI_COMMENTS  = "comments";

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    /**
     * {@inheritDoc}
     */
    public Config(final Context context) {
        super(context);
    }

    // ==============================================================================================
    // METHODS (Override/Implements)
    // ==============================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindUris(final ModuleCiuriMatcher matcher) {
        // Each pattern gets a fresh resolver instance. The viewer and comments patterns are both
        // handled by JournalViewerResolver, so the two routes share one resolver class but not one
        // object.
        matcher.addURI(JournalResolver.JOURNAL_URI, new JournalResolver(mContext, this));
        matcher.addURI(JournalViewerResolver.JOURNAL_URI, new JournalViewerResolver(mContext, this));
        matcher.addURI(JournalViewerResolver.COMMENTS_URI, new JournalViewerResolver(mContext, this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_journal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class getModelClass() {
        return Journal.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_journal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnalyticsType() {
        // The same "Journal entry" literal is passed to trackModuleEvent in JournalDeleteAction
        // and JournalEditFragment, so module events and this label line up.
        return "Journal entry";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Returns the same "journal" segment that JournalResolver.JOURNAL_URI ends with and that
        // the edit fragment passes to the picker through on(...).
        return CIURI_JOURNALS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getContentType() {
        // The delete action passes the same value, 1, to UiUtils.sync when it syncs journals.
        return 1;
    }
}
