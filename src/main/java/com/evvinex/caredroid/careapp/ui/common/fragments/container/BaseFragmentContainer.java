/*
 * Hosts a set of child fragments, each inside its own generated wrapper view, within a root view
 * group that subclasses build and fill. addModuleFragment checks that the tag and id are unique,
 * then reuses the child fragment manager's fragment or creates one through a static
 * newInstance(Uri). It creates the wrapper view, records the entry in a tag-keyed map and an
 * ordered id list, asks the subclass to add the view, and commits a transaction. The id list gives
 * order for first, last and getContainerEntries, while the map holds the entries; the removal
 * methods update both. The root exists only after onCreateView, and module actions are forwarded
 * to the parent fragment's callback or a fallback.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.evvinex.caredroid.ktx.LoggableLoggerKt;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * VIEW is the root view type. Subclasses supply createContainerViewRoot, addView and removeView,
 * and override addViewAtPosition only if they support indexed insertion.
 */
public abstract class BaseFragmentContainer<VIEW extends ViewGroup> extends BaseFragment implements ModuleCallback {

	public static final String TAG = BaseFragmentContainer.class.getCanonicalName();
	public static final int UNSPECIFIED_POSITION = -1;

	/**
	 * Binds one page id to its fragment and wrapper view; mEntryTag and mFragmentTag always hold
	 * the same string, the type's simple name followed by the id.
	 */
	public static final class ContainerEntry {

		public String mEntryTag;
		public String mFragmentTag;
		public int mId;
		public BaseFragment mFragment;
		public View mContainerView;

		public View getContainerView() {
			return mContainerView;
		}

		public String getEntryTag() {
			return mEntryTag;
		}

		public BaseFragment getFragment() {
			return mFragment;
		}

		public String getFragmentTag() {
			return mFragmentTag;
		}

		public int getId() {
			return mId;
		}
	}

	/**
	 * Builds the wrapper view that hosts one entry's fragment; FALLBACK returns a plain
	 * FrameLayout.
	 */
	public interface CreateContainerCallback {

		public static final CreateContainerCallback FALLBACK = new CreateContainerCallback() {

			@Override
			public View create(Context context) {
				return new FrameLayout(context);
			}

		};

		View create(final Context context);
	}

	/**
	 * Keyed by entry tag and unordered, so lookups by id have to scan the values.
	 */
	public Map<String, ContainerEntry> mContainerEntriesMap;
	/**
	 * Page ids in display order, parallel to the order of the wrapper views added to the root.
	 */
	public List<Integer> mContainerEntryIds;

	public VIEW mContainerViewRoot;
	public ModuleCallback mCallback;

