package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.util.LongSparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.view.HorizontalPagerViewGroup;

/**
 * Pager container that keeps an index-to-id registry in step with the pager's child order, so it
 * can report and navigate pages by id.
 */
public class HorizontalPagerFragmentContainer extends BaseFragmentContainer<HorizontalPagerViewGroup>
		implements HorizontalPagerViewGroup.OnScreenSwitchListener
{
	public static final String TAG = HorizontalPagerFragmentContainer.class.getCanonicalName();

	/**
	 * If the user retrieves this, then there was no page yet.
	 */
	public static final int INVALID_PAGE_ID = 0;

	/**
	 * Tracks the mapping between page indices and page ids.
	 */
	public static class HorizontalPageRegistry
	{
		/**
		 * Maps from the index to the page id. The index will be the
		 * page index at the time of insertion.
		 */
		public final SparseIntArray mIdMap;

		/**
		 * Maps from the page id to its index.
		 */
		public final LongSparseArray<Integer> mPageIndexMap;

		private HorizontalPageRegistry() { mIdMap = new SparseIntArray(); mPageIndexMap = new LongSparseArray<>(); }

		/**
		 * Get the page id at the given index.
		 *
		 * @param pageIndex The page index.
		 *
		 * @return The page id, or 0 if there is none.
		 */
		public final Integer getPageId(int pageIndex) { return mIdMap.get(pageIndex); }

		/**
		 * Insert a new page id at the given page index.
		 *
		 * @param id        The page id.
		 * @param pageIndex The page index.
		 */
		private void insertPageId(int id, int pageIndex)
		{
			// Shift the pages at and after the index one position up
			@SuppressWarnings("ConstantConditions")
			boolean containsIndex = Integer.valueOf(mIdMap.get(pageIndex)) != null;
			if (containsIndex) {
				for (int i = mIdMap.size() - 1; i >= pageIndex; i--) {
					@SuppressWarnings("UnnecessaryLocalVariable")
					int nextIndex = i + 1;

					int currentId = getPageId(i);
					mIdMap.put(nextIndex, currentId);
					mPageIndexMap.put(currentId, nextIndex);
				}
			}

			mIdMap.put(pageIndex, id);
			mPageIndexMap.put(id, pageIndex);
		}
	}

	public interface OnPageChangedListener
	{
		OnPageChangedListener FALLBACK = (id, currentIndex, previousIndex) -> { };

		/**
		 * Called when a page changes.
		 *
		 * @param id            The new current page id.
		 * @param currentIndex  The new current page index.
		 * @param previousIndex The previous page index.
		 */
		void onPageChanged(int id, int currentIndex, int previousIndex);
	}

	/**
	 * Our parent view pager.
	 */
	public HorizontalPagerViewGroup mHorizontalPagerViewGroup;

	/**
	 * Our internal page navigation registry.
	 */
	public HorizontalPageRegistry mHorizontalPageRegistry;

	/**
	 * Listener for all our little page events.
	 */
	public OnPageChangedListener mOnPageChangedListener;

	public HorizontalPagerFragmentContainer()
	{
		// Setup the fallback listener as a default
		mOnPageChangedListener = OnPageChangedListener.FALLBACK;

		// Initialize the custom page to page mapping registry
		mHorizontalPageRegistry = new HorizontalPageRegistry();
	}

	public static HorizontalPagerFragmentContainer newInstance(Uri uri) {
		return BaseFragment.setupInstance(new HorizontalPagerFragmentContainer(), uri);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void addView(final HorizontalPagerViewGroup container, final View view) {
		container.addView(view);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addViewAtPosition(final HorizontalPagerViewGroup container, final View view, final int index) {
		container.addView(view, index);
	}

	/**
	 * Append a new page to the {@link HorizontalPagerViewGroup horizontal pager view group}.
	 *
	 * @param id   The page id.
	 * @param type The page fragment type.
	 *
	 * @return The inserted container entry.
	 */
	public <T extends BaseFragment> ContainerEntry addPage(int id, final Class<T> type, Uri uri)
	{
		ContainerEntry entry = addModuleFragment(id, type, uri);

		// After the page is added, ensure that we can reflect an index to id mapping
		int indexAppended = mHorizontalPagerViewGroup.getChildCount() - 1;
		mHorizontalPageRegistry.insertPageId(entry.getId(), indexAppended);

		return entry;
	}

	/**
	 * Construct the container for paging the screens.
	 *
	 * @return The horizontal pager view group.
	 */
	@Override public HorizontalPagerViewGroup createContainerViewRoot() {
		mHorizontalPagerViewGroup = new HorizontalPagerViewGroup(getContext());
		mHorizontalPagerViewGroup.setOnScreenSwitchListener(this);
		return mHorizontalPagerViewGroup;
	}

	/**
	 * @return The current page id, or {@link #INVALID_PAGE_ID}.
	 */
	public int getCurrentPage() {
		Integer pageId = mHorizontalPageRegistry.getPageId(getCurrentPageIndex());
		// The registry's getPageId wraps SparseIntArray's 0 for a missing key and never returns
		// null, so a missing index already yields 0, which equals INVALID_PAGE_ID.
		return pageId == null ? INVALID_PAGE_ID : pageId;
	}

	/**
	 * @return The fragment at the current page id.
	 */
	public BaseFragment getCurrentPageFragment() {
		return getPageFragment(mHorizontalPageRegistry.getPageId(getCurrentPageIndex()));
	}

	/**
	 * Get the current page index of the pager container.
	 *
	 * @return The current page index.
	 */
	public int getCurrentPageIndex() {
		return mHorizontalPagerViewGroup.getCurrentScreen();
	}

	/**
	 * Get the inner {@link com.evvinex.caredroid.careapp.ui.view.HorizontalPagerViewGroup horizontal pager view group}.
	 *
	 * @return The horizontal pager view group.
	 */
	public HorizontalPagerViewGroup getHorizontalPagerViewGroup() {
		return mHorizontalPagerViewGroup;
	}

	/**
	 * Retrieves the page for the given id.
	 *
	 * @param id The page id.
	 *
	 * @return The correct page fragment, or {@code null}.
	 */
	public BaseFragment getPageFragment(Integer id)
	{
		if (id != null) {
			ContainerEntry pageEntry = getContainerEntryFromId(id);
			return pageEntry != null ? pageEntry.getFragment() : null;
		} else {
			return null;
		}
	}

	/**
	 * @return The previous page id.
	 *
	 * @see #getPreviousPageIndex()
	 */
	private Integer getPreviousPageId() {
		return mHorizontalPageRegistry.getPageId(getPreviousPageIndex());
	}

	/**
	 * Get the previous page index of the pager container.
	 *
	 * @return The previous page index.
	 */
	private int getPreviousPageIndex() {
		return mHorizontalPagerViewGroup.getPreviousScreen();
	}

	/**
	 * @return The previous page fragment.
	 *
	 * @see #getPageFragment(Integer)
	 */
	public BaseFragment getPreviousPageFragment() {
		return getPageFragment(getPreviousPageId());
	}

	/**
	 * Insert a new page at the given page id.
	 *
	 * @param id      The page id to insert.
	 * @param type    The fragment type to add.
	 * @param predeId The id of the page to insert after.
	 *
	 * @return The inserted container entry.
	 */
	public ContainerEntry insertPage(int id, final Class<? extends BaseFragment> type, Uri uri, int predeId) {
		Integer positionForInsertion = mHorizontalPageRegistry.mPageIndexMap.get(predeId);
		if (positionForInsertion == null) {
			throw new IllegalStateException(
					String.format("Failed to insert %s. Predecessor page has no index?", type.getSimpleName()));
		} else {
			// The new page goes right after its predecessor, e.g. a predecessor at index 2 puts it
			// at index 3.
			positionForInsertion = positionForInsertion + 1;
		}
		ContainerEntry entry = addModuleFragment(id, type, uri, positionForInsertion);
		mHorizontalPageRegistry.insertPageId(entry.getId(), positionForInsertion);
		return entry;
	}

	/**
	 * @return <tt>true</tt> if locked, <tt>false</tt> if not.
	 */
	public boolean isLocked() { return mContainerViewRoot.isLocked(); }

	public boolean isLockedLeft() { return mContainerViewRoot.isLockedLeft(); }

	public boolean isLockedRight() { return mContainerViewRoot.isLockedRight(); }

	/**
	 * @return <tt>true</tt> if the first page is active. <tt>false</tt> if not.
	 */
	public boolean isReallyFirstPage() {
		// Uses <= so that an index below zero also counts as the first page.
		return mHorizontalPagerViewGroup.getCurrentScreen() <= 0;
	}

	public void nextPage(boolean bothWay) {
		mHorizontalPagerViewGroup.setCurrentScreen(getCurrentPageIndex() + 1, bothWay);
	}

	@Override public void onScreenSwitched(int screenIndex)
	{
		Integer currentPageId = mHorizontalPageRegistry.getPageId(screenIndex);
		if (currentPageId != null) {
			// Reports the indices read from the pager, not the screenIndex argument.
			mOnPageChangedListener.onPageChanged(currentPageId, getCurrentPageIndex(), getPreviousPageIndex());
		}
	}

	public void previousPage(boolean bothWay) {
		mHorizontalPagerViewGroup.setCurrentScreen(getCurrentPageIndex() - 1, bothWay);
	}

	/**
	 * Removes the page with the given id from the container.
	 * <p/>
	 * Note: All pages after the given one are shifted down by one index.
	 *
	 * @param id The page id.
	 *
	 * @return <tt>true</tt> if the page was removed, <tt>false</tt> if not.
	 */
	public boolean removePage(int id)
	{
		boolean success = removeFragmentById(id);
		if (success) {
			// The index is read only after the fragment is removed. If the page is missing from
			// the registry this is null and unboxing throws.
			Integer indexOfPage = mHorizontalPageRegistry.mPageIndexMap.get(id);
			int pageCount = mHorizontalPageRegistry.mIdMap.size();
			// removeAt takes a storage position, not a key. The two match only while the keys are
			// contiguous from 0.
			mHorizontalPageRegistry.mIdMap.removeAt(indexOfPage);
			mHorizontalPageRegistry.mPageIndexMap.remove(id);

			// Now that it's been handled, update the center map
			int i = indexOfPage, j;
			// Pulls every later page down one slot. For example, ids [10,20,30] with 20 removed
			// give [10,30].
			while(++i < pageCount) {
				j = i - 1;
				int pageId = mHorizontalPageRegistry.getPageId(i);
				mHorizontalPageRegistry.mIdMap.put(j, pageId);
				mHorizontalPageRegistry.mPageIndexMap.put(pageId, j);
			}

			// Drop the now duplicated last index
			if (indexOfPage + 1 < mHorizontalPageRegistry.mIdMap.size()) {
				mHorizontalPageRegistry.mIdMap.removeAt(mHorizontalPageRegistry.mIdMap.size() - 1);
			}
		}
		return success;
	}

	public void setCurrentPage(int id, boolean bothWay) {
		Integer index = mHorizontalPageRegistry.mPageIndexMap.get(id);
		if (index != null) {
			// Unknown ids are ignored.
			mHorizontalPagerViewGroup.setCurrentScreen(index, bothWay);
		}
	}

	public void setFirstScreen() {
		mHorizontalPagerViewGroup.setCurrentScreen(0, true);
	}

	public void setLocked(boolean isLocked) {
		mContainerViewRoot.setLocked(isLocked);
	}
	public void setLockedLeft(boolean isLockedLeft) {
		mContainerViewRoot.setLockedLeft(isLockedLeft);
	}
	public void setLockedRight(boolean isLockedRight) {
		mContainerViewRoot.setLockedRight(isLockedRight);
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListener = (listener != null) ? listener : OnPageChangedListener.FALLBACK;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void removeView(final HorizontalPagerViewGroup container, final View view) {
		container.removeView(view);
	}
}
