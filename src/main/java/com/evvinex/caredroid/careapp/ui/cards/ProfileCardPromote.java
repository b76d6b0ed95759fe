/*
 * Shows a profile-completion prompt card for one person. Two loaders fetch the person's contact
 * and dossier, and both results go through this fragment's LoaderCallbacks. Once both objects are
 * present, they are marked into a ProfileCompletion and updateView decides what to show. The card
 * attaches itself with the percentage when completion is below 80% and detaches otherwise. Loaders
 * start in onActivityCreated and are destroyed in onDestroyView, so each new view reloads both.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.common.RoundTextDrawable;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class ProfileCardPromote extends EmptyStateCardFragment implements LoaderCallbacks<LoaderResult> {
	public final static String TAG = ProfileCardPromote.class.getCanonicalName();

	// ////////////////////////////////////////////////////////////////////////
	//
	// Static logic
	//
	// ////////////////////////////////////////////////////////////////////////

	private final static int CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "card.profile.contact.loader");
	/**
	 * Both ids are derived from TAG plus a distinct key, so onCreateLoader and onLoadFinished can
	 * tell the two requests apart.
	 */
	private final static int DOSSIER_LOADER_ID = Authorities.createLoaderId(TAG, "card.profile.dossier.loader");

	/**
	 * The person Uri goes through setupInstance, and getUri later supplies the person id for both
	 * loaders and the edit action.
	 */
	public static ProfileCardPromote newInstance(Uri uri) {
		ProfileCardPromote fragment = setupInstance(new ProfileCardPromote(), uri);
		return fragment;
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Data logic
	//
	// ////////////////////////////////////////////////////////////////////////

	private Contact mContact = null;
	private Dossier mDossier = null;
	/**
	 * The completion tracker is cleared in onCreate and only receives the two objects after both
	 * loads have succeeded.
	 */
	private ProfileCompletion mProfileCompletion = new ProfileCompletion();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the completion
		mProfileCompletion.reset();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Init the loader
		getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
		// Both loaders report to this fragment, so results arrive in any order and are matched by
		// id in onLoadFinished.
		getLoaderManager().initLoader(DOSSIER_LOADER_ID, null, this);
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// View logic
	//
	// ////////////////////////////////////////////////////////////////////////

	ImageView mImageView;
	SpannableTextView mTextCompletion;
	ImageView mImageCompletion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The Unbinder is kept so onDestroyView can release the bound views.
		mUnbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Release view
		mUnbinder.unbind();

		// Reset loader
		getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
		// The loaders are destroyed here rather than kept, so the next onActivityCreated starts
		// fresh loads through onCreateLoader.
		getLoaderManager().destroyLoader(DOSSIER_LOADER_ID);
	}

	@Override
	protected int getPlaceHolderResId() {
		// Zero means this card supplies no placeholder resource.
		return 0;
	}

	@Override
	public int getCardLayout() {
		return R.layout.profile_card_promote;
	}

	/**
	 * Called when the edit button is pressed; it sends the host an edit action on the "profile"
	 * section of this person.
	 */
	public void editProfileButtonClicked() {
		// Launch the edit module
		mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("profile").build());
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Loader logic
	//
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public Loader onCreateLoader(int loaderId, Bundle bundle) {
		// Debug
		new StringBuilder("onCreateLoader(): loaderId=").append(loaderId);

		// Initialize
		Loader loader = null;

		// Determine which loader to use
		final long personId = ModuleUri.getPersonId(getUri());
		// Any id other than the two declared ones yields a null loader.
		if (loaderId == CONTACT_LOADER_ID) {
			loader = ProfileAdapter.createPersonContactLoader(getActivity(), personId);
		} else if (loaderId == DOSSIER_LOADER_ID) {
			loader = ProfileAdapter.createPersonDossierLoader(getActivity(), personId);
		}

		// Return the loader
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
		// Debug
		new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());

		// Retrieve the data
		if (loader.getId() == CONTACT_LOADER_ID) {
			// The raw result is expected to be a Cursor for both loaders.
			final Cursor cursor = (Cursor) loaderResult.mRaw;
			// Only the first row is read; a null or empty cursor leaves the field as it was.
			if ((cursor != null) && cursor.moveToFirst()) {
				mContact = ProfileAdapter.ProfileQuery.restore(cursor);
			}
		} else if (loader.getId() == DOSSIER_LOADER_ID) {
			final Cursor cursor = (Cursor) loaderResult.mRaw;
			if ((cursor != null) && cursor.moveToFirst()) {
				mDossier = ProfileAdapter.DossierQuery.restore(cursor);
			}
		}

		// When both contact and dossier are loaded then update the view
		if ((mContact != null) && (mDossier != null)) {
			// Both objects are marked on every finished load once both exist, so a reload of
			// either one recomputes the view.
			mProfileCompletion.mark(mContact);
			mProfileCompletion.mark(mDossier);
			updateView();
		}
	}

	/**
	 * Does nothing unless the card is attached and a tracker exists. Below 80% the card is
	 * attached and its text and badge are filled; at 80% or above the card is detached.
	 */
	private void updateView() {
		// Sanity check
		if (isAttached() && (mProfileCompletion != null)) {
			// Show the card only if completion are less than 80%
			if (mProfileCompletion.getPercentage() < 0.8F) {
				// Ensure the card is visible
				attachSelf();

				// Update the text
				if ((getView() != null) && isAdded()) {
					// Compile the string
					final int color = CareDroidTheme.getInstance().getPrimaryColor();
					// The fraction is scaled and truncated, not rounded, e.g. 0.456 becomes 45.6,
					// then 45, then "45%".
					final String percent = String.valueOf((int) (mProfileCompletion.getPercentage() * 100F)) + '%';
					// The current percent and the fixed target "100%" are formatted into the
					// promotion string.
					final String linkString = getString(R.string.profile_card_promote_text_3, percent, "100%");

					mTextCompletion.setText(linkString);
					// Only the percent substring is tinted with the theme's primary color.
					mTextCompletion.colorify(color, true, percent);

					// Define the drawable
					final RoundTextDrawable drawable = new RoundTextDrawable(getActivity(), color);
					drawable.setText(percent);
					// The round badge draws the same percent text in the primary color.
					mImageCompletion.setBackgroundDrawable(drawable);
				}
			} else {
				// Detach the card
				detachSelf();
			}
		}
	}

	/**
	 * No cached data holds the loader's cursor, so nothing needs clearing.
	 */
	@Override
	public void onLoaderReset(Loader<LoaderResult> loader) {
		// Do nothing
	}

}
