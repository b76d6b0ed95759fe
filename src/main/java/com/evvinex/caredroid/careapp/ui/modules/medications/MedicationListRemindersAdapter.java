/*
 * Shows reminder text labels as rows in a RecyclerView, one row per string in mRemindersTextList.
 * Each row is inflated from a single layout, and one flag shows or hides the icon on every row at
 * once. Both the list and the flag are public fields, and changing them does not refresh the view.
 * The RecyclerView notify methods must be called for changes to appear.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display the text labels of reminders
 */
public class MedicationListRemindersAdapter extends RecyclerView.Adapter {

    /**
     * Supplied by the caller and used to inflate each row.
     */
    public final LayoutInflater mInflater;
    /**
     * Starts as an empty list, so the item count is 0 until strings are assigned.
     */
    public List<String> mRemindersTextList = new ArrayList<>();
    /**
     * A single flag that applies to every row; it is read again each time a row is bound.
     */
    public boolean mShowIcon;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mReminderIcon;
        public TextView mReminderText;

        public ViewHolder(final View itemView) {
            super(itemView);
            // Both child lookups happen once per holder, so recycled rows skip findViewById.
            mReminderIcon = (ImageView) itemView.findViewById(R.id.list_item_reminder_icon);
            mReminderText = (TextView) itemView.findViewById(R.id.list_item_reminder_text);
        }
    }

    public MedicationListRemindersAdapter(final LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getItemCount() {
        return mRemindersTextList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder reminderHolder = (ViewHolder) holder;
        reminderHolder.mReminderText.setText(mRemindersTextList.get(position));
        // GONE removes the icon's space as well, so the text shifts to where the icon would be.
        reminderHolder.mReminderIcon.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.list_item_reminder_label, parent, false);
        // Replaces the inflated params with full-width, wrap-height ones, whatever the row
        // layout's root declares.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

}
