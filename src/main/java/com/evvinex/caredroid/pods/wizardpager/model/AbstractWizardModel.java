package com.evvinex.caredroid.pods.wizardpager.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The page tree of a wizard: finds pages by key, gives the sequence of pages the current choices
 * lead through, saves and restores every page's data, and forwards page changes to its
 * listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected final Context mContext;
    protected PageList mRootPageList;
    private final Uri mUri;
    private final List<ModelCallbacks> mListeners = new ArrayList<>();

    /**
     * @param createRootPageList false when a subclass sets mRootPageList itself, once the fields
     *                           onNewRootPageList reads are set
     */
    public AbstractWizardModel(Context context, Uri uri, boolean createRootPageList) {
        mContext = context;
        mUri = uri;
        if (createRootPageList) {
            mRootPageList = onNewRootPageList();
        }
    }

    protected abstract PageList onNewRootPageList();

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    public void load(Bundle savedValues) {
        if (savedValues == null) {
            return;
        }
        for (String key : savedValues.keySet()) {
            final Page page = findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }

    public Bundle save() {
        final Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /** The pages the wizard walks through with the current branch choices, in order. */
    public List<Page> getCurrentPageSequence() {
        final ArrayList<Page> flattened = new ArrayList<>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }
}
