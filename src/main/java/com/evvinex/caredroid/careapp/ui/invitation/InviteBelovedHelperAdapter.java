/*
 * Supplies the helper contacts shown by InviteBelovedFragment. prepareHelperQuery builds the
 * Helper query that the fragment's loader runs, InviteHelperPostProcessor narrows and sorts its
 * rows into contacts, and getView renders each contact with its name and avatar. A row whose
 * contact belongs to the session person shows a fixed yourself label instead of the contact's best
 * name. SQLExceptions from either query are rethrown as unchecked RuntimeExceptions, so a failure
 * surfaces wherever the query runs.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteBelovedHelperAdapter extends BaseArrayAdapter<Contact> {

	public final String mYourselfName;

	public InviteBelovedHelperAdapter(Context context) {
		super(context);
		// Read once from resources when the adapter is built, and used for every row that matches
		// the session person.
		mYourselfName = context.getString(R.string.menu_main_invite_yourself_name);
	}

	public static PreparedQuery<Helper> prepareHelperQuery(String personId) {
		try {
			// Keeps helpers with a non-null id other than personId that are not flagged deleted.
			// The query is only prepared here; the loader runs it later.
			return Content.get().getBaseDao(Helper.class).queryBuilder()
					.where()
					.ne("id", personId)
					.and()
					.isNotNull("id")
					.and()
					.eq("is_deleted", false)
					.prepare();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View getView(Contact contact, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// A row's holder is stored under R.id.list_item_holder when the row is first inflated,
			// so a recycled view skips both inflation and view lookup.
			viewHolder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
		} else {
			convertView = inflate(R.layout.list_item_add_beloved_helper);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(R.id.list_item_holder, viewHolder);
		}
		final String contactName = contact.getBestName();
		// Current user ?
		final String helperName = TextUtils.equals(SessionController.getInstance().getPersonId(), contact.getContactForPersonId()) ? mYourselfName : contactName;
		viewHolder.mHelperName.setText(helperName);

		viewHolder.mAvatarCircleView.load(contact.getAvatarMedium(), contact.getPersonLocalId());
		return convertView;
	}

	/**
	 * Loader result post processor keeping the invitable helpers.
	 */
	public static class InviteHelperPostProcessor implements LoaderResult.PostLoaderProcessor<List<Helper>> {

		@Override
		public List<Contact> postQueryProcessor(LoaderResult<List<Helper>> loaderResult) {
			// Example: raw helpers with ids A, B, A give the set {A, B}. If the Person row for B
			// has is_beloved true, only A remains, and the result is the sorted contact list for
			// A. A null raw list gives an empty list.
			final List<Helper> rawHelpers = loaderResult.mRaw;
			final Set<String> allHelperContactSet = new HashSet<>();
			List<Contact> sortedContacts = new ArrayList<>();
			if (rawHelpers != null) {
				for (Helper helper : rawHelpers) {
					// The helper's id is used as a person id; the set removes duplicates.
					final String contactForPersonId = helper.getId();
					if (!allHelperContactSet.contains(contactForPersonId)) {
						allHelperContactSet.add(contactForPersonId);
					}
				}
				final List<Person> helpers = getInvitableHelperPersons(allHelperContactSet);
				// The set is reused to hold only the ids of persons that passed the not-beloved
				// filter, which also drops ids with no matching Person row.
				allHelperContactSet.clear();
				for (Person helper : helpers) {
					allHelperContactSet.add(helper.getId());
				}
				// Sort them.
				sortedContacts = PersonQueryUtil.getSortedContactsForBelovedIds(allHelperContactSet);
			}
			return sortedContacts;
		}

		/**
		 * Returns the Person rows whose id is in ids and that are not beloved; ids with no Person
		 * row produce nothing.
		 */
		public static List<Person> getInvitableHelperPersons(Iterable<String> ids) {
			try {
				return Content.get().getBaseDao(Person.class).queryBuilder()
						.where()
						.in("id", ids)
						.and()
						.eq("is_beloved", false)
						.query();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Holds one row's views; ButterKnife fills the annotated fields when the holder is constructed
	 * with the inflated row.
	 */
	public static class ViewHolder {

		@BindView(R.id.list_item_add_beloved_helper_avatar)
		public AvatarCircleView mAvatarCircleView;

		@BindView(R.id.list_item_add_beloved_helper_name)
		public TextView mHelperName;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
