/*
 * Shows one contact flagged synthetic and not deleted, and offers to keep, delete or edit it. A
 * query prepared in onCreate feeds a session list loader started in onActivityCreated. Loader
 * results are stored and rendered by refreshUi, which also runs from onViewCreated. Keep and
 * delete write through Content with this card's own ids. Otto handlers match those ids or a
 * finished contacts sync, then restart the loader, and after a write they request a sync.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class SyntheticContactCard extends CardFragment implements LoaderCallbacks<LoaderResult> {
	public final static String TAG = SyntheticContactCard.class.getCanonicalName();

	// ////////////////////////////////////////////////////////////////////////
	//
	// Static logic
	//
	// ////////////////////////////////////////////////////////////////////////

	private final static int SYNTHETIC_CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "contact.synthetic.loader");
	/**
	 * The store and updater ids tag this card's writes, so onContactsStored and onContactsUpdated
	 * react only to their own completion events.
	 */
	private final static int SYNTHETIC_CONTACT_STORE_ID = Authorities.createLoaderId(TAG, "contact.synthetic.store");
	private final static int SYNTHETIC_CONTACT_UPDATER_ID = Authorities.createLoaderId(TAG, "contact.synthetic.updater");

	/**
	 * The Uri stored through setupInstance supplies the person id used for edits and syncs.
	 */
	public static SyntheticContactCard newInstance(Uri uri) {
		return setupInstance(new SyntheticContactCard(), uri);
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Data logic
	//
	// ////////////////////////////////////////////////////////////////////////

	private LoaderResult mLoaderResult = null;
	/**
	 * Set by refreshUi to the first loaded contact; it stays null until a non-empty result
	 * arrives, and the keep and delete actions then do nothing.
	 */
	private Contact mContact = null;
	/**
	 * Built once per fragment and reused each time the loader is created or restarted.
	 */
	private PreparedQuery<Contact> mSyntheticContactQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize
		mSyntheticContactQuery = buildContactIsSyntheticQuery(Content.get(), getUri());
	}

	/**
	 * initLoader reuses an existing loader with this id and redelivers its last result, or else
	 * calls onCreateLoader.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Init the loader
		getLoaderManager().initLoader(SYNTHETIC_CONTACT_LOADER_ID, null, this);

		super.onActivityCreated(savedInstanceState);
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// View logic
	//
	// ////////////////////////////////////////////////////////////////////////

	TextView mName;
	TextView mAddress;
	TextView mPhone;
	ImageView mEditIcon;
	TextView mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The views must be bound before the edit icon is tinted below.
		mUnbinder = ButterKnife.bind(this, view);

		// Customize the color of the edit icon
		mEditIcon.setColorFilter(CareDroidTheme.getInstance().getPrimaryColor());

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A result may have arrived before the view existed, so the stored result is rendered now.
		super.onViewCreated(view, savedInstanceState);

		// Try to update the UI
		refreshUi();
	}

	/**
	 * The loader is destroyed before the views are unbound, and initLoader in onActivityCreated
	 * creates it again for the next view.
	 */
	@Override
	public void onDestroyView() {
		// Destroy loader
		getLoaderManager().destroyLoader(SYNTHETIC_CONTACT_LOADER_ID);

		// Release view
		mUnbinder.unbind();
		super.onDestroyView();
	}

	@Override
	public int getCardLayout() {
		return R.layout.synthetic_contact_card;
	}

	/**
	 * Clearing the synthetic flag means the stored contact no longer matches the query, so the
	 * restart triggered by its StoreContentEvent hides the card.
	 */
	public void keepContactButtonAsked() {
		// Sanity check
		if (mContact != null) {
			// Update the flag.
			mContact.setIsSynthetic(false);

			// Perform update
			Content.get().edit().store(SYNTHETIC_CONTACT_STORE_ID, Contact.class, mContact);
		}
	}

	/**
	 * Deletion only sets is_deleted on the row whose _id is the contact's local id, which excludes
	 * it from the query. A failure while building the statement is logged and nothing is sent.
	 */
	public void deleteContactButtonAsked() {
		// Sanity check
		if (mContact != null) {
			try {
				// Build update
				UpdateBuilder updateBuilder = Content.get().getSyncableDao(Contact.class).updateBuilder();
				updateBuilder.updateColumnValue("is_deleted", true).where().eq("_id", mContact.getLocalId());

				// Perform update
				Content.get().edit().update(SYNTHETIC_CONTACT_UPDATER_ID, Contact.class, updateBuilder.prepare());
			} catch (SQLException e) {
				CareDroidBugReport.logException(TAG, "Failed to update the contact to delete it.", e);
			}
		}
	}

	/**
	 * Opens the contacts edit module for this person on the displayed contact's local id, and
	 * expects refreshUi to have set mContact.
	 */
	public void editContactButtonAsked() {
		mCallback.onModuleActionAsked(ModuleUri
				.performActionEdit()
				.forPerson(getUri())
				.on("contacts")
				.withId(mContact.getLocalId())
				.build());
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Loader logic
	//
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public Loader<LoaderResult> onCreateLoader(int loaderId, Bundle bundle) {
		// Initialize the returned loader
		Loader<LoaderResult> loader = null;

		// Initialize the loader based on the type of loader
		if (SYNTHETIC_CONTACT_LOADER_ID == loaderId) {
			// Only the synthetic-contact id gets a loader; any other id returns null.
			loader = Content.get().getSyncableDao(Contact.class)
					.getSessionListLoader(getActivity(), mSyntheticContactQuery, true);
		}

		// Return the loader
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult loaderResult) {
		// Keep the data and refresh the ui
		if (SYNTHETIC_CONTACT_LOADER_ID == loader.getId()) {
			// The result is kept so refreshUi can render it now or later from onViewCreated.
			mLoaderResult = loaderResult;
			refreshUi();
		}
	}

	/**
	 * Needs both an attached card and a stored result. A non-empty list shows the first contact;
	 * an empty or null list detaches the card.
	 */
	private void refreshUi() {
		// Sanity check
		if (isAttached() && (mLoaderResult != null)) {
			// Retrieve the contactId
			final List<Contact> contacts = (List<Contact>) mLoaderResult.mRaw;
			if ((contacts != null) && (contacts.size() > 0)) {
				// Keep a reference to the first contact for futur actions
				mContact = contacts.get(0);

				// Retrieve the string attributes
				final String name = mContact.getBestName();
				final String address = mContact.getAddress();

				// The first non-empty number wins in the order work, home, cell, fax. For example,
				// with an empty work number and both home and cell set, the home number is shown.
				String phone = null;
				if (!TextUtils.isEmpty(mContact.getPhoneNumberWork())) {
					phone = mContact.getPhoneNumberWork();
				} else if (!TextUtils.isEmpty(mContact.getPhoneNumberHome())) {
					phone = mContact.getPhoneNumberHome();
				} else if (!TextUtils.isEmpty(mContact.getPhoneNumberCell())) {
					phone = mContact.getPhoneNumberCell();
				} else if (!TextUtils.isEmpty(mContact.getPhoneNumberFax())) {
					phone = mContact.getPhoneNumberFax();
				}

				// Update views
				if (!TextUtils.isEmpty(name)) {
					mName.setText(name);
					mName.setVisibility(View.VISIBLE);
				} else {
					mName.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(address)) {
					mAddress.setText(address);
					mAddress.setVisibility(View.VISIBLE);
				} else {
					mAddress.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(phone)) {
					mPhone.setText(phone);
					mPhone.setVisibility(View.VISIBLE);
				} else {
					mPhone.setVisibility(View.GONE);
				}

				// Update text view to incorporate the username
				mText.setText(getString(R.string.synthetic_contact_card_text, !TextUtils.isEmpty(name) ? name : ""));

				// Show the card
				attachSelf();
			} else {
				// Hide the card
				detachSelf();
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<LoaderResult> loader) {
		// Clearing the result makes refreshUi skip until new data arrives.
		mLoaderResult = null;
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Sync logic
	//
	// ////////////////////////////////////////////////////////////////////////

	@Subscribe
	public void onSyncContactsChanged(ContactsSyncEvent event) {
		// Reload once the contacts sync has stopped without error
		if ((event.mProgress == 100) && (CareDroidException.isSuccess(event.mResult))) {
			// Reloads only when the sync reports 100 progress and a successful result.
			restartLoader();
		}
	}

	@Subscribe
	public void onContactsUpdated(UpdateContentEvent event) {
		// Only updates tagged with this card's updater id and reported successful trigger a reload
		// and a sync for the person.
		if ((event.mLoaderId == SYNTHETIC_CONTACT_UPDATER_ID) && (CareDroidException.isSuccess(event.mResult))) {
			// Reload the content
			restartLoader();

			// Force a synchronization
			UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 3);
		}
	}

	@Subscribe
	public void onContactsStored(StoreContentEvent event) {
		// Same as the update handler, for stores tagged with this card's store id.
		if ((event.mLoaderId == SYNTHETIC_CONTACT_STORE_ID) && (CareDroidException.isSuccess(event.mResult))) {
			// Reload the content
			restartLoader();

			// Force a synchronization
			UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 3);
		}
	}

	/**
	 * Restarts only while a view exists and the current loader has not been reset; restartLoader
	 * discards the old loader and calls onCreateLoader again.
	 */
	@SuppressWarnings("unchecked")
	private void restartLoader() {
		// Restart the loaders
		if ((getView() != null) && !getLoaderManager().getLoader(SYNTHETIC_CONTACT_LOADER_ID).isReset()) {
			getLoaderManager().restartLoader(SYNTHETIC_CONTACT_LOADER_ID, null, this);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// SQL shortcut
	//
	// ////////////////////////////////////////////////////////////////////////

	private static PreparedQuery<Contact> buildContactIsSyntheticQuery(Content content, Uri uri) {
		try {
			ContactDao dao = (ContactDao) content.getSyncableDao(Contact.class);
			QueryBuilder<Contact, Long> queryBuilder = dao.queryBuilder();

			// Filters only on synthetic true and is_deleted false.
			queryBuilder.where().eq("synthetic", true)
					.and()
					.eq("is_deleted", false);

			return queryBuilder.prepare();
		} catch (Exception e) {
			// The checked exception is wrapped, so a failure to prepare the query fails onCreate
			// at once.
			throw new RuntimeException(e);
		}
	}
}
