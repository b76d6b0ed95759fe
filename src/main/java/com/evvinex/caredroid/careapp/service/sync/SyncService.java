package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

/**
 * Android service that exposes one process-wide SyncAdapter to the sync framework; the static
 * helpers look up the first account of the app's account type and request, cancel or query syncs
 * for it.
 */
public class SyncService extends Service {

	public final static String TAG = SyncService.class.getSimpleName();

	/**
	 * Key for the bundle data when getting a sync parameters.
	 */
	public static final String KEY_SYNC_PARAMETERS = Authorities.createKeyConst(TAG, "syncParameters");

	/**
	 * Shared by every instance of the service; only created under sLock in onCreate, so it is null
	 * until the service has been created once.
	 */
	public static SyncAdapter sSyncAdapter = null;
	public static final Object sLock = new Object();

	@Override
	public void onCreate() {
		// The lock keeps two concurrent onCreate calls from building two adapters.
		synchronized (sLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Relies on onCreate having run first, which the service lifecycle ensures before onBind.
		return sSyncAdapter.getSyncAdapterBinder();
	}

	/**
	 * Returns true only when a sync was running for the first matching account and a cancel was
	 * issued; with no account or no active sync nothing is done.
	 */
	public static boolean cancelSync(Context applicationContext) {
		AccountManager m = AccountManager.get(applicationContext);
		String type = applicationContext.getString(R.string.cz_authority_account);
		String cid = applicationContext.getString(R.string.cz_authority_content);

		Account[] accounts = m.getAccountsByType(type);
		Account account = null;
		if (accounts != null && accounts.length > 0) {
			account = accounts[0];
			if (ContentResolver.isSyncActive(account, cid))
			{
				ContentResolver.cancelSync(account, cid);
				return true;
			}
		}
		return false;
	}

	/**
	 * Enforce the given state on the sync adapter, if it exists.
	 * 
	 * @param state The state to enforce.
	 */
	public static void enforceState(SyncAdapter.EnforceState state) {
		// A no-op when the service has never been created.
		if (sSyncAdapter != null) {
			sSyncAdapter.enforceState(state);
		}
	}

	/**
	 * Check if the system is actually syncing the content.
	 * 
	 * @param applicationContext The context to use.
	 * @return true if a synchronization is coming, false else.
	 */
	public static boolean isSyncActive(Context applicationContext) {
		AccountManager m = AccountManager.get(applicationContext);
		String type = applicationContext.getString(R.string.cz_authority_account);
		String cid = applicationContext.getString(R.string.cz_authority_content);

		Account[] accounts = m.getAccountsByType(type);
		Account account = null;

		if (accounts != null && accounts.length > 0) {
			account = accounts[0];
			return ContentResolver.isSyncActive(account, cid);
		}
		return false;
	}

	/**
	 * Check if the system adapter is syncing the content.
	 *
	 * @return true if a sync is running, false else.
	 */
	public static boolean isSyncing() {
		// Reports the in-process adapter state, unlike isSyncActive, which asks the framework.
		if (sSyncAdapter != null) {
			return sSyncAdapter.isSyncing();
		}
		return false;
	}

	/**
	 * Ask a manual sync to the synchronization method using the
	 * specified custom sync parameters.
	 * <p>
	 * This will create a sync request to the synchronization adapter,
	 * or queue the parameters if the adapter is already syncing.
	 * <p>
	 * The parameters can be set to null.
	 * 
	 * @param applicationContext The context to use.
	 * @param syncParameters The sync parameters to set to the request.
	 */
	public static void manualSync(Context applicationContext, SyncParameters syncParameters) {
		AccountManager m = AccountManager.get(applicationContext);
		String type = applicationContext.getString(R.string.cz_authority_account);
		String cid = applicationContext.getString(R.string.cz_authority_content);

		Account[] accounts = m.getAccountsByType(type);
		Account account; // Do not instantiate yet, because accounts[0] throws exception on empty array.
		// Unlike cancelSync and isSyncActive, this does not check for a null array. With no
		// account the request is dropped silently.
		if (accounts.length > 0) {
			account = accounts[0];
			Bundle settingsBundle = new Bundle();
			// Manual and expedited extras ask the framework to run the sync right away instead of
			// waiting for its own scheduling.
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			if (syncParameters != null)
				settingsBundle.putString(KEY_SYNC_PARAMETERS, syncParameters.serialize());

			if (Log.isLoggable("CZDebug", Log.DEBUG))
				Log.d("CZDebug", "Sync request asked by user");

			// If a sync is currently running, queue these parameters for it.
			// Else, request a new sync with the parameters.
			if (sSyncAdapter != null && isSyncing())
			{
				// The running adapter takes the raw parameters; the bundle built above is only
				// used for a new request.
				sSyncAdapter.queueForSync(syncParameters);
			}
			else
			{
				ContentResolver.requestSync(account, cid, settingsBundle);
			}
		}
	}

	/*
	 * ================================================================================
	 * Specific sync methods
	 * ================================================================================
	 */

	public static void syncFull(Context applicationContext) {
		SyncParameters sp = new SyncParameters(SyncParameters.Strategy.FULL_BY_USER);
		manualSync(applicationContext, sp);
	}

	public static  void syncFullForContentWithArguments(Context applicationContext,
			SyncParameters.Argument arg, Integer... contentTypes) {
		SyncParameters sp = new SyncParameters(SyncParameters.Strategy.FULL_FOR_CONTENT);
		sp.setContentTypes(contentTypes);
		sp.setArguments(arg);
		manualSync(applicationContext, sp);
	}

	public static void syncFullForContent(Context applicationContext, Integer... contentTypes) {
		SyncParameters sp = new SyncParameters(SyncParameters.Strategy.FULL_FOR_CONTENT);
		sp.setContentTypes(contentTypes);
		// The cast picks the single-argument setArguments overload, so the null is not read as an
		// empty varargs array.
		sp.setArguments((SyncParameters.Argument) null);
		manualSync(applicationContext, sp);
	}



	/**
	 * Do a full synchronization for the specified person.
	 * 
	 * @param applicationContext The context to use.
	 * @param personId The local identifier of the person.
	 */
	public static void syncFullForPerson(Context applicationContext, long personId) {
		// A person id of 0 is treated as "no person" and no sync is requested.
		if (personId != 0) {
			SyncParameters sp = new SyncParameters(SyncParameters.Strategy.FULL_FOR_PERSON);
			sp.setPersonId(personId);

			manualSync(applicationContext, sp);
		}
	}

	/**
	 * Do a full synchronization for the specified person, or for everyone
	 * when no person is given, but only if needed, ie, if the last full
	 * sync is too recent then no.
	 * 
	 * @param applicationContext The context to use.
	 * @param personId The local identifier of the person, or -1 for everyone.
	 * @return True if synchronization should occur or not.
	 */
	public static boolean syncFullForPersonOrEveryoneIfNeeded(Context applicationContext, long personId) throws Exception {
		// The strategy is chosen below, FULL_FOR_PERSON_IF_NEEDED for one person and FULL_BY_USER
		// for everyone.
		SyncParameters sp = new SyncParameters();
		boolean syncHasBeenDone = false;

		// -1 means everyone; any other value, 0 included, is used as a person id.
		if (personId != -1) {
			syncHasBeenDone = !SyncHelper.needFullSyncForPerson(
					applicationContext,
					SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED,
					personId);
			sp.setStrategy(SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED);
			sp.setPersonId(personId);
		} else {
			SyncMarkers sm = SyncHelper.getSyncMarkers(applicationContext);
			if (sm != null) {
				syncHasBeenDone = true;
				long endTime = System.currentTimeMillis();
				long divider = sm.getLastFullSync();
				// A full sync is needed when none was done or the last one is at least an hour old.
				if (divider <= 0 || (endTime - divider) / 1000 >= 3600) {
					syncHasBeenDone = false;
				}
			} else {
				syncHasBeenDone = false;
			}
			if (syncHasBeenDone) {
				Log.isLoggable("CZSync", Log.DEBUG);
			} else {
				Log.isLoggable("CZSync", Log.DEBUG);
			}
			if (Log.isLoggable("CZSync", Log.VERBOSE))
				Log.d("CZSync", "Synchronization markers: " + sm);
			sp.setStrategy(SyncParameters.Strategy.FULL_BY_USER);
		}

		if (!syncHasBeenDone) {
			manualSync(applicationContext, sp);
		}

		// True when a sync was requested, meaning the last full sync was missing or stale.
		return !syncHasBeenDone;
	}

	/**
	 * Do a partial but full synchronization for a person's module.
	 * 
	 * @param applicationContext The context to use.
	 * @param personId The local identifier of the person.
	 */
	public static void syncPartialForPerson(Context applicationContext, long personId, Integer... modulesToSync) {
		// A person id of 0 is treated as "no person" and no sync is requested.
		if (personId != 0) {
			SyncParameters sp = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
			sp.setPersonId(personId);
			sp.setContentTypes(modulesToSync);

			manualSync(applicationContext, sp);
		}
	}

	/**
	 * Do a partial but full synchronization for a person's module, for specified arguments.
	 * 
	 * @param applicationContext The context to use.
	 * @param personId The local identifier of the person.
	 */
	public static void syncPartialForPersonWithArguments(Context applicationContext, long personId, int type,
			SyncParameters.Argument arg) {
		if (personId != 0) {
			SyncParameters sp = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
			sp.setPersonId(personId);
			sp.setContentTypes(type);
			sp.setArguments(arg);

			manualSync(applicationContext, sp);
		}
	}

}
