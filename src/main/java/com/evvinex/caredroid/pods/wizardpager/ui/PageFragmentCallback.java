/*
 * Declares what a wizard page asks of its host: look up a page by key, read the current page
 * sequence, lock paging, move to the next page and request exit.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.List;

public interface PageFragmentCallback {
    /**
     * FALLBACK returns null from both lookups and ignores every other call.
     */
    @NonNull
    PageFragmentCallback FALLBACK = new PageFragmentCallback() {
        @Nullable
        @Override
        public Page onGetPage(@NonNull String key) {
            return null;
        }

        @Override
        public void setPageLocked(boolean locked) {
        }

        @Nullable
        @Override
        public List<Page> getCurrentPageSequence() {
            return null;
        }

        @Override
        public void moveToNextPage() {
        }

        @Override
        public void onExitAsked(@NonNull Uri fragmentUri) {
        }
    };

    // Pages engine
    @Nullable
    Page onGetPage(@NonNull String key);

    void setPageLocked(boolean locked);

    @Nullable
    List<Page> getCurrentPageSequence();

    /**
     * MultipleEditPageFragment calls this after either kind of skip.
     */
    void moveToNextPage();

    // Actions
    void onExitAsked(@NonNull Uri fragmentUri);

}
