/*
 * Handles load failures in a preview WebView. It marks the holder's page as not loaded and writes
 * an error message into the holder's no-content text. The message differs depending on whether the
 * device is offline.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.medications.R;

    final class MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebClient extends WebViewClient
    {
        private final MedicationSharePreviewsAdapter$PreviewHolder holder;

        public MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebClient(final MedicationSharePreviewsAdapter$PreviewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public final void onReceivedError(final WebView view,
                                          final int errorCode,
                                          final String description,
                                          final String failingUrl)
        {
            // Clearing the flag makes the next getView for this cell call loadUrl again instead of
            // keeping the failed page.
            holder.pageLoaded = false;

            // NetworkController picks the message: online means the preview itself could not be
            // served, offline means there is no network.
            if (!NetworkController.getInstance().isOffline())
            {
                if (holder.noContentText != null)
                {
                    holder.noContentText.setText(R.string.module_medication_share_preview_error_not_available);
                }
            }
            else
            {
                if (holder.noContentText != null)
                {
                    holder.noContentText.setText(R.string.module_medication_share_preview_error_no_network);
                }
            }
        }
    }