	public BaseFragmentContainer() {
		mContainerEntriesMap = new WeakHashMap<String, ContainerEntry>();
		mContainerEntryIds = new ArrayList<Integer>();

		// Stays in place until onCreate swaps in the parent fragment.
		mCallback = ModuleCallback.Fallback.INSTANCE;
	}

	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type) {
		return addModuleFragment(id, type, BaseFragmentContainer.CreateContainerCallback.FALLBACK);
	}

	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type, Uri uri) {
		return addModuleFragment(id, type, uri, CreateContainerCallback.FALLBACK);
	}

	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type, Uri uri, int index) {
		return addModuleFragment(id, type, uri, BaseFragmentContainer.CreateContainerCallback.FALLBACK, index);
	}

	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type,
			CreateContainerCallback callback) {
		// Passes this container's own getUri() on to the new fragment.
		return addModuleFragment(id, type, getUri(), callback, UNSPECIFIED_POSITION);
	}

	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type, Uri uri,
			CreateContainerCallback callback) {
		return addModuleFragment(id, type, uri, callback, UNSPECIFIED_POSITION);
	}

	@SuppressLint("DefaultLocale")
	public <T extends BaseFragment> ContainerEntry addModuleFragment(int id, final Class<T> type, Uri uri,
			CreateContainerCallback callback, int index) {
		// For example, type DetailsFragment with id 3 gives tag "DetailsFragment3", which is used
		// for the map key, the fragment tag and the view id lookup.
		final String tag = type.getSimpleName() + id;
		final int viewId = ViewIdGenerator.INSTANCE.getViewId(tag);

		// We can't allow duplicate page ids
		ensureAddModuleRequest(tag, id);

		final ContainerEntry entry = new ContainerEntry();
		FragmentManager fragmentManager = getChildFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment with this tag can already exist in the child manager, for instance after
		// state restore; it is reused rather than created again.
		entry.mFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(tag);

		if (entry.mFragment == null) {
			LoggableLoggerKt.whenLoggable("CZFragmentRefactor", "Creating: " + tag);
			// The type must declare a public static newInstance(Uri), or the reflective call
			// fails.
			entry.mFragment = instantiateFragment(type, uri);
		}
		else {
			// Re-attach the fragment that is already known to the fragment manager
			transaction.detach(entry.mFragment);
			transaction.attach(entry.mFragment);
		}

		entry.mId = id;
		entry.mEntryTag = tag;
		entry.mContainerView = callback.create(getActivity());
		// The fragment is placed by container view id in replace(), so the wrapper needs this
		// generated id.
		entry.mContainerView.setId(viewId);
		entry.mFragmentTag = tag;
		entry.mFragment.setContainer(this);
		entry.mFragment.setContainerTag(entry.mEntryTag);

		mContainerEntriesMap.put(tag, entry);
		// The id goes into the list at the same index as the view, so list order matches view
		// order; the indexed path calls addViewAtPosition, which throws unless a subclass
		// overrides it.
		if (index != UNSPECIFIED_POSITION) {
			mContainerEntryIds.add(index, id);
			addView(mContainerViewRoot, entry.mContainerView, index);
		}
		else {
			mContainerEntryIds.add(id);
			addView(mContainerViewRoot, entry.mContainerView);
		}

		LoggableLoggerKt.whenLoggable("CZFragmentRefactor", String.format("%s will use view id %d", tag, viewId));

		// Only a fragment not yet added is placed with replace; an added one keeps its place and
		// the transaction carries just the detach and attach.
		if (!entry.mFragment.isAdded()) {
			LoggableLoggerKt.whenLoggable("CZFragmentRefactor", "Replacing fragment: " + entry.mFragment.getClass().getSimpleName());
			transaction.replace(entry.mContainerView.getId(), entry.mFragment, entry.mFragmentTag);
		}
		else {
			LoggableLoggerKt.whenLoggable("CZFragmentRefactor", "Restoring fragment: " + entry.mFragment.getClass().getSimpleName());
		}

		BaseActivity.commitSafely(getBaseActivity(), transaction);

		return entry;
	}

	/**
	 * @param id The page id.
	 *
	 * @return <tt>true</tt> if this container already contains said id, <tt>false</tt> if not.
	 */
	public boolean containsPageId(int id) {
		return mContainerEntryIds.contains(id);
	}

	/**
	 * @return The size of the internal container map
	 */
	public int count() {
		// Equals the id list's length as long as entries are added and removed through this class,
		// which updates both.
		return mContainerEntriesMap.size();
	}

	/**
	 * For the base container, this is just the {@link #last()} container.
	 *
	 * @return The current container.
	 */
	public ContainerEntry current() {
		return last();
	}

	public ContainerEntry first() {
		return get(0);
	}

	private ContainerEntry get(int index) {
		// Returns null when the list is empty; last() on an empty list asks for index -1, but this
		// size check returns null before List.get is reached.
		return mContainerEntryIds.size() > 0 ? getContainerEntryFromId(mContainerEntryIds.get(index)) : null;
	}

	public ContainerEntry getContainerEntryFromId(int id) {
		for (ContainerEntry containerEntry : mContainerEntriesMap.values()) {
			if (containerEntry.mId == id) {
				return containerEntry;
			}
		}
		return null;
	}

	public final Collection<ContainerEntry> getContainerEntries() {
		// Slots follow the id list: with ids [7, 2, 9], positionsMap holds 7→0, 2→1, 9→2, so the
		// entry with id 2 lands in slot 1. The result is a fixed-size list.
		final ContainerEntry[] entries = new ContainerEntry[mContainerEntryIds.size()];
		final SparseIntArray positionsMap = new SparseIntArray(mContainerEntryIds.size());

		int position = 0;
		for (final int id : mContainerEntryIds) {
			positionsMap.put(id, position);
			position++;
		}

		for (final ContainerEntry entry : mContainerEntriesMap.values()) {
			entries[positionsMap.get(entry.getId())] = entry;
		}
		return Arrays.asList(entries);
	}

	public ContainerEntry getContainerEntryFromTag(String tag) {
		return mContainerEntriesMap.get(tag);
	}

	public List<Integer> getContainerEntryIds() {
		// Returns a copy, so callers cannot reorder or change the internal list.
		return new ArrayList<Integer>(mContainerEntryIds);
	}

	public VIEW getContainerViewRoot() {
		return mContainerViewRoot;
	}

	private <T extends BaseFragment> BaseFragment instantiateFragment(final Class<T> type, Uri uri) {
		try {
			// newInstance is static, so invoke gets a null receiver; all three reflection failures
			// are rethrown as RuntimeException.
			Method newInstance = type.getMethod("newInstance", new Class[] { Uri.class });
			return (BaseFragment) newInstance.invoke(null, uri);
		}
		catch (final NoSuchMethodException exception) {
			throw new RuntimeException(exception);
		}
		catch (final InvocationTargetException exception) {
			throw new RuntimeException(exception);
		}
		catch (final IllegalAccessException exception) {
			throw new RuntimeException(exception);
		}
	}

	/**
	 * @return The last container, or <tt>null</tt> if there is none.
	 */
	public ContainerEntry last() {
		return get(mContainerEntryIds.size() - 1);
	}

	@Override public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Throws ClassCastException if the parent fragment is not a ModuleCallback; when there is
		// no parent, setCallback falls back to the default.
		setCallback((ModuleCallback) getParentFragment());
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
		// A new root is built on every onCreateView call, and subclasses take references to inner
		// views here.
		mContainerViewRoot = createContainerViewRoot();
		mContainerViewRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mContainerViewRoot;
	}

	/**
	 * Removes the entry from the container map and the id list.
	 *
	 * @param entry The entry to remove.
	 */
	private void removeEntry(final ContainerEntry entry) {
		this.mContainerEntriesMap.remove(entry.mEntryTag);
		// Integer.valueOf makes this List.remove(Object), removing the id value rather than the
		// element at that index.
		this.mContainerEntryIds.remove(Integer.valueOf(entry.getId()));
	}

	/**
	 * Removes the entry's fragment from the child fragment manager.
	 *
	 * @param entry The entry to remove.
	 */
	private void removeFragment(final ContainerEntry entry) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		transaction.remove(entry.mFragment);
		// Runs synchronously, and runs even when state has already been saved.
		transaction.commitNowAllowingStateLoss();
	}

	public void removeAllFragments() {
		if (mContainerEntriesMap.size() > 0) {
			for (ContainerEntry containerEntry : mContainerEntriesMap.values()) {
				removeFragment(containerEntry);
			}
			// Both structures are emptied only after every fragment has been removed from the
			// manager.
			mContainerEntriesMap.clear();
			mContainerEntryIds.clear();
		}
	}

	public void removeFragmentByContainerTag(String pageTag) {
		ContainerEntry entry = mContainerEntriesMap.get(pageTag);
		if (entry != null) {
			removeEntry(entry);
			removeFragment(entry);
		}
	}

	public boolean removeFragmentById(int id) {
		ContainerEntry entry = getContainerEntryFromId(id);
		if (entry != null) {
			// Removes the wrapper view through the subclass first, then the bookkeeping, then the
			// fragment.
			removeView(mContainerViewRoot, entry.mContainerView);
			removeEntry(entry);
			removeFragment(entry);
		}
		return entry != null;
	}

	public abstract void addView(VIEW container, View view);

	private void addView(VIEW container, View view, int index) {
		addViewAtPosition(container, view, index);
	}

	public void addViewAtPosition(VIEW container, View view, int index) {
		// Subclasses that can insert at an index override this; callers using the indexed
		// addModuleFragment otherwise get this exception.
		throw new IllegalStateException("Add view at position not supported for given container");
	}

	public abstract VIEW createContainerViewRoot();

	/**
	 * Ensure that it's safe to add a new module.
	 */
	private void ensureAddModuleRequest(String tag, int id) {
		// The checks run in order: view ready, then tag, then id. The id check catches a reused id
		// with a different fragment type, whose tag would differ.
		if (!ensureView()) {
			throw new IllegalStateException("Attempt to add module but parent was not initialized");
		}
		if (mContainerEntriesMap.containsKey(tag)) {
			throw new IllegalStateException(String.format("Attempted to add existing page tag: %s.", tag));
		}
		if (mContainerEntryIds.contains(id)) {
			throw new IllegalStateException(String.format("Attempted to add existing page id: %s for %d.", tag, id));
		}
	}

	@Override public void onModuleActionAsked(Uri uri) {
		mCallback.onModuleActionAsked(uri);
	}

	/**
	 * Sets the module callback for this container.
	 *
	 * @param callback The module callback.
	 */
	private void setCallback(ModuleCallback callback) {
		// Storing the fallback instead of null means onModuleActionAsked always has a callback to
		// forward to.
		mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
	}

	/**
	 * Remove the view from the inner container.
	 *
	 * @param container The main view container.
	 * @param view      The inner view to remove.
	 */
	public abstract void removeView(VIEW container, View view);

}
