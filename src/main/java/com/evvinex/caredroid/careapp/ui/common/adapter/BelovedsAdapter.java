/*
 * Lists the beloved Person records, each row with a name and avatar, an indicator on the session's
 * own person, and a checkmark plus an animated avatar progress ring on the one row whose local id
 * equals the selected id. The static query decides which persons qualify, and the loaded list
 * comes in through the base class's updateCollection. setSelectedPersonId stores the selection and
 * redraws every row, and getView reads it back for each row. The lookup helpers search the held
 * list linearly, either by local id or by server id.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

public class BelovedsAdapter extends BaseArrayAdapter<Person> {

    /**
     * Local id of the selected person, starting at 0; a row is marked only when its getLocalId
     * equals this value.
     */
    public long mSelectedPersonId = 0;

    /**
     * Duration passed to the selected row's progress animation, computed once from the context.
     */
    public int mAnimationTime;

    public BelovedsAdapter(Context context) {
        super(context);

        mAnimationTime = ViewUtils.getLongAnimTimeCoeff(context, 2);
    }

    /**
     * Selects persons that have a server id, are flagged beloved, are not deleted and are not an
     * own guestbook; all four conditions are joined with and.
     */
    public static PreparedQuery<Person> prepareBelovedQuery() {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder()
                    .where()
                    .isNotNull("id")
                    .and().eq("is_beloved", true)
                    .and().eq("is_deleted", false)
                    .and().eq("own_guestbook", false)
                    .prepare();
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so callers can build the query
            // without a try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the session's person when present in the list, otherwise the first beloved in list
     * order; null if none match.
     */
    public Person getAccountOwner() {
        // First pass: the session's own person wins wherever it sits in the list.
        Person owner = ListProcessor.on(mCollection).firstMatch(new ListProcessor.ListFilter() {
            @Override
            public boolean keep(Object item) {
                Person person = (Person) item;
                return TextUtils.equals(SessionController.getInstance().getPersonId(), person.getId());
            }
        });
        if (owner != null) {
            return owner;
        }
        // Fallback when the session's person is absent: the first item whose isBeloved is true.
        return ListProcessor.on(mCollection).firstMatch(new ListProcessor.ListFilter() {
            @Override
            public boolean keep(Object item) {
                return ((Person) item).isBeloved();
            }
        });
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(Person beloved, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows carry their holder as a tag under list_item_holder, so the view lookups
        // run only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            convertView = inflate(R.layout.list_item_beloved);
            holder = new ViewHolder(convertView, mAnimationTime);
            convertView.setTag(R.id.list_item_holder, holder);
        }

        long itemId = beloved.getLocalId();

        holder.mName.setText(beloved.getContact().getBestFitName());
        holder.mAvatar.load(beloved.getContact().getAvatarMedium(), beloved.getContact().getPersonLocalId());

        // The own-profile indicator compares server ids, whereas the selection check below
        // compares local ids.
        boolean isYou = TextUtils.equals(SessionController.getInstance().getPersonId(), beloved.getId());
        ViewUtils.toggleVisibility(isYou, holder.mYourProfileIndicator);

        boolean isCurrentPersonSelected = itemId == getSelectedPersonId();
        ViewUtils.toggleVisibility(isCurrentPersonSelected, holder.mCheckMark);
        // Progress is reset to 0 on every bind so a recycled row does not keep its previous item's
        // ring; the selected row then animates from 0 to 1.0.
        holder.mAvatar.setProgress(0f);
        if (!isCurrentPersonSelected) {
            // Unselected rows restore the colour captured when the holder was built, since a
            // recycled view may still show the selected colour.
            holder.mName.setTextColor(holder.mStandardTitleColour);
            holder.mAvatar.setProgressVisible(false);
            holder.mAvatar.setThumbEnabled(false);
        } else {
            holder.mName.setTextColor(holder.mSelectedTitleColour);
            holder.mAvatar.setProgressVisible(true);
            holder.mAvatar.animate(null, 1.0f, holder.mAnimationTime, true);
        }

        return convertView;
    }

    /**
     * Linear search by local id; returns the first match, or null when nothing matches or the list
     * is empty.
     */
    public Person getBelovedById(long pBelovedId) {
        Person beloved = null;

        for (Person item : mCollection) {
            if (item.getLocalId() == pBelovedId) {
                beloved = item;
                break;
            }
        }

        return beloved;
    }

    /**
     * Same search by server id; a null argument matches an item whose id is also null, because
     * TextUtils.equals treats two nulls as equal.
     */
    public Person getBelovedById(String pBelovedId) {
        Person beloved = null;

        for (Person item : mCollection) {
            if (TextUtils.equals(item.getId(), pBelovedId)) {
                beloved = item;
                break;
            }
        }

        return beloved;
    }

    public long getSelectedPersonId() {
        return mSelectedPersonId;
    }

    /**
     * Redrawing all rows clears the checkmark from the old selection and shows it on the new one.
     */
    public void setSelectedPersonId(long mSelectedPersonId) {
        this.mSelectedPersonId = mSelectedPersonId;

        notifyDataSetChanged();
    }

    /**
     * Keeps a row's views together with its two title colours, so getView only has to set state.
     */
    public static class ViewHolder {
        @BindView(R.id.list_item_beloved_name)
        public TextView mName;

        @BindView(R.id.list_item_beloved_avatar)
        public AvatarProgressCircleView mAvatar;

        @BindView(R.id.list_item_beloved_your_profile_indicator)
        public TextView mYourProfileIndicator;

        @BindView(R.id.list_item_beloved_checkmark)
        public ImageView mCheckMark;

        public final int mStandardTitleColour;
        public final int mSelectedTitleColour;
        public final int mAnimationTime;

        public ViewHolder(View rootView,
                          int pAnimationTime) {
            ButterKnife.bind(this, rootView);

            // Read before any colour change, so it holds the layout's default text colour, which
            // is used to undo selection on recycled rows.
            mStandardTitleColour = mName.getCurrentTextColor();
            // The selected colour is the default theme's primary colour, the same for every
            // holder.
            mSelectedTitleColour = CareDroidTheme.getInstance().getDefaultTheme().mPrimaryColor;
            mAnimationTime = pAnimationTime;
        }
    }
}
