/*
 * Shows medication share previews in a grid. Each cell is a WebView that loads a preview page,
 * with a title below it, or a no-content panel when the preview has a server-error flag. The
 * owning fragment calls methods in a set order: startUpdate clears the list and enters invalidated
 * mode, update runs once per checked preview and appends the available ones, and finishUpdate
 * leaves invalidated mode. While invalidated, getView builds new cells and reloads every page.
 * Each cell's PreviewHolder is shared with a chrome client and a web client, which set or clear
 * its loaded flag as progress and errors arrive.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;

import java.util.ArrayList;
import java.util.List;

public final class MedicationSharePreviewsAdapter extends BaseAdapter {

    /**
     * Holds only previews marked available, in the order update receives them; a preview's index
     * here is also its item id.
     */
    public final List<Preview> mPreviewList = new ArrayList<>();

    public final Context mContext;

    public final LayoutInflater mInflater;

    /**
     * True from startUpdate until finishUpdate; while set, getView rebuilds and reloads every
     * cell, so no cell keeps a page from the previous check.
     */
    public boolean mInvalidate = false;

    public MedicationSharePreviewsAdapter(@NonNull final Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
    }

    public void finishUpdate() {
        mInvalidate = false;
    }

    @Override
    public int getCount() {
        return mPreviewList.size();
    }

    @Override
    @Nullable
    public Preview getItem(final int position) {
        return mPreviewList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so an id points to a different preview once startUpdate
        // clears the list and it refills in another order.
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View itemView = convertView;
        PreviewHolder holder;
        final Preview preview = getItem(position);
        // A new row is built when there is nothing to recycle, the recycled row holds another
        // preview or an update is in progress; the holder captures this position's preview and
        // its error state.
        if (convertView == null || mInvalidate
                || ((PreviewHolder) convertView.getTag()).mPreview != preview) {
            // Inflated without a parent, so the root's layout params are replaced by the explicit
            // size set just below.
            itemView = mInflater.inflate(R.layout.list_item_medication_share_preview, null);
            /* Medication preview takes half of the screen width */
            final int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            // Height is the width plus 50 pixels; for example, a 1080 px wide screen gives 540 x
            // 590 cells, which leaves room for the title under the page.
            itemView.setLayoutParams(new AbsListView.LayoutParams(width, width + 50));
            // The holder keeps this preview so a later recycled cell can be matched to its preview
            // by reference in the check above.
            holder = new PreviewHolder(mContext, itemView, preview);
            itemView.setTag(holder);
        } else {
            holder = (PreviewHolder) convertView.getTag();
        }
        /* Load content when not loaded yet or when invalidated */
        if (!holder.mHasBeenLoaded || mInvalidate) {
            // A scale of 100 shows the page at 100 percent instead of letting the WebView choose
            // its own initial zoom.
            holder.mPreviewContent.setInitialScale(100);
            holder.mPreviewContent.loadUrl(preview.getPreviewUri().toString());
            // The title is only set here, which is enough because a cell is only reused for the
            // same preview it was built with.
            holder.mPreviewTitle.setText(preview.mTitleResId);
        }
        return itemView;
    }

    public void startUpdate() {
        // Clearing and notifying at once empties the grid while the new check runs, and every cell
        // drawn before finishUpdate is rebuilt.
        mPreviewList.clear();
        mInvalidate = true;
        notifyDataSetChanged();
    }

    public void update(final Preview preview) {
        // Previews not marked available are dropped here, but the change is still notified.
        if (preview.mAvailable) {
            mPreviewList.add(preview);
        }
        notifyDataSetChanged();
    }

    /**
     * Ties one grid cell's views to the preview it shows, and records whether that cell's page has
     * finished loading.
     */
    public static class PreviewHolder {

        /**
         * Compared by reference in getView to decide whether a recycled cell can be kept.
         */
        public Preview mPreview;

        /**
         * Set once the WebView reports full progress, reset when a load error is received.
         * <p/>
         * See {@link PreviewWebChromeClient} and {@link PreviewWebClient}
         */
        public boolean mHasBeenLoaded = false;

        @NonNull
        public View mPreviewNoContent;

        /**
         * Null-checked before each use in PreviewWebClient.
         */
        @Nullable
        public TextView mPreviewNoContentText;

        @NonNull
        public WebView mPreviewContent;

        @NonNull
        public TextView mPreviewTitle;

        @SuppressLint("SetJavaScriptEnabled")
        public PreviewHolder(@NonNull final Context context,
                             @NonNull final View view,
                             @NonNull final Preview preview) {
            mPreview = preview;
            mPreviewNoContent = view.findViewById(R.id.list_item_medication_share_preview_no_content_root);
            mPreviewNoContentText = (TextView) view.findViewById(R.id.list_item_medication_share_preview_no_content_text);
            mPreviewContent = (WebView) view.findViewById(R.id.list_item_medication_share_preview_content);
            mPreviewTitle = (TextView) view.findViewById(R.id.list_item_medication_share_preview_title);
            // The error state is fixed when the holder is built; a cell whose preview changes is
            // rebuilt by getView rather than updated.
            if (mPreview.m500Error) {
                mPreviewContent.setVisibility(View.GONE);
                mPreviewNoContent.setVisibility(View.VISIBLE);
            } else {
                mPreviewContent.setVisibility(View.VISIBLE);
                mPreviewNoContent.setVisibility(View.GONE);
                /* Track the load progress to know when the page is fully loaded */
                mPreviewContent.setWebChromeClient(new PreviewWebChromeClient(this));
                mPreviewContent.setWebViewClient(new PreviewWebClient(this));
                // A transparent background lets the cell's own background show while the page is
                // still loading.
                mPreviewContent.setBackgroundColor(Color.TRANSPARENT);
                /* Zoom and layout settings */
                final WebSettings previewContentSettings = mPreviewContent.getSettings();
                previewContentSettings.setBuiltInZoomControls(false);
                previewContentSettings.setDisplayZoomControls(false);
                // Zoom is supported but no on-screen controls are shown, and the wide viewport
                // lets the page lay out to its own declared width.
                previewContentSettings.setSupportZoom(true);
                previewContentSettings.setUseWideViewPort(true);
                previewContentSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                /* Use the app's HTTP user agent */
                previewContentSettings.setUserAgentString(HttpExecutor.getHttpUserAgent(context));
                /* Disabled cache */
                previewContentSettings.setAppCacheEnabled(false);
                // LOAD_NO_CACHE makes every load fetch the page from the network instead of
                // showing a stored copy.
                previewContentSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                previewContentSettings.setJavaScriptEnabled(true);
            }
        }

        public static final class PreviewWebChromeClient extends WebChromeClient {

            public final PreviewHolder mPreviewHolder;

            public PreviewWebChromeClient(final PreviewHolder previewHolder) {
                mPreviewHolder = previewHolder;
            }

            @Override
            public void onProgressChanged(final WebView view,
                                          final int newProgress) {
                // True only at exactly 100; a later progress value below 100, such as during a
                // reload, clears it again, so getView reloads a cell whose page never finished.
                mPreviewHolder.mHasBeenLoaded = newProgress == 100;
            }

        }

        public static final class PreviewWebClient extends WebViewClient {

            public final PreviewHolder mPreviewHolder;

            public PreviewWebClient(@NonNull final PreviewHolder previewHolder) {
                mPreviewHolder = previewHolder;
            }

            @Override
            public void onReceivedError(final WebView view,
                                        final int errorCode,
                                        final String description,
                                        final String failingUrl) {
                // Clearing the flag makes the next getView for this cell load the page again; the
                // message is then chosen by connectivity at the time of the error.
                mPreviewHolder.mHasBeenLoaded = false;
                if (!NetworkController.getInstance().isOnline()) {
                    if (mPreviewHolder.mPreviewNoContentText != null) {
                        mPreviewHolder.mPreviewNoContentText.setText(R.string.module_medication_share_preview_error_no_network);
                    }
                } else {
                    if (mPreviewHolder.mPreviewNoContentText != null) {
                        mPreviewHolder.mPreviewNoContentText.setText(R.string.module_medication_share_preview_error_not_available);
                    }
                }
            }
        }

    }

}
