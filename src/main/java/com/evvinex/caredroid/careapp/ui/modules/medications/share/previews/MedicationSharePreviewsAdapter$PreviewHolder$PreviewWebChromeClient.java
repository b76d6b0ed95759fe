/*
 * Reports whether a preview WebView has finished loading back to its holder, so the adapter can
 * tell if a reused cell still needs its page loaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

    final class MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebChromeClient extends WebChromeClient
    {
        private final MedicationSharePreviewsAdapter$PreviewHolder holder;

        MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebChromeClient(final MedicationSharePreviewsAdapter$PreviewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public final void onProgressChanged(final WebView view, final int newProgress)
        {
            // Only exactly 100 counts as loaded; any lower value, as when a reload starts, resets
            // the flag to false.
            holder.pageLoaded = newProgress == 100;
        }
    }
