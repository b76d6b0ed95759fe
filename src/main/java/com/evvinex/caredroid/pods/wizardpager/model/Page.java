package com.evvinex.caredroid.pods.wizardpager.model;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * One step of a wizard: its data bundle, the fragment that edits it and its review lines. Pages
 * are found by key, their title prefixed by the parent branch's key when they sit in a branch.
 */
public abstract class Page implements PageTreeNode {

    /** Key under which a page keeps a single value (e.g. a branch's choice). */
    public static final String SIMPLE_DATA_KEY = "_";

    protected final ModelCallbacks mCallbacks;
    protected final Uri mUri;
    protected Bundle mData = new Bundle();
    protected final String mTitle;
    protected final String mAnalyticName;
    protected boolean mRequired = false;
    protected String mParentKey;

    protected Page(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        mUri = uri;
        mCallbacks = callbacks;
        mTitle = title;
        mAnalyticName = analyticName;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAnalyticName() {
        return mAnalyticName;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    void setParentKey(String parentKey) {
        mParentKey = parentKey;
    }

    public String getKey() {
        return mParentKey != null ? mParentKey + ":" + mTitle : mTitle;
    }

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public boolean isCompleted() {
        return true;
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    /** A string resource for the next button of this page, 0 for none. */
    public int getNextButtonStringRes() {
        return 0;
    }

    /** A text for the next button of this page, null for the default. */
    public String getNextButtonText() {
        return null;
    }

    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }
}
