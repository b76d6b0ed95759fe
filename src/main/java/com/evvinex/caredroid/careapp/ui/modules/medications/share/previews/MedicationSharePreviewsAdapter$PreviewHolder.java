/*
 * Holds the views of one preview grid cell and sets up its WebView for the Preview it was created
 * with. The fields without an access modifier are shared. PreviewWebChromeClient and
 * PreviewWebClient write pageLoaded and noContentText. MedicationSharePreviewsAdapter reads
 * pageLoaded and uses webView and titleView. A holder stays bound to one Preview, because the
 * adapter builds a new view and holder when the preview changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.service.executor.ClientExecutor;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview;

class MedicationSharePreviewsAdapter$PreviewHolder
{
    TextView titleView;
    TextView noContentText;
    WebView webView;
    /**
     * Starts false so the first getView loads the page; in this code only PreviewWebChromeClient
     * sets it true.
     */
    boolean pageLoaded = false;

    private Preview preview;
    private View    noContentRoot;
    // ------------------------------------
    // Constructor
    // ------------------------------------

    @SuppressLint("SetJavaScriptEnabled")
    private MedicationSharePreviewsAdapter$PreviewHolder(final Context context, final View bodyView, final Preview preview)
    {
        super();

        this.preview = preview;

        this.noContentRoot = bodyView.findViewById(R.id.list_item_medication_share_preview_no_content_root);
        this.noContentText = (TextView) bodyView.findViewById(R.id.list_item_medication_share_preview_no_content_text);
        this.webView = (WebView) bodyView.findViewById(R.id.list_item_medication_share_preview_content);
        this.titleView = (TextView) bodyView.findViewById(R.id.list_item_medication_share_preview_title);

        // A preview that got a server error shows the no-content placeholder instead of the
        // WebView, and no web clients or settings are attached.
        if (this.preview.m500Error)
        {
            this.webView.setVisibility(View.GONE);
            this.noContentRoot.setVisibility(View.VISIBLE);
        }
        else
        {
            this.webView.setVisibility(View.VISIBLE);
            this.noContentRoot.setVisibility(View.GONE);

            this.webView.setWebChromeClient(new MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebChromeClient(this));
            this.webView.setWebViewClient(new MedicationSharePreviewsAdapter$PreviewHolder$PreviewWebClient(this));

            this.webView.setBackgroundColor(Color.TRANSPARENT);
            final WebSettings s = this.webView.getSettings();
            s.setBuiltInZoomControls(false);
            s.setDisplayZoomControls(false);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden; the wide
            // viewport lets the page's own viewport width apply.
            s.setSupportZoom(true);
            s.setUseWideViewPort(true);
            s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            s.setUserAgentString(ClientExecutor.getUserAgent(context));
            s.setAppCacheEnabled(false);
            // With caching off, every loadUrl fetches the preview from the server again.
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            s.setJavaScriptEnabled(true);
        }
    }

    public static MedicationSharePreviewsAdapter$PreviewHolder create(final Context context, final View bodyView, final Preview preview)
    {
        return new MedicationSharePreviewsAdapter$PreviewHolder(context, bodyView, preview);
    }

}
