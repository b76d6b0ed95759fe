/*
 * Turns a list of wallet cards into rows, each showing a preview of the card front, its label and
 * its description. The preview size is fixed once in the constructor at 0.33 of the scanner's card
 * size. Each getView reuses the row's ViewHolder from a view tag and either loads or clears the
 * image through Picasso.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;

/**
 * Adapter for wallet card list.
 */
public final class WalletAdapter extends BaseArrayAdapter<Card> {

    //////////////////////////////
    // Fields
    //////////////////////////////

    /** Preview size width */
    public final int mPreviewSizeWidth;

    /** Preview size height */
    public final int mPreviewSizeHeight;

    /** Margin around card preview */
    public final int mMargin;

    //////////////////////////////
    // Constructors
    //////////////////////////////

    public WalletAdapter(Context context) {
        super(context);
        final float scale = 0.33f;
        // The cast truncates: a card width of 900 px gives (int)(900 * 0.33) = 297 px.
        mPreviewSizeWidth = (int) (CardScanCameraHost.getCardSizeWidth(context) * scale);
        mPreviewSizeHeight = (int) (CardScanCameraHost.getCardSizeHeight(context) * scale);
        // Converts 16 dp to pixels: a density of 2.0 gives 32 px, which getView applies on all
        // four sides.
        mMargin = (int) (context.getResources().getDisplayMetrics().density * 16);
    }

    @Override
    public View getView(Card model, View v, ViewGroup parent) {
        final ViewHolder holder;
        if (v != null) {
            // Recycled rows carry their holder under R.id.list_item_holder, which is set below
            // when a row is first inflated.
            holder = (ViewHolder) v.getTag(R.id.list_item_holder);
        } else {
            v = inflate(R.layout.list_item_wallet_card);
            holder = new ViewHolder(v);
            v.setTag(R.id.list_item_holder, holder);
        }

        // Adapt layout params
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mPreviewSizeWidth, mPreviewSizeHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(mMargin, mMargin, mMargin, mMargin);

        // Load card preview
        final Uri previewUri = model.getFrontImageUri(getContext());
        if (previewUri != null) {
            // A null preview skips loading; the row's image is then cleared below.
            CareDroidPicasso.with(getContext()).load(previewUri).into(holder.mCardImage, null);
        } else {
            // Cancelling matters for recycled rows: otherwise a load started for the row's
            // previous card could still arrive in this image after it was cleared.
            CareDroidPicasso.with(getContext()).cancelRequest(holder.mCardImage);
            holder.mCardImage.setImageDrawable(null);
        }
        // Applied on every bind, recycled rows included.
        holder.mCardImage.setLayoutParams(layoutParams);

        // Adapt texts
        holder.mCardLabel.setText(model.mLabel);
        holder.mDescription.setText(model.mDescription);

        // Done
        return v;
    }

    //////////////////////////////
    // Inner classes
    //////////////////////////////

    public static class ViewHolder {

        @BindView(R.id.list_item_wallet_card_label)
        public TextView mCardLabel;

        @BindView(R.id.list_item_wallet_card_description)
        public TextView mDescription;

        @BindView(R.id.list_item_wallet_card_image)
        public ImageView mCardImage;

        public ViewHolder(View v) {
            // Fills the annotated fields from views inside v; a missing id fails here, when the
            // row is first created.
            ButterKnife.bind(this, v);
        }
    }
}
