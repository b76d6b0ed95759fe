/*
 * Lists contacts as selectable helper rows and turns a tap on a row into an item-click callback
 * that carries the row position. getView recycles a holder kept in the row's tags and fills in the
 * avatar, the names, the first non-empty phone and the first non-empty email. It also stores the
 * position in the clickable view's tag for onClick to read. Static members prepare an ORMLite
 * query for a person by local id who is beloved and not deleted, and provide a post-processor that
 * turns that person's load result into their helper list.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.content.HelperQueryUtil;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShareWithAdapter extends BaseArrayAdapter<Contact> implements View.OnClickListener {

    public static final String TAG = ShareWithAdapter.class.getSimpleName();
    /**
     * The loader id is derived from this class's tag and a fixed key, through the app's id helper.
     */
    public static final int HELPERS_LIST_LOADER_ID =
            Authorities.createLoaderId(TAG, "helpersListLoader");

    /**
     * May be null, in which case clicks are ignored.
     */
    public final AdapterView.OnItemClickListener mListener;

    public ShareWithAdapter(final Context context, final AdapterView.OnItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    /* Overrides */

    @Override
    public void onClick(View v) {
        // The tag is the row position set in getView; a view without an Integer tag would fail
        // this cast.
        final int position = (Integer) v.getTag();
        if (mListener != null) {
            // The AdapterView argument is null, so listeners must not rely on it.
            mListener.onItemClick(null, v, position, getItemId(position));
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // Create/recycle view holder.
        if (convertView != null) {
            // We have a recycled view and it *should* be the one we created.
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            // No view to recycle, create view & holder, attach & save holder to view.
            convertView = inflate(R.layout.list_item_helper);
            // ButterKnife fills the holder's fields from the freshly inflated row.
            holder = new ViewHolder(convertView);
            // Storing the holder under a dedicated key lets a recycled row hand it back instead of
            // repeating the view lookups.
            convertView.setTag(R.id.list_item_holder, holder);
        }

        // Get data for further display.
        final Contact contact = getItem(position);

        // Display whole selectable view & setup listener.
        holder.mSelectable.setTag(position);
        // One shared listener serves every row. The position tag set just before tells onClick
        // which row was tapped, and it is overwritten on each rebind, so recycled rows report
        // their current position.
        holder.mSelectable.setOnClickListener(this);

        // Display avatar.
        final String avatarUrl = contact.getAvatarMedium();
        final String personIdFallback = contact.getContactForPersonId();
        holder.mAvatarView.load(avatarUrl, personIdFallback);

        // Display names.
        final String bestName = contact.getBestName();
        final String fullName = contact.getFullName();
        ContactsAdapter.handleNames(holder.mFirstView, holder.mSecondView, null, bestName, fullName, null);

        // Display phone numbers.
        holder.mPhoneView.setText(null);
        // The text is cleared first so handleSection starts from an empty view, and only the first
        // non-empty number is shown. With cell empty, home "555" and work "777": the cell call
        // hides the parent, the home call sets "555" and shows it, and the work call is skipped.
        handleSection(holder.mPhoneView, contact.getPhoneNumberCell());
        handleSection(holder.mPhoneView, contact.getPhoneNumberHome());
        handleSection(holder.mPhoneView, contact.getPhoneNumberWork());

        // Display email addresses.
        holder.mEmailView.setText(null);
        // Emails follow the same rule: home wins over work, and the parent stays hidden when both
        // are empty.
        handleSection(holder.mEmailView, contact.getEmailAddressHome());
        handleSection(holder.mEmailView, contact.getEmailAddressWork());

        return convertView;
    }

    @Override
    public View getView(final Contact item, final View convertView, final ViewGroup parent) {
        // Rows depend on the position for their click tag, so this item-only overload refuses to
        // run.
        throw new IllegalStateException("Rely on getView that passes position as an argument");
    }

    /* Private */

    private void handleSection(final TextView tv, final String data) {
        // Visibility is toggled on the parent view, so anything laid out around the text hides
        // along with it.
        final View v = (View) tv.getParent();
        // A view that already holds text is left untouched, which is what makes the first
        // non-empty value win.
        if (TextUtils.isEmpty(tv.getText())) {
            if (!TextUtils.isEmpty(data)) {
                // TextView was empty, and data not, set data, make visible.
                tv.setText(data);
                v.setVisibility(View.VISIBLE);
            } else {
                // TextView was empty, and data too, set visibility to GONE;
                v.setVisibility(View.GONE);
            }
        }
    }

    /* Query */

    public static PreparedQuery<Person> prepareBelovedsQuery(final long localId) {
        try {
            // Matches the row with this local id only if it is flagged beloved and not deleted; no
            // match gives an empty result.
            return Content.get().getBaseDao(Person.class)
                    .queryBuilder()
                    .where()
                    .eq("_id", localId)
                    .and()
                    .eq("is_beloved", true)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            // SQLException is checked, so it is rethrown unchecked and callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /* Inner classes */

    public static class ViewHolder {

        @BindView(R.id.list_item_helper_avatar) public AvatarCircleView mAvatarView;

        @BindView(R.id.list_item_helper_primary_name) public TextView mFirstView;

        @BindView(R.id.list_item_helper_secondary_name) public TextView mSecondView;

        @BindView(R.id.list_item_helper_phone) public TextView mPhoneView;

        @BindView(R.id.list_item_helper_email) public TextView mEmailView;

        @BindView(R.id.list_item_helper_selectable) public View mSelectable;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    public static class BelovedStatusHelperPostProcessor implements LoaderResult.PostLoaderProcessor<List<Person>> {

        @Override
        public List<Helper> postQueryProcessor(final LoaderResult<List<Person>> loaderResult) {
            final List<Helper> emptyList = new ArrayList<Helper>();

            // The loader's post-processed result is cast to a single Person. When it is null, an
            // empty list is returned instead of querying helpers.
            final Person beloved = (Person) loaderResult.mPostProcessResult;
            return (beloved != null) ? HelperQueryUtil.getHelpersByPersonLocalId(beloved.getLocalId()) : emptyList;
        }

    }

}
