package com.evvinex.caredroid.pods.wizardpager.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page whose value (stored under getBranchChoiceKey) picks which pages follow it: each choice
 * has its own list of pages, added with addBranch.
 */
public abstract class BranchPage extends Page {

    private final List<Branch> mBranches = new ArrayList<>();

    protected BranchPage(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    /** Adds the pages that follow this one when the choice is the given value. */
    public BranchPage addBranch(String choice, Page... childPages) {
        final PageList childPageList = new PageList(childPages);
        for (Page page : childPageList) {
            page.setParentKey(choice);
        }
        mBranches.add(new Branch(choice, childPageList));
        return this;
    }

    /** The data key holding the choice. */
    protected String getBranchChoiceKey() {
        return SIMPLE_DATA_KEY;
    }

    @Override
    public Page findByKey(String key) {
        if (getKey().equals(key)) {
            return this;
        }
        for (Branch branch : mBranches) {
            final Page found = branch.childPageList.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        super.flattenCurrentPageSequence(dest);
        final String choice = mData.getString(getBranchChoiceKey());
        for (Branch branch : mBranches) {
            if (branch.choice.equals(choice)) {
                branch.childPageList.flattenCurrentPageSequence(dest);
                break;
            }
        }
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(getBranchChoiceKey()));
    }

    @Override
    public void notifyDataChanged() {
        // The choice may have changed the pages that follow, so the tree is refreshed first.
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }

    private static class Branch {
        final String choice;
        final PageList childPageList;

        Branch(String choice, PageList childPageList) {
            this.choice = choice;
            this.childPageList = childPageList;
        }
    }
}
