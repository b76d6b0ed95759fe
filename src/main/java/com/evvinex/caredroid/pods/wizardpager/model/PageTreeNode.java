package com.evvinex.caredroid.pods.wizardpager.model;

import java.util.ArrayList;

/**
 * A page or list of pages of a wizard tree.
 */
public interface PageTreeNode {
    Page findByKey(String key);

    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
