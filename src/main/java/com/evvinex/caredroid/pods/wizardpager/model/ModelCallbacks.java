package com.evvinex.caredroid.pods.wizardpager.model;

/**
 * Told when a page's data changes, and when the sequence of pages changes (a branch was chosen).
 */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
