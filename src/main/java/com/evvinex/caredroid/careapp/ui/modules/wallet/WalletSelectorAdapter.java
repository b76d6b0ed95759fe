/*
 * An ArrayAdapter that draws each WalletSelectorItem as an icon and a label in recycled rows,
 * reusing row views through a ViewHolder stored in the view's tag. A click on a row passes that
 * item's label to the Listener, if one is set.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

import java.util.List;

public class WalletSelectorAdapter extends ArrayAdapter<WalletSelectorItem> {

    public LayoutInflater mLayoutInflater;

    /**
     * Read when a click happens, so a listener set after rows are bound still receives clicks;
     * null means clicks are ignored.
     */
    public Listener mListener;

    public WalletSelectorAdapter(final Context context, final List<WalletSelectorItem> items) {
        super(context, R.layout.insurance_selector_item, items);
        // Rows are inflated with CareDroidTheme's inflater rather than the one ArrayAdapter would
        // use.
        mLayoutInflater = CareDroidTheme.from(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view;
        final WalletSelectorItem item;

        item = getItem(position);
        // A new row is inflated and its holder stored in the tag; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.insurance_selector_item, parent, false);
            holder = new ViewHolder();
            holder.mImage = (ImageView) view.findViewById(R.id.insurance_selector_item_image);
            holder.mTitle = (TextView) view.findViewById(R.id.insurance_selector_item_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // set the title name
        holder.mTitle.setText(item.getCardLabel());

        // set the icon
        holder.mImage.setImageResource(item.getIconRes());
        // Set again on every bind, so a recycled row reports the label of the item it now shows,
        // not the item it showed before.
        view.setOnClickListener((v) -> {
            final Listener listener = mListener;
            if (listener != null) {
                listener.onItemClicked(item.getCardLabel());
            }
        });

        return view;
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Holds the title and image views so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        public TextView mTitle;

        public ImageView mImage;

        public ViewHolder() {
        }
    }

    /**
     * Receives the label of the clicked selector row.
     */
    public interface Listener {

        void onItemClicked(String label);
    }
}
