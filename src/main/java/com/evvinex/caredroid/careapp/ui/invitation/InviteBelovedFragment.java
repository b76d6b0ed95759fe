/*
 * Shows the helpers who can be turned into a beloved and passes the user's choices to a host
 * through the Callback interface. onCreate builds the helper query for the session person.
 * onActivityCreated attaches the adapter and starts the helpers loader. onLoadFinished fills the
 * adapter with the post-processed contacts and shows the someone-from-EvviNex section only when
 * that list has entries. onSegmentUserLoaded stores the person's own contact, which the self-care
 * button later passes to onCreateBelovedAsked. Until setCallback is given a non-null host, every
 * action goes to Callback.FALLBACK, which only logs a warning.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

public class InviteBelovedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

	//region Constants
	public static final String TAG = InviteBelovedFragment.class.getSimpleName();

	/**
	 * Identifies the helpers loader. onCreateLoader and onLoadFinished compare against it, so any
	 * other id gets no loader and its results are ignored.
	 */
	public static final int HELPERS_LOADER_ID = Authorities.createLoaderId(TAG, "helpersLoader");
	//endregion

	//region Callback interface
	public interface Callback {

		/**
		 * Creates a new beloved from the selected contact.
		 *
		 * @param helperContact The helper contact selected.
		 */
		void onCreateBelovedAsked(Contact helperContact);

		/**
		 * Callback when user wants to invite a new helper through the contact manager.
		 */
		void onInviteBelovedContactAsked(String fallbackErrorDialogTag);

		/**
		 * Callback when user wants to invite someone with an arbitrary input name.
		 */
		void onInviteSomeoneBelovedAsked();

		/**
		 * Default host whose methods only log at warn level, so clicks before setCallback, or
		 * after setCallback(null), do nothing visible.
		 */
		Callback FALLBACK = new Callback() {
			@Override
			public void onCreateBelovedAsked(Contact helperContact) {
				Log.w(TAG, "Fallback: onCreateBelovedAsked()");
			}

			@Override
			public void onInviteBelovedContactAsked(String fallbackErrorDialogTag) {
				Log.w(TAG, "Fallback: onInviteBelovedContactAsked()");

			}

			@Override
			public void onInviteSomeoneBelovedAsked() {
				Log.w(TAG, "Fallback: onInviteSomeoneBelovedAsked()");
			}
		};
	}
	//endregion

	//region Bound views
	@BindView(R.id.invite_beloved_helper_listview)
	public ListView mHelpersList;

	@BindView(R.id.invite_beloved_someone_from_evvinex_root)
	public View mInviteSomeoneFromEvviNexRoot;

	@BindView(R.id.invite_beloved_self_care_button)
	public View mSelfCareButtonRoot;
	//endregion

	//region Members
	public Callback mCallback = Callback.FALLBACK;
	/**
	 * Created once in onActivityCreated and kept across recreation because the instance is
	 * retained; onLoadFinished replaces its contents.
	 */
	public InviteBelovedHelperAdapter mAdapter;
	//endregion

	public PreparedQuery<Helper> mHelperQuery;
	/**
	 * Set from the loaded person in onSegmentUserLoaded and passed unchanged by the self-care
	 * button.
	 */
	public Contact mContact;

	//region Override BaseFragment methods
	@Override
	public int getLayoutId() {
		return R.layout.fragment_beloved_invite;
	}

	@Override
	public boolean loadModuleUriComponents() {
		return true;
	}
	//endregion

	public static InviteBelovedFragment newInstance() {
		return setupInstance(new InviteBelovedFragment(), ModuleUri.newBuilder().build());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With setRetainInstance(true) this fragment object survives a configuration change, so
		// the existing adapter and its rows are reused. Only the newly created ListView needs it
		// attached again.
		if (mAdapter == null) {
			mAdapter = new InviteBelovedHelperAdapter(getContext());
		}

		mHelpersList.setAdapter(mAdapter);

		// initLoader reuses a running loader with this id, so a recreated view receives the result
		// already loaded instead of starting a new query.
		getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps mAdapter, mContact and mHelperQuery alive across configuration changes. onCreate
		// runs once per instance, so the query is built once, for the session person id at that
		// moment.
		setRetainInstance(true);

		mHelperQuery = InviteBelovedHelperAdapter.prepareHelperQuery(SessionController.getInstance().getPersonId());
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		if (i == HELPERS_LOADER_ID) {
			// The post processor turns the raw Helper rows into the sorted List<Contact> that
			// onLoadFinished casts mPostProcessResult to.
			return OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperQuery, new InviteBelovedHelperAdapter.InviteHelperPostProcessor());
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Hidden until the helpers are loaded.
		mInviteSomeoneFromEvviNexRoot.setVisibility(View.GONE);
		return rootView;
	}

	@OnClick
	public void onInviteContactButtonClickAsked() {
		mCallback.onInviteBelovedContactAsked(TAG);
	}

	@OnItemClick
	public void onInviteHelperListClickAsked(int position) {
		// A null item is ignored rather than forwarded to the host.
		final Contact selectedHelper = mAdapter.getItem(position);
		if (selectedHelper != null) {
			mCallback.onCreateBelovedAsked(selectedHelper);
		}
	}

	@OnClick
	public void onInviteInputButtonClickAsked() {
		mCallback.onInviteSomeoneBelovedAsked();
	}

	@OnClick
	public void onInviteSelfCareButtonClickAsked() {
		mCallback.onCreateBelovedAsked(mContact);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Do nothing.
	}

	@Override
	public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
		if (loader.getId() == HELPERS_LOADER_ID) {
			// Update the list.
			mAdapter.updateCollection((List<Contact>) loaderResult.mPostProcessResult);

			// Show the "add from evvinex" call to action section if the list is not empty.
			mInviteSomeoneFromEvviNexRoot.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Callback when the person is done loading.
	 */
	@Override
	public void onSegmentUserLoaded(Person person) {
		mContact = person.getContact();

		// Display the self care button if the person is not already a beloved.
		if (!person.isBeloved()) {
			// The button is only ever made visible here; nothing in this class hides it again for
			// a person who is a beloved.
			mSelfCareButtonRoot.setVisibility(View.VISIBLE);
		}
	}

	public void setCallback(Callback callback) {
		// A null callback restores the logging fallback, so mCallback is never null.
		mCallback = callback == null ? Callback.FALLBACK : callback;
	}
}
