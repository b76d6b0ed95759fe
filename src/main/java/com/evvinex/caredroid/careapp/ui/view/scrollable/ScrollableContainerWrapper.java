package com.evvinex.caredroid.careapp.ui.view.scrollable;

/**
 * Something that holds a scrollable container (a list, a scroll view...) and hands it out.
 */
public interface ScrollableContainerWrapper {

    BaseScrollableContainer getScrollableContainer();
}
