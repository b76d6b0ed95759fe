package com.evvinex.caredroid.pods.wizardpager.model;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered list of pages (the wizard's root, or one branch).
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    public PageList() {
    }

    public PageList(Page... pages) {
        Collections.addAll(this, pages);
    }

    @Override
    public Page findByKey(String key) {
        for (Page page : this) {
            final Page found = page.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {
            page.flattenCurrentPageSequence(dest);
        }
    }
}
