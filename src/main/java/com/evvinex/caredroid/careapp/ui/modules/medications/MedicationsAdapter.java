/*
 * Shows one person's medications in a RecyclerView as a flat list of four row kinds: section
 * headers, active medication rows, inactive medication rows, and a collapsible header for the
 * inactive group. buildMedicationsQuery selects the person's non-deleted medications.
 * MedicationsPostProcessor turns the loaded medications into the Item list: it wraps each one in
 * an ExpandedReminder, groups them into pharmacy-locked active, other active and inactive, and
 * adds headers. updateCollection installs that list. Divider and space decorations ask the adapter
 * for per-position values through the listener methods, and caret clicks on the inactive header go
 * to onClicked, which splices the held inactive rows into or out of mItems.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.evvinex.caredroid.ktx.ContextKt;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration;
import com.evvinex.caredroid.careapp.ui.view.decorations.SpaceItemDecoration;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import app.util.SharedHelpers;

/**
 * The adapter is its own decoration listener, so each decoration reads the Item at a position for
 * padding, divider and space values, and it also handles caret clicks on the inactive header.
 */
public class MedicationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                            implements AdapterExt<List<MedicationsAdapter.Item>>,
                                       DividerItemDecoration.Listener, SpaceItemDecoration.Listener,
                                       ShowHideCarretTextView.OnShowHideClickListener {

    /**
     * Holds the section title and an optional link view; onCreateViewHolder sets the shared click
     * listener on the link, and onBindViewHolder stores the link Uri in the link's tag for that
     * listener to read.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final public TextView mHeaderText;
        final public TextView mTransferToPharmacy;

        public HeaderViewHolder(View convertView) {
            super(convertView);

            mHeaderText = ViewUtils.findById(convertView, R.id.list_item_medication_header);
            mTransferToPharmacy = convertView.findViewById(R.id.list_item_medication_header_link);
        }
    }

    /**
     * Registers the given listener on the caret view at creation, so every click on it reaches the
     * adapter's onClicked with the view whose tag holds the header's position.
     */
    public static class InactiveHeaderViewHolder extends RecyclerView.ViewHolder {

        final public ShowHideCarretTextView mShowHideCarretTextView;


        public InactiveHeaderViewHolder(View convertView, ShowHideCarretTextView.OnShowHideClickListener listener) {
            super(convertView);
            mShowHideCarretTextView = ViewUtils.findById(convertView, R.id.list_item_medication_inactive_header);
            mShowHideCarretTextView.setListener(listener);
        }
    }

    /**
     * Each holder owns its own nested reminders adapter and text list, while the nested
     * RecyclerView's view pool is shared with the other holders of the same row type.
     */
    public static class MedicationViewHolder extends RecyclerView.ViewHolder{

        final public TextView mNameView;
        final public TextView mSyntheticView;
        final public TextView mInactivationReason;
        final public TextView mPharmStatus;
        final public TextView mRestErrorStatusMessage;
        final public View mStatusBackground;
        final public ExtRecyclerView mRemindersContainer;

        public MedicationListRemindersAdapter mMedicationRemindersAdapter;
        public List<String> mMedReminderTextList;
        public String mAsNeededText;

        /**
         * The pool passed in is the active or the inactive pool, depending on which view type
         * created the holder, so nested reminder rows are recycled only among holders of that
         * type.
         */
        public MedicationViewHolder(View convertView, MedicationListRemindersAdapter medicationRemindersAdapter, String asNeededText, RecyclerView.RecycledViewPool mActiveRemindersViewPool) {
            super(convertView);
            mNameView = ViewUtils.findById(convertView, R.id.list_item_medication_name);
            mSyntheticView = convertView.findViewById(R.id.list_item_medication_synthetic);
            mRemindersContainer = convertView.findViewById(R.id.list_item_medication_reminders_container);
            mRemindersContainer.setLocked(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.VERTICAL, false );
            mRemindersContainer.setLayoutManager(layoutManager);
            mRemindersContainer.setRecycledViewPool(mActiveRemindersViewPool);
            mInactivationReason = convertView.findViewById(R.id.list_item_medication_inactivation_reason);
            mPharmStatus = convertView.findViewById(R.id.list_item_medication_pharm_status);
            mStatusBackground = convertView.findViewById(R.id.list_item_medication_status);
            mRestErrorStatusMessage = convertView.findViewById(R.id.list_item_medication_status_message);

            mMedicationRemindersAdapter = medicationRemindersAdapter;
            // This one list instance is cleared and refilled on each bind and handed to the nested
            // reminders adapter, so both always see the same list.
            mMedReminderTextList = new ArrayList<>();
            mRemindersContainer.setAdapter(mMedicationRemindersAdapter);
            mAsNeededText = asNeededText;
        }
    }


    /**
     * Base of every row model; the four type constants are the view types that getItemViewType
     * returns and onCreateViewHolder switches on.
     */
    public static abstract class Item {

        public static final int TYPE_ACTIVE_MEDICATION = 1;
        public static final int TYPE_INACTIVE_MEDICATION = 2;
        public static final int TYPE_HEADER = 3;
        public static final int TYPE_INACTIVE_HEADER = 4;



        /**
         * These decoration values are read by position through getDividerPadding,
         * shouldDrawDivider, getSpaceRect and getSpaceColor; when left unset they stay null,
         * false, null and transparent.
         */
        public Rect mDividerPadding;
        public boolean mDrawDivider;
        public Rect mSpace;
        public int mSpaceColor = Color.TRANSPARENT;


        public void setDividerPadding(Rect dividerPadding) {
            mDividerPadding = dividerPadding;
        }

        public void setDrawDivider(boolean drawDivider) {
            mDrawDivider = drawDivider;
        }

        public void setSpace(Rect space) {
            mSpace = space;
        }

        public void setSpaceColor(int spaceColor) {
            mSpaceColor = spaceColor;
        }

        /**
         * Fills the fields of a single item instance supplied by a subclass builder; build returns
         * that same instance, so calling a setter after build still changes the built item.
         */
        public abstract static class Builder<ITEM extends Item> {

            public ITEM mItem;

            private Builder( ITEM mItem ) {
                this.mItem = mItem;
            }

            /**
             * The shared setters return Item.Builder, not the subclass builder, so
             * subclass-specific setters such as expandedReminder, title or items have to be
             * chained before any of these.
             */
            public Builder<ITEM> divider(boolean drawDivider) {
                mItem.mDrawDivider = drawDivider;
                return this;
            }

            public Builder<ITEM> dividerPadding(Rect padding) {
                mItem.mDividerPadding = padding;
                return this;
            }

            public Builder<ITEM> spacePadding(Rect space) {
                mItem.mSpace = space;
                return this;
            }

            public Builder<ITEM> spaceColor(int spaceColor) {
                mItem.mSpaceColor = spaceColor;
                return this;
            }

            public ITEM build() {
                return mItem;
            }
        }
    }

    /**
     * Wraps one ExpandedReminder; whether its parent medication is active decides which view type
     * and holder the row gets.
     */
    public static class MedicationItem extends Item {

        public ExpandedReminder<Medication> mMedicationExpandedReminder;

        private MedicationItem() {
        }

        static public Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<MedicationItem> {

            private Builder() {
                super(new MedicationItem());
            }

            /**
             * Chained before divider and dividerPadding in the post processor, because those
             * return the base builder type that lacks this method.
             */
            public Builder expandedReminder(ExpandedReminder<Medication> expandedReminder) {
                mItem.mMedicationExpandedReminder = expandedReminder;
                return this;
            }
        }
    }


    /**
     * Holds the inactive medication rows; mExpanded records whether those rows currently follow
     * this header in the adapter list, and onClicked keeps the two in step.
     */
    public static class InactiveHeaderItem extends Item {

        public List<MedicationItem> mItems;
        public boolean mExpanded;


        private InactiveHeaderItem() {
        }

        static public Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<InactiveHeaderItem> {

            public Builder() {
                super(new InactiveHeaderItem());
            }

            public Builder expanded(boolean expanded) {
                mItem.mExpanded = expanded;
                return this;
            }

            public Builder items(List<MedicationItem> items) {
                mItem.mItems = items;
                return this;
            }
        }
    }

    /**
     * The link part is optional: onBindViewHolder shows the link view only when mLinkText is
     * non-empty, and the title color defaults to black.
     */
    public static class HeaderItem extends Item {

        public String mTitle;
        public int mTitleColor = Color.BLACK;
        public String mLinkText;
        public Uri mLinkUri;


        private HeaderItem() {
        }

        static public Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<HeaderItem> {

            public Builder() {
                super(new HeaderItem());
            }

            public Builder title(String title) {
                mItem.mTitle = title;
                return this;
            }

            public Builder link(String text, Uri uri) {
                mItem.mLinkText = text;
                mItem.mLinkUri = uri;
                return this;
            }

            public Builder titleColor(int color) {
                mItem.mTitleColor = color;
                return this;
            }
        }
    }


    /**
     * Passed to ModuleUri.isEveryone when the inactive-group view is tracked.
     */
    final public Uri mUri;
    /**
     * Replaced wholesale by updateCollection and edited in place by onClicked when the inactive
     * group expands or collapses.
     */
    public List<Item> mItems;
    public View.OnClickListener mOnClickListener;
    public final LayoutInflater mInflater;
    public final String mAsNeededText;
    public final int mPadding;
    public final int mInactiveTextColor;
    public final int mCzColorReport;
    public List<RecyclerView.ItemDecoration> mItemDecorations;
    /**
     * Used only to scroll to the first revealed inactive row after an expand.
     */
    public RecyclerView.LayoutManager mLayoutManager;
    public Drawable mWarningDrawable;
    public Drawable mWarningDrawableGrey;

    /**
     * Two separate pools, so nested reminder rows from active holders and from inactive holders
     * are not mixed.
     */
    public RecyclerView.RecycledViewPool mActiveRemindersViewPool = new RecyclerView.RecycledViewPool();
    public RecyclerView.RecycledViewPool mInactiveRemindersViewPool = new  RecyclerView.RecycledViewPool();


    /**
     * Reads every string, dimension, color and drawable once here, so binding does no resource
     * lookups.
     */
    public MedicationsAdapter(Context context, Uri uri, RecyclerView.LayoutManager layoutManager, View.OnClickListener onClickListener) {
        mUri = uri;
        mItems = new ArrayList<>();
        mOnClickListener = onClickListener;
        mInflater = CareDroidTheme.from(context);

        final Resources res = context.getResources();
        mAsNeededText = res.getString(R.string.medication_as_needed);
        mPadding = res.getDimensionPixelSize(R.dimen.default_margin_small);
        mInactiveTextColor = CareDroidTheme.getInstance().getTheme().mInactiveTextColor;
        mCzColorReport = CareDroidTheme.getInstance().getColorReport();
        mWarningDrawable = ContextKt.createVectorDrawable(context, R.drawable.icon_warning);
        // Both warning icons come from the same vector resource, and mutate is called before
        // setTint so that tinting one does not change the other's shared drawable state.
        mWarningDrawable.mutate();
        mWarningDrawableGrey = ContextKt.createVectorDrawable(context, R.drawable.icon_warning);
        mWarningDrawableGrey.mutate();
        mWarningDrawable.setTint(mCzColorReport);
        mWarningDrawableGrey.setTint(mInactiveTextColor);

        // The decorations are only created here; the list calling this adapter gets them through
        // getItemDecorations and adds them to its RecyclerView.
        DividerItemDecoration dividerItemDecoration = DividerItemDecoration
                .builder(context)
                .direction(1)
                .listener(this)
                .build();

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(this);

        mLayoutManager = layoutManager;
        mItemDecorations = new ArrayList<>();
        mItemDecorations.add(dividerItemDecoration);
        mItemDecorations.add(spaceItemDecoration);

    }





    /**
     * Builds the query for the person's non-deleted medications, sorted by name.
     */
    static public PreparedQuery<Medication> buildMedicationsQuery(Content content, Uri uri) {
        // Any SQLException is rethrown as an unchecked RuntimeException, so callers get either a
        // prepared query or an exception and never a null.
        try {

            MedicationDao dao = content.getBaseDao(Medication.class);
            // Builds the raw clause "name COLLATE LOCALIZED ASC", which uses the locale-aware
            // collator that Android registers in SQLite instead of plain binary ordering.
            String fmt = String.format("%s COLLATE LOCALIZED ASC", "name");
            QueryBuilder queryBuilder = dao.queryBuilder().orderByRaw(fmt);
            // Both conditions must hold: the row belongs to the person id taken from the module
            // Uri, and it is not flagged as deleted.
            queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and().eq("is_deleted", false);
            return queryBuilder.prepare();

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Counts the reminders whose edition operation is DELETED and treats the list as empty when
     * that count equals the size; for example, 3 reminders with 3 deleted gives true, and 3 with 2
     * deleted gives false.
     */
    static public boolean isReminderListIsEmpty(MedicationReminderList list) {
        if (list.isEmpty()) {
            return true;
        }
        int nbDeleted = 0;
        for (MedicationReminder reminder : list) {
            if (reminder.getEdition().getOperation() == State.Operation.DELETED) {
                nbDeleted++;
            }
        }
        return nbDeleted == list.size();
    }


    /**
     * Called only from onClicked, after the inactive group has been expanded.
     */
    private void trackIndexViewedInactive() {
        JSONObject data = new JSONObject();
        Analytics.put(data, "View", "Show inactive");
        final boolean isEveryone = ModuleUri.isEveryone(mUri);
        Analytics.getInstance().trackModuleViewed("Medication", isEveryone, data);
    }




    /**
     * A negative position, such as RecyclerView.NO_POSITION, returns null before the list is
     * indexed; a non-negative position must be within mItems.
     */
    @Override
    public Rect getDividerPadding(int position) {
        if (position < 0) {
            return null;
        }
        Item item = mItems.get(position);
        return item.mDividerPadding;
    }


    @Override
    public int getItemCount() {
        return (mItems != null ? mItems.size() : 0);
    }


    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return mItemDecorations;
    }


    /**
     * The Item subclass decides the view type, and a medication row is further split by its
     * parent's isActive, so active and inactive medications get differently prepared holders and
     * separate nested pools.
     */
    @Override
    public int getItemViewType(int position) {

        final Item item = mItems.get(position);

        if (item instanceof MedicationItem) {
            final MedicationItem medItem = (MedicationItem) item;
            return medItem.mMedicationExpandedReminder.mParent.isActive() ? Item.TYPE_ACTIVE_MEDICATION : Item.TYPE_INACTIVE_MEDICATION;
        } else if (item instanceof HeaderItem) {
            return Item.TYPE_HEADER;
        } else if (item instanceof InactiveHeaderItem) {
            return Item.TYPE_INACTIVE_HEADER;
        }

        // Returned for an Item subclass that none of the branches above matches.
        return -1;

    }

    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Negative positions get transparent rather than indexing the list, the same guard as
     * getDividerPadding.
     */
    @Override
    public int getSpaceColor(int position) {
        if (position < 0) {
            return Color.TRANSPARENT;
        }
        Item item = mItems.get(position);
        return item.mSpaceColor;
    }


    /**
     * Negative positions get null, the same guard as the other decoration callbacks.
     */
    @Override
    public Rect getSpaceRect(int position) {
        if (position < 0) {
            return null;
        }
        Item item = mItems.get(position);
        return item.mSpace;
    }


    /**
     * Holders are recycled, so every branch sets each view both ways (shown and hidden, text and
     * icon) rather than relying on the state a holder was created with.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (mItems != null) {

            final int type = getItemViewType(position);

            switch (type) {

                case Item.TYPE_ACTIVE_MEDICATION:
                case Item.TYPE_INACTIVE_MEDICATION: {

                    MedicationItem item = (MedicationItem)mItems.get(position);
                    MedicationViewHolder holder = (MedicationViewHolder) viewHolder;

                    final ExpandedReminder<Medication> expandedReminder = item.mMedicationExpandedReminder;
                    Medication medication = expandedReminder.mParent;

                    // The row's tag carries the ExpandedReminder, so the shared click listener set
                    // in onCreateViewHolder can tell which medication was tapped.
                    viewHolder.itemView.setTag(R.id.list_item_value, expandedReminder);

                    String dosage = medication.getDosage();

                    // The dosage is appended only when it is non-empty, so a medication with no
                    // dosage shows just its name.
                    StringBuilder buf = new StringBuilder();
                    buf.append(medication.getName());
                    if (!TextUtils.isEmpty(dosage)) {
                        buf.append(SharedHelpers.concatTwoStrings(" ", dosage));
                    }
                    String text = buf.toString();
                    holder.mNameView.setText(text);
                    Drawable icon = null;
                    // A warning icon appears when the medication is allergic, not effective or
                    // expired, tinted for active or inactive rows; a null icon clears any icon
                    // left on a recycled holder.
                    if (medication.isAllergic() || !medication.isEffective() || medication.isExpired()) {
                        icon = medication.isActive() ? mWarningDrawable : mWarningDrawableGrey;
                    }
                    holder.mNameView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                    holder.mSyntheticView.setVisibility(MedicationUtils.needConfirmMedication(medication) ? View.VISIBLE : View.GONE);

                    // Reminder lines are shown only for active medications whose mShowMedReminders
                    // is set. With no reminders, or with all of them marked deleted, a single "as
                    // needed" line without an icon is shown; otherwise the key set of the
                    // consolidated formatted reminders map supplies the lines, with icons.
                    if (medication.isActive() && medication.mShowMedReminders ) {
                        holder.mMedReminderTextList.clear();

                        if (isReminderListIsEmpty(expandedReminder.mParent.getReminders())) {
                            holder.mMedReminderTextList.add(holder.mAsNeededText);
                            holder.mMedicationRemindersAdapter.mShowIcon = false;
                        } else {
                            holder.mMedReminderTextList.addAll(expandedReminder.mConsolidatedFormattedReminders.keySet());
                            holder.mMedicationRemindersAdapter.mShowIcon = true;
                        }

                        // Reassigns the same list instance and calls notifyDataSetChanged, because
                        // the contents of that list were just replaced in place.
                        holder.mMedicationRemindersAdapter.mRemindersTextList = holder.mMedReminderTextList;
                        holder.mMedicationRemindersAdapter.notifyDataSetChanged();
                        holder.mRemindersContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.mRemindersContainer.setVisibility(View.GONE);
                    }

                    // The pharmacy status and the inactivation reason each show only when their
                    // text is non-empty, and are hidden otherwise.
                    if (!TextUtils.isEmpty(medication.mStatusLabel)) {
                        holder.mPharmStatus.setText(medication.mStatusLabel);
                        holder.mPharmStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.mPharmStatus.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(medication.mInactivationReason)) {
                        holder.mInactivationReason.setText(medication.mInactivationReason);
                        holder.mInactivationReason.setVisibility(View.VISIBLE);
                    } else {
                        holder.mInactivationReason.setVisibility(View.GONE);
                    }

                    // Both status views are hidden first, so StatusUIHelper starts from a known
                    // state on a recycled holder before applying the medication's status.
                    holder.mRestErrorStatusMessage.setVisibility(View.GONE);
                    holder.mStatusBackground.setVisibility(View.GONE);
                    StatusUIHelper.updateStatus(holder.mRestErrorStatusMessage, holder.mStatusBackground, medication);

                    break;
                }
                case Item.TYPE_HEADER: {

                    HeaderItem item = (HeaderItem)mItems.get(position);
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    holder.mHeaderText.setText(item.mTitle);
                    holder.mHeaderText.setTextColor(item.mTitleColor);
                    holder.mTransferToPharmacy.setText(item.mLinkText);
                    // The link Uri is stored on the link view so the shared click listener can
                    // read where the link points.
                    holder.mTransferToPharmacy.setTag(R.id.list_item_value, item.mLinkUri);
                    holder.mTransferToPharmacy.setVisibility(!TextUtils.isEmpty(item.mLinkText) ? View.VISIBLE : View.GONE);
                    break;
                }
                case Item.TYPE_INACTIVE_HEADER: {

                    InactiveHeaderItem item = (InactiveHeaderItem)mItems.get(position);
                    InactiveHeaderViewHolder holder = (InactiveHeaderViewHolder) viewHolder;
                    // The adapter position is stored on the caret view for onClicked; expanding or
                    // collapsing only inserts or removes rows after the header, so this stored
                    // position stays valid.
                    holder.mShowHideCarretTextView.setTag(R.id.list_item_value, position);
                    holder.mShowHideCarretTextView.setExpanded(item.mExpanded);
                    break;
                }
            }
        }
    }


    /**
     * Uses the header position stored in the tag. Expanding inserts the header's held rows right
     * after it; collapsing removes that many rows right after it. For example, a header at 5
     * holding 3 rows inserts rows 6 to 8, and a collapse then clears the sublist from 6 to 9. A
     * collapse assumes those rows are currently present.
     */
    @Override
    public void onClicked(View view, boolean expanded) {

        final int pos = (Integer)view.getTag(R.id.list_item_value);
        InactiveHeaderItem item = (InactiveHeaderItem)mItems.get(pos);
        int index = pos+1;

        // The flag is updated before the list changes so a later rebind of the header shows the
        // caret state that matches the rows.
        item.mExpanded = expanded;

        if (expanded) {
            mItems.addAll(index, item.mItems);
            notifyItemRangeInserted(index, item.mItems.size());
            // Scrolls to the first revealed row so the newly inserted rows come into view.
            mLayoutManager.scrollToPosition(index);
        } else {
            int count = item.mItems.size();
            mItems.subList(index, index + count).clear();
            notifyItemRangeRemoved(index, count);
        }

        // Analytics are recorded only when the group opens, not when it closes.
        if (expanded) {
            trackIndexViewedInactive();
        }
    }

    // --- ViewHolder Methods ---------------------------------------------------------------------

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        // Stays null if the type matches none of the cases.
        RecyclerView.ViewHolder viewHolder = null;

        switch (type) {

            case Item.TYPE_ACTIVE_MEDICATION: {
                View convertView = mInflater.inflate(R.layout.list_item_medication, parent, false);
                // Each medication holder gets its own reminders adapter, since binding replaces
                // that adapter's text list and icon flag per row.
                MedicationViewHolder holder = new MedicationViewHolder(convertView, new MedicationListRemindersAdapter(mInflater), mAsNeededText, mActiveRemindersViewPool);
                holder.itemView.setOnClickListener(mOnClickListener);
                // Hidden once at creation; binding still sets it again from the medication's
                // inactivation reason.
                holder.mInactivationReason.setVisibility(View.GONE);
                viewHolder = holder;
                break;
            }
            case Item.TYPE_INACTIVE_MEDICATION: {
                View convertView = mInflater.inflate(R.layout.list_item_medication, parent, false);
                MedicationViewHolder holder = new MedicationViewHolder(convertView, new MedicationListRemindersAdapter(mInflater), mAsNeededText, mInactiveRemindersViewPool);
                holder.itemView.setOnClickListener(mOnClickListener);
                // Inactive styling is applied once at creation; because active and inactive
                // medications are separate view types, an inactive holder is never bound to an
                // active medication.
                holder.mNameView.setTextColor(mInactiveTextColor);
                holder.mNameView.setPadding(0, mPadding, 0, mPadding);
                holder.mRemindersContainer.setVisibility(View.GONE);
                viewHolder = holder;
                break;
            }
            case Item.TYPE_HEADER: {
                View convertView = mInflater.inflate(R.layout.list_item_medication_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(convertView);
                // The link shares the row click listener; onBindViewHolder puts the link Uri in
                // this view's tag.
                holder.mTransferToPharmacy.setOnClickListener(mOnClickListener);
                viewHolder = holder;
                break;
            }
            case Item.TYPE_INACTIVE_HEADER: {
                View convertView = mInflater.inflate(R.layout.list_item_medication_inactive_header, parent, false);
                // Passes the adapter itself as the caret listener so that clicks reach onClicked.
                viewHolder = new InactiveHeaderViewHolder(convertView, this);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public boolean shouldDrawDivider(int position) {
        // Negative positions draw no divider, the same guard as the other decoration callbacks.
        if (position < 0) {
            return false;
        }
        Item item = mItems.get(position);
        return item.mDrawDivider;
    }


    // --- Collection Methods ---------------------------------------------------------------------
    @Override
    public void updateCollection(List<Item> content) {

        // A non-null list is stored as it is, not copied, so later expand and collapse edits
        // change that same list; null empties the current list instead.
        if (content != null) {
           mItems = content;
        } else {
            mItems.clear();
        }
        notifyDataSetChanged();
    }


    // --- Content Processor ----------------------------------------------------------------------
    static public class MedicationsPostProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>> {

        /**
         * Held weakly so the processor does not keep the context alive; if it has been collected,
         * postQueryProcessor returns an empty list.
         */
        public WeakReference<Context> mContextRef;
        final public long mPersonId;
        final public String mEvviNexPharmacyMedsLabel;
        final public String mOtherMedsLabel;
        final public int mPadding;
        final public int mBackgroundColor;
        final public int mColorGrey;
        final public int mColorPurple;
        final public ExpandedReminder.ReminderProvider<Medication> mReminderProvider;

        /**
         * Cleared at the start of each postQueryProcessor call, so they hold only the groups from
         * the latest run.
         */
        final public List<MedicationItem> mActiveOtherMeds = new ArrayList<>();
        final public List<MedicationItem> mActivePharmacyMeds = new ArrayList<>();
        final public List<MedicationItem> mInactiveMeds = new ArrayList<>();

        /**
         * Starts true and is recomputed from MedicationUtils at the end of each run that gets past
         * the context check.
         */
        public boolean mMedScannerActive;


        public MedicationsPostProcessor(Context context, long  personId, ExpandedReminder.ReminderProvider<Medication> reminderProvider) {
            mContextRef = new WeakReference<>(context);

            mPersonId = personId;
            mReminderProvider = reminderProvider;
            mEvviNexPharmacyMedsLabel = context.getString(R.string.list_item_medication_header_pharmacy_medications);
            mOtherMedsLabel = context.getString(R.string.list_item_medication_header_filling_elsewhere);

            mPadding = context.getResources().getDimensionPixelSize(R.dimen.default_margin_small);
            mBackgroundColor = ContextCompat.getColor(context, R.color.background);

            mColorGrey = ContextCompat.getColor(context, R.color.grey_500);
            mColorPurple = ContextCompat.getColor(context, R.color.purple_dark_500);

            mMedScannerActive = true;
        }


        @Override
        public Object postQueryProcessor(LoaderResult result) {

            // Builds a fresh Item list on every call, so the adapter receives a new list each time
            // and keeps no rows from earlier runs.
            final Content content = Content.get();

            List<Item> items = new ArrayList<>();
            mActiveOtherMeds.clear();
            mActivePharmacyMeds.clear();
            mInactiveMeds.clear();

            Context context = mContextRef.get();

            // This early return also skips refreshing mMedScannerActive.
            if (context == null) {
                return items;
            }

            try {

                // Reads the first Settings row for this person, used only to get the person's time
                // zone.
                SettingsDao dao = content.getBaseDao(Settings.class);
                QueryBuilder queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("person_local_id", mPersonId);
                PreparedQuery preparedQuery = queryBuilder.prepare();

                Settings settings = dao.queryForFirst(preparedQuery);

                String timeZone = null;

                Date now = new Date();

                // The zone's short display name depends on whether daylight time is in effect
                // right now; for example, America/New_York gives "EDT" in July and "EST" in
                // January with an English default locale. Without settings or a zone, null is
                // passed to each ExpandedReminder.
                if (settings != null && !TextUtils.isEmpty(settings.getTimeZone())) {
                    TimeZone tz = TimeZone.getTimeZone(settings.getTimeZone());
                    boolean inDaylightTime = tz.inDaylightTime(now);
                    timeZone = tz.getDisplayName(inDaylightTime, TimeZone.SHORT);
                }

                // With no raw result the grouping is skipped, the three groups stay empty, and an
                // empty list is returned.
                if (result.mRaw != null) {

                    List<Medication> medications = (List<Medication>)result.mRaw;

                    /*
                     * Medications pending a scan confirmation are placed at the front of the list.
                     */
                    Collections.sort(medications, (lhs, rhs) -> Boolean.compare(rhs.pendingScanConfirmation(), lhs.pendingScanConfirmation()));

                    // Collections.sort is stable, so within the pending and non-pending groups the
                    // order the loader delivered is kept.
                    for (Medication medication : medications) {


                        ExpandedReminder<Medication> expandedMedication = new ExpandedReminder<Medication>(context, timeZone, medication, mReminderProvider);
                        // Every medication row gets a divider inset on the left by the small
                        // margin; the first row of each group has its divider turned off later.
                        MedicationItem medicationItem = MedicationItem.builder()
                                .expandedReminder(expandedMedication)
                                .divider(true)
                                .dividerPadding(new Rect(mPadding, 0, 0, 0))
                                .build();

                        // Active medications locked by a pharmacy form their own group; other
                        // active ones and all inactive ones go to the other two lists.
                        if (medication.isActive()) {
                            if (medication.mLockedByPharmacy) {
                                mActivePharmacyMeds.add(medicationItem);
                            } else {
                                mActiveOtherMeds.add(medicationItem);
                            }
                        } else {
                            mInactiveMeds.add(medicationItem);
                        }
                    }
                }

                /*
                 * Active medications: the pharmacy ones under their own header, then the
                 * others, with a second header when both groups are present.
                 */

                if (!mActivePharmacyMeds.isEmpty()) {
                    // The first row under each header has its divider turned off so that no
                    // divider sits directly below the header.
                    items.add(HeaderItem.builder().title(mEvviNexPharmacyMedsLabel).titleColor(mColorPurple).build());
                    mActivePharmacyMeds.get(0).setDrawDivider(false);
                    items.addAll(mActivePharmacyMeds);
                }

                // The second header appears only when both active groups exist. For example, 2
                // pharmacy and 3 other medications give header, 2 rows, header, 3 rows, which is 7
                // items; with only the 3 others there are just 3 rows and no header.
                if (!mActiveOtherMeds.isEmpty() && !mActivePharmacyMeds.isEmpty()) {
                    items.add(HeaderItem.builder().title(mOtherMedsLabel).titleColor(mColorGrey).divider(true).build());

                }

                if (!mActiveOtherMeds.isEmpty()) {
                    mActiveOtherMeds.get(0).setDrawDivider(false);
                    items.addAll(mActiveOtherMeds);
                }

                /*
                 * Inactive medications sit behind a disclosure header that holds them, so the
                 * adapter's onClicked handler can expand or collapse the group. They are listed
                 * directly only when there is no active medication.
                 */

                if (!mInactiveMeds.isEmpty()) {
                    // The header gets a copy of the group, because mInactiveMeds is cleared at the
                    // start of the next run while the header must keep its rows for onClicked. The
                    // group starts expanded only when there are no active medications; for
                    // example, 0 active and 4 inactive give the header plus 4 rows.
                    mInactiveMeds.get(0).setDrawDivider(false);
                    boolean expanded = (mActiveOtherMeds.isEmpty() && mActivePharmacyMeds.isEmpty());
                    items.add(InactiveHeaderItem.builder()
                                .items(new ArrayList<>(mInactiveMeds))
                                .expanded(expanded)
                                .spacePadding(new Rect(0, mPadding, 0, 0))
                                .spaceColor(mBackgroundColor)
                                .build());

                    if (expanded) {
                        items.addAll(mInactiveMeds);
                    }
                }

            } catch (Exception ex) {
                // Any failure is reported and the items built so far are returned, so the list can
                // be partial.
                CareDroidBugReport.report("Failed to build the expanded medication list", ex);
            }

            // Refreshed even after a failure above, since the catch does not return.
            mMedScannerActive = MedicationUtils.isMedicationScannerActivated(content, mPersonId);

            return items;
        }
    }
}
