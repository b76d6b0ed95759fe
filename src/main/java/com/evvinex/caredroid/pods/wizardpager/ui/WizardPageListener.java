package com.evvinex.caredroid.pods.wizardpager.ui;

/**
 * Implemented by a wizard page's fragment so the host can ask it about navigation.
 */
public interface WizardPageListener {

    /** The title the host shows in its toolbar while this page is current. */
    String getToolbarTitle();

    /**
     * Called before the host moves past this page.
     *
     * @return true when the page handles the move itself and the host must not move
     */
    boolean onMoveToNextPage();

    /**
     * Called when the host's next button is clicked on this page.
     *
     * @return true when the page consumed the click
     */
    boolean onNextButtonClicked();
}
