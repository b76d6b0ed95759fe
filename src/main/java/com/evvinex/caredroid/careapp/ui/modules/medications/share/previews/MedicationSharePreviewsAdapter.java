/*
 * Supplies the preview grid with one cell per available Preview, each showing its page in a
 * WebView. A refresh runs as startUpdate, then update once per checked preview, then finishUpdate.
 * While a refresh is open, mInvalidate makes every getView build a fresh cell and reload its page.
 * Outside a refresh, a recycled view is reused only if it was built for the same Preview. Its page
 * is reloaded only if it has not finished loading.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MedicationSharePreviewsAdapter extends BaseAdapter
{
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<Preview> mPreviewList = new ArrayList<Preview>();
    private boolean mInvalidate = false;
    /**
     * Records which Preview each inflated view was built for; the weak keys let discarded views be
     * collected without being removed here.
     */
    private final Map<View, Preview> mBoundPreviews = new WeakHashMap<View, Preview>();

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------

    public MedicationSharePreviewsAdapter(final Context context)
    {
        super();
        mContext = context;
        mInflater = CareDroidTheme.from(mContext);
    }

    //---------------------------------------------------------------------------------------------
    // Check
    //---------------------------------------------------------------------------------------------

    public final void startUpdate()
    {
        mPreviewList.clear();
        mInvalidate = true;
        notifyDataSetChanged();
    }

    public final void update(final Preview preview)
    {
        // Unavailable previews are dropped, but the grid is notified either way.
        if (preview.mAvailable)
        {
            mPreviewList.add(preview);
        }
        notifyDataSetChanged();
    }

    public final void finishUpdate()
    {
        mInvalidate = false;
    }

    //---------------------------------------------------------------------------------------------
    // Override
    //---------------------------------------------------------------------------------------------

    @Override
    public final int getCount()
    {
        return mPreviewList.size();
    }

    @Override
    public final Preview getItem(final int position)
    {
        return mPreviewList.get(position);
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View   bodyView;
        MedicationSharePreviewsAdapter$PreviewHolder holder;

        final Preview preview = mPreviewList.get(position);

        // Compared by identity, so a recycled view built for another Preview object, even one for
        // the same page, gets a new body.
        if (convertView == null || mInvalidate || mBoundPreviews.get(convertView) != preview)
        {
            // Inflated without a parent, so the layout params set below are what size the cell.
            bodyView = mInflater.inflate(R.layout.list_item_medication_share_preview, null);
            holder = MedicationSharePreviewsAdapter$PreviewHolder.create(mContext, bodyView, preview);

            // Each cell is half the screen width wide and 50 pixels taller than wide; on a
            // 1080-pixel-wide screen that is 540 by 590.
            final int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            bodyView.setLayoutParams(new AbsListView.LayoutParams(width, width + 50));

            bodyView.setTag(holder);
            mBoundPreviews.put(bodyView, preview);
        }
        else
        {
            bodyView = convertView;
            holder = (MedicationSharePreviewsAdapter$PreviewHolder) convertView.getTag();
        }

        // The title is only set together with a load, which is enough because a reused view always
        // belongs to the same Preview.
        if (!holder.pageLoaded || mInvalidate)
        {
            holder.webView.setInitialScale(100);
            holder.webView.loadUrl(preview.getPreviewUri().toString());

            holder.titleView.setText(preview.mTitleResId);
        }

        return bodyView;
    }
}
