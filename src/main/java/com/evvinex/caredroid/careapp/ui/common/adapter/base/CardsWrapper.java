package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.common.cards.CardAnimationListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.view.DragLinearLayout;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;
import com.evvinex.caredroid.ktx.LoggableLoggerKt;

import java.util.List;
import java.util.TreeMap;

/**
 * The class that manages the cards framework.
 * Provides a simple API to manage card placement and add or remove cards.
 */
@SuppressWarnings({ "ConstantConditions", "PMD.ExcessiveMethodLength" })
public class CardsWrapper {

    public static final int HEADER_CARD = 0;
    public static final int FOOTER_CARD = 1;
    // A single static lock is shared by every wrapper instance, so operations on different
    // wrappers also serialize.
    private static final Object sLock = new Object();

    private Context mContext;

    public final DragLinearLayout mFooterCardsContainer;
    public final DragLinearLayout mHeaderCardsContainer;
    private final TreeMap<String, Info> mCardsMap;
    private final SortedList<Info> mSortedInfo = new SortedList<>();

    private ListView mListView;
    private ViewGroup mParentView;
    private RecyclerView mRecyclerView;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurrTransaction;
    // The no-op fallback means callbacks never need a null check. Setting null through
    // setCardsCallback would break that.
    private CardsCallBack mCardsCallBack = Fallback.INSTANCE;

    // The parent fragment class the cards belong to
    private Class<? extends BaseFragment> mParentClazz;

    public CardsWrapper(@NonNull Context context, @NonNull FragmentManager fragmentManager,
            @NonNull Class<? extends BaseFragment> parentClazz) {
        mContext = context;
        mCardsMap = new TreeMap<>();
        mFragmentManager = fragmentManager;
        mParentClazz = parentClazz;

        final int headerContainerId = ViewIdGenerator.INSTANCE.generateViewId();
        final int footerContainerId = ViewIdGenerator.INSTANCE.generateViewId();

        mHeaderCardsContainer = new DragLinearLayout(context);
        mHeaderCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderCardsContainer.setId(headerContainerId);
        mHeaderCardsContainer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mFooterCardsContainer = new DragLinearLayout(context);
        mFooterCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterCardsContainer.setId(footerContainerId);
        mFooterCardsContainer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Class<? extends BaseFragment> getParentClazz() {
        return mParentClazz;
    }

    /**
     * Sets the parent fragment class the cards belong to.
     * @param parentClazz
     */
    public void setParentClazz(Class<? extends BaseFragment> parentClazz) {
        mParentClazz = parentClazz;
    }

    private static void DEBUG(String message) {
        if (Log.isLoggable("CardsWrapper", Log.VERBOSE)) Log.v("CardsWrapper", message);
    }

    public CardsCallBack getCardsCallBack() {
        return mCardsCallBack;
    }

    public void setCardsCallback(CardsCallBack cardsCallBack) {
        mCardsCallBack = cardsCallBack;
    }

    /**
     * Attaches the header and footer card containers to the given {@link ListView}
     * as its header and footer views.
     *
     * @param listView The {@link ListView} the cards is attached to.
     */
    public void attach(ListView listView) {
        synchronized (sLock) {
            mListView = listView;
            mRecyclerView = null;
            mParentView = null;
            // The header and footer containers are added as non-selectable ListView header and
            // footer views.
            mListView.addHeaderView(mHeaderCardsContainer, null, false);
            mListView.addFooterView(mFooterCardsContainer, null, false);
        }
    }

    public void attach(@NonNull ViewGroup viewGroup) {
        synchronized (sLock) {
            mListView = null;
            mRecyclerView = null;
            mParentView = viewGroup;
            // Any existing children are removed so the group holds exactly the header, then the
            // footer container.
            mParentView.removeAllViews();
            mParentView.addView(mHeaderCardsContainer);
            mParentView.addView(mFooterCardsContainer);
        }
    }

    /**
     * Use this method instead of {@link #attach(ListView)} when the cards are shown in a
     * {@link RecyclerView}. The card containers are not added to it.
     *
     * @param recyclerView The {@link RecyclerView} the cards is attached to.
     */
    public void attach(RecyclerView recyclerView) {
        synchronized (sLock) {
            mListView = null;
            mParentView = null;
            mRecyclerView = recyclerView;
        }
    }

    public void detach(@NonNull ViewGroup viewGroup) {
        synchronized (sLock) {
            viewGroup.removeView(mHeaderCardsContainer);
            viewGroup.removeView(mFooterCardsContainer);
            mListView = null;
            mParentView = null;
        }
    }

    /**
     * Adds a card, using a {@link Builder}. The card stays hidden until it is attached to view.
     *
     * @param builder A WIP state of the information needed to build a card.
     */
    public void add(Builder builder) {
        synchronized (sLock) {

            final Info info = Info.create(this, builder);

            // Duplicate tags are rejected before any state changes, so a failed add leaves the
            // map, sorted list and containers untouched.
            ensureNoDuplicateCards(info);

            // Inserted into the sorted list before the container view is placed, because
            // addCardViewToContainer reads this list to find the insertion index.
            mSortedInfo.add(info);

            mCardsMap.put(info.mCardTag, info);

            // The view must be in its container before the fragment is attached, since replace()
            // targets the container's id. The card then starts hidden until attachToView shows it.
            addCardViewToContainer(info);
            attachFragment(info);
            hideFragment(info);
            finishUpdate();
        }
    }

    /**
     * Check if a card is added to this instance. Convenience method so that you don't need
     * to use the underlying List<> in your adapter.
     *
     * @param cardTag the card tag
     * @return if the tag exists
     */
    public boolean isAdded(String cardTag) {
        synchronized (sLock) {
            return mCardsMap.containsKey(cardTag);
        }
    }

    /**
     * Removes a card from both the transaction and the display.
     *
     * @param cardTag the unique String identifier for a created card.
     */
    public void remove(String cardTag) {
        synchronized (sLock) {
            final Info info = getInfo(cardTag);

            if (null != info) {
                // Detaching first lets the exit path hide the fragment. If an exit animation runs,
                // onCardDetached fires after the map entry is already gone.
                detachFromView(cardTag);

                removeCardViewFromContainer(info);
                removeFragment(info);
                finishUpdate();

                // The fragment is removed from the fragment manager along with the view and the
                // bookkeeping.
                mCardsMap.remove(cardTag);
                mSortedInfo.remove(info);
            }
        }
    }

    /**
     * Get card index by Tag, accounting for header and footers.
     *
     * @param cardTag they card tag that should be used to reference this card
     * @return 0 if the specified card is not found, otherwise the number of cards before it in the header and footer.
     */
    public int getCardIndex(String cardTag) {
        // Counts the children placed before the card's own frame, header first, then footer. An
        // unknown tag yields 0.
        synchronized (sLock) {
            final Info cardInfo = getInfo(cardTag);
            int cardCount = 0;
            if (cardInfo != null) {
                int i = 0;
                for (i = 0; i < mHeaderCardsContainer.getChildCount(); i++) {
                    if (cardInfo.mContainer == mHeaderCardsContainer.getChildAt(i))
                        return cardCount;
                    cardCount++;
                }
                for (i = 0; i < mFooterCardsContainer.getChildCount(); i++) {
                    if (cardInfo.mContainer == mFooterCardsContainer.getChildAt(i))
                        return cardCount;
                    cardCount++;
                }
            }
            return cardCount;
        }
    }

    /**
     * Attach a card to view, playing its enter animation if any.
     * @param cardTag they card tag that should be used to reference this card
     * @return Whether attaching the card to view is a no-op as it was already attached
     */
    public boolean attachToView(String cardTag) {
        return attachToView(cardTag, false);
    }

    /**
     * Attach a card to the view.
     * {@link CardsCallBack#onCardAttached(CardsWrapper, String, boolean)} is called immediately,
     * without waiting for the animation to end.
     *
     * @param cardTag they card tag that should be used to reference this card
     * @param noAnimation If true, no animations should occur.
     * @return Whether attaching the card to view is a no-op as it was already attached
     */
    public boolean attachToView(String cardTag, boolean noAnimation) {
        synchronized (sLock) {
            final Info info = getInfo(cardTag);

            if (null == info) {
                // An unknown tag is a programming error, so this throws instead of returning a
                // no-op result.
                throw new IllegalStateException(String.format(
                        "Can't attach card to view, card tag not found. Is %s the correct card tag?",
                        cardTag));
            }

            // A running exit animation is cancelled first. Its cancel listener then runs
            // innerDetachFromView and hides the fragment, before this method shows it again.
            if (info.mExitAnimator != null && info.mExitAnimator.isRunning()) {
                info.mExitAnimator.cancel();
            }

            if (!info.mHasBeenAttachedToView) {
                showFragment(info);

                if (info.mEnterAnimator != null && !noAnimation) {
                    // The animator is shared per card, so its target and listeners are re-pointed
                    // at this card's container before each start.
                    info.mEnterAnimator.setTarget(info.mContainer);
                    for (CardAnimationListener listener : CardAnimationListener
                            .getListeners(info.mEnterAnimator)) {
                        listener.setTarget(info.mContainer);
                        listener.onPrepareAnimation(info.mEnterAnimator, info.mContainer);
                    }
                    info.mEnterAnimator.start();
                }

                // The show transaction is committed without waiting for the enter animation, so
                // onCardAttached fires immediately.
                finishUpdate();
                info.mHasBeenAttachedToView = true;
                getCardsCallBack().onCardAttached(this, info.mCardTag, true);
            } else {
                getCardsCallBack().onCardAttached(this, info.mCardTag, false);
                // Returns true only when the card was already attached, meaning nothing changed.
                return true;
            }
        }
        return false;
    }

    public void detachAllFromView() {
        synchronized (sLock) {
            // Each card is detached without animation before the maps are cleared, so their hide
            // transactions are committed while the entries still exist.
            for (Info i : mCardsMap.values()) {
                detachFromView(i.mCardTag, true);
            }
            mCardsMap.clear();
            mSortedInfo.clear();
        }
    }

    /**
     * Detach a card from to the view.
     * Note that if card was in fact detached as a result of the operation, {@link CardsCallBack#onCardDetached(CardsWrapper, String, boolean)}
     * will be called only once the animation ended.
     *
     * @param cardTag they card tag that should be used to reference this card
     * @return Whether detaching the card from view was a no-op as it was not attached
     */
    public boolean detachFromView(String cardTag) {
        return detachFromView(cardTag, false);
    }

    /**
     * Detach a card from to the view.
     * Note that if card was in fact detached as a result of the operation, {@link CardsCallBack#onCardDetached(CardsWrapper, String, boolean)}
     * will be called only once the animation ended.
     *
     * @param cardTag they card tag that should be used to reference this card
     * @param noAnimation If true, no animations should occur.
     * @return Whether detaching the card from view was a no-op as it was not attached
     */
    public boolean detachFromView(String cardTag, boolean noAnimation) {
        synchronized (sLock) {
            final Info info = getInfo(cardTag);

            if (null == info) {
                throw new IllegalStateException(String.format(
                        "Can't detach card from view, card tag not found. Is %s the correct card tag?",
                        cardTag));
            }

            // A running enter animation is cancelled so it cannot keep fading in a card that is
            // now leaving.
            if (info.mEnterAnimator != null && info.mEnterAnimator.isRunning()) {
                info.mEnterAnimator.cancel();
            }

            if (info.mHasBeenAttachedToView) {
                // The flag is cleared before the exit animation starts, so a second detach during
                // the animation takes the no-op branch.
                info.mHasBeenAttachedToView = false;

                if (info.mExitAnimator != null && !noAnimation) {
                    info.mExitAnimator.setTarget(info.mContainer);
                    for (CardAnimationListener listener : CardAnimationListener
                            .getListeners(info.mExitAnimator)) {
                        listener.setTarget(info.mContainer);
                        listener.onPrepareAnimation(info.mExitAnimator, info.mContainer);
                    }
                    // The listener removes itself on end or cancel, so repeated detaches do not
                    // stack listeners on the shared animator. Cancel still completes the detach.
                    info.mExitAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            info.mExitAnimator.removeListener(this);
                            innerDetachFromView(info);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            info.mExitAnimator.removeListener(this);
                            innerDetachFromView(info);
                        }
                    });
                    info.mExitAnimator.start();
                } else {
                    innerDetachFromView(info);
                }
            } else {
                getCardsCallBack().onCardDetached(this, info.mCardTag, false);
                return true;
            }
        }
        return false;
    }

    public void setOnViewSwapListener(DragLinearLayout.OnViewSwapListener l) {
        mHeaderCardsContainer.setOnViewSwapListener(l);
        mFooterCardsContainer.setOnViewSwapListener(l);
    }

    /**
     * Use to enable card dragging from header and footer.
     * Sets the {@link ListView} that contains the header and footer card containers.
     *
     * @param listView - the {@link ListView} that the cards field is attached to.
     */
    public void setListViewContainer(ListView listView) {
        mHeaderCardsContainer.setContainerListView(listView);
        mFooterCardsContainer.setContainerListView(listView);
    }

    /**
     * Use to enable card dragging from header and footer.
     * Sets the {@link ScrollView} that contains the header and footer card containers.
     *
     * @param scrollView - the {@link ScrollView} that the cards field is attached to;
     */
    public void setScrollViewContainer(ScrollView scrollView) {
        mHeaderCardsContainer.setContainerScrollView(scrollView);
        mFooterCardsContainer.setContainerScrollView(scrollView);
    }

    // Hides the fragment, commits, and reports a real detach. It is reached directly or from the
    // exit animator's end or cancel callback.
    private void innerDetachFromView(final Info info) {
        hideFragment(info);
        finishUpdate();
        getCardsCallBack().onCardDetached(CardsWrapper.this, info.mCardTag, true);
    }

    public boolean isAttachedToView(String cardTag) {
        synchronized (sLock) {
            final Info info = getInfo(cardTag);
            boolean ok = false;

            if (null != info) {
                ok = info.mHasBeenAttachedToView;
            }

            return ok;
        }
    }

    private Info getInfo(String cardTag) {
        return mCardsMap.get(cardTag);
    }

    // Call this method when your changes are done.
    private void finishUpdate() {
        if (mCurrTransaction != null) {
            // State loss is allowed because cards may be changed after the host has saved its
            // state. Clearing the field makes the next change start a new transaction.
            mCurrTransaction.commitAllowingStateLoss();
            mCurrTransaction = null;
        }
    }

    private void addCardViewToContainer(final Info info) {
        final DragLinearLayout container = getContainer(info);

        info.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT));

        // -1 appends the card at the end of the container
        int index = -1;
        // Cards without a position are appended. Positioned cards are inserted before the first
        // sibling in the same container that sorts after them.
        if (info.mPosition != -1) {
            final List<Info> subList = ListProcessor
                    .on(mSortedInfo)
                    .filter(new ListProcessor.ListFilter<Info>() {
                        @Override
                        public boolean keep(Info object) {
                            // Only cards whose frame already sits in this container are compared,
                            // so header and footer cards keep separate orders.
                            return object.mContainer.getParent() == container;
                        }
                    })
                    .asList();
            for (int i = 0; i < subList.size(); i++) {
                Info it = subList.get(i);
                // Because the compare uses strict inequalities, a card whose position equals a
                // sibling's matches neither branch and is appended at the end.
                if (i == 0 && info.compareTo(it) < 0) {
                    index = 0;
                    break;
                } else if (i > 0 && info.compareTo(it) < 0
                        && info.compareTo(subList.get(i - 1)) > 0) {
                    index = i;
                    break;
                }
            }
        }

        // Clamps the index to the child count; -1 stays -1, which means append.
        index = Math.min(container.getChildCount(), index);

        if (info.mIsDraggable) {
            container.addDragView(info.mContainer, info.mContainer, index);
        } else {
            container.addView(info.mContainer, index);
        }
    }

    private void removeCardViewFromContainer(final Info info) {
        getContainer(info).removeView(info.mContainer);
    }

    private void showFragment(final Info info) {
        // Once the fragment manager is destroyed, transactions are skipped and only view state
        // changes.
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        // With a RecyclerView the fragment is added without a container, so its view is moved into
        // the card frame by hand, at most once.
        if (mRecyclerView != null) {
            final View fragmentView = info.mFragment.getView();
            if (info.mContainer.getChildCount() == 0 && fragmentView != null) {
                info.mContainer.addView(fragmentView);
            }
        }
        mCurrTransaction.show(info.mFragment);
    }

    private void hideFragment(final Info info) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        mCurrTransaction.hide(info.mFragment);
    }

    private void attachFragment(final Info info) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        CardFragment f = info.mFragment;
        final String cardTag = info.mCardTag;
        // An old fragment left under the same tag, for example after a restore, is removed so the
        // new one does not duplicate it.
        CardFragment currentFragment = (CardFragment) mFragmentManager.findFragmentByTag(cardTag);
        if (currentFragment != null) {
            mCurrTransaction.remove(currentFragment);
            LoggableLoggerKt.whenLoggable("CZFragmentRefactor",
                    String.format("Removing fragment -> %s", cardTag));
        }
        DEBUG("Replacing card #" + info.mCardTag + ": f=" + f);
        // With a RecyclerView the fragment is added headless; otherwise it replaces whatever is in
        // the card's frame.
        if (mRecyclerView != null) {
            LoggableLoggerKt.whenLoggable("CZFragmentRefactor",
                    String.format("Adding fragment -> %s ", cardTag));
            mCurrTransaction.add(f, cardTag);
        } else {
            LoggableLoggerKt.whenLoggable("CZFragmentRefactor",
                    String.format("Replacing fragment -> %s ", cardTag));
            mCurrTransaction.replace(info.mContainer.getId(), f, cardTag);
        }
    }

    private void ensureNoDuplicateCards(Info info) {
        if (isAdded(info.mCardTag)) {
            throw new IllegalStateException(
                    String.format("Attempted to add duplicate card: %s.", info.mCardTag)
                            + "\nCheck your fragment transactions, check your fragment tags."
            );
        }
    }

    private void removeFragment(final Info info) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        CardFragment f = (CardFragment) mFragmentManager.findFragmentByTag(info.mCardTag);
        if (f != null) {
            DEBUG("Remove card #" + info.mCardTag + ": f=" + f + " v=" + f.getView());
            mCurrTransaction.remove(f);
        } else {
            mCurrTransaction.remove(info.mFragment);
        }
    }

    private DragLinearLayout getContainer(final Info info) {
        // Any value other than HEADER_CARD or FOOTER_CARD yields null, which then fails when a
        // view is added or removed.
        return (info.mHeaderOrFooter == HEADER_CARD) ? mHeaderCardsContainer
                : (info.mHeaderOrFooter == FOOTER_CARD) ? mFooterCardsContainer : null;
    }

    private void ensureTransaction() {
        if (mCurrTransaction == null) {
            mCurrTransaction = mFragmentManager.beginTransaction();
        }
    }

    /**
     * Executes the pending fragment transactions immediately.
     *
     * @return true if there were any pending transactions that were executed.
     * @see FragmentManager#executePendingTransactions()
     */
    public boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }

    /**
     * Specify the minimum amount of cards.
     *
     * @return Minimum number of cards.
     */
    public static int getMinCount() {
        return 2;
    }

    public static class Builder {

        /**
         * -1 means no explicit position; the card is appended to its container.
         */
        private int mPosition = -1;
        /**
         * Defaults to 0, which is HEADER_CARD.
         */
        private int mHeaderOrFooter;
        private boolean mIsDraggable;
        private CardFragment mCardFragment;
        private ValueAnimator mEnterAnimator;
        private ValueAnimator mExitAnimator;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Create a builder with an alpha enter animation and a height exit animation.
         * Both animations take the duration.
         *
         * @param animationDuration The duration of the animation.
         * @return A Card.Builder, with animation backed.
         */
        public static Builder createWithAnimation(long animationDuration) {
            // The enter animator has a null target; attachToView sets it to the card frame before
            // starting.
            return create()
                    .withEnterAnimation(ObjectAnimator.ofFloat(null, View.ALPHA, 0, 1).setDuration(animationDuration),
                            new CardAnimationListener.AlphaAnimator())
                    .withExitAnimation(new ValueAnimator().setDuration(animationDuration),
                            new CardAnimationListener.HeightAnimator());
        }

        /**
         * Place the card in the header.
         *
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         */
        public Builder inHeader() {
            mHeaderOrFooter = HEADER_CARD;
            return this;
        }

        /**
         * Place the card in the footer.
         *
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         */
        public Builder inFooter() {
            mHeaderOrFooter = FOOTER_CARD;
            return this;
        }

        /**
         * Set the {@link CardFragment} as drag-able or not.
         *
         * False by default.
         *
         * @param draggable If the card must be draggable or not.
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         */
        public Builder isDraggable(boolean draggable) {
            mIsDraggable = draggable;
            return this;
        }

        /**
         * Set the fragment managed by the card.
         *
         * @param fragment The fragment.
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         */
        public Builder withFragment(CardFragment fragment) {
            mCardFragment = fragment;
            return this;
        }

        /**
         * Specify the position of the card, either in the header or footer.
         *
         * @param index The index of the card.
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         */
        public Builder atPosition(int index) {
            mPosition = index;
            return this;
        }

        /**
         * Specify an animator with enter animation, that is played as the
         * card is being attached to the view.
         *
         * @param animator  The animator.
         * @param listeners Specific listeners.
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         * @see #withExitAnimation(android.animation.ValueAnimator, CardAnimationListener...)
         */
        public Builder withEnterAnimation(@NonNull ValueAnimator animator,
                CardAnimationListener... listeners) {
            mEnterAnimator = animator;
            for (CardAnimationListener listener : listeners) {
                mEnterAnimator.addListener(listener);
                mEnterAnimator.addUpdateListener(listener);
            }
            return this;
        }

        /**
         * Specify an animator with exit animation, that is played as the card
         * is being detached from the view.
         *
         * @param animator  The animator.
         * @param listeners Specific listeners.
         * @return This instance to build the card with. Becomes a `WIP` state of the `CardInfo`.
         * @see #withEnterAnimation(android.animation.ValueAnimator, CardAnimationListener...)
         */
        public Builder withExitAnimation(@NonNull ValueAnimator animator,
                CardAnimationListener... listeners) {
            mExitAnimator = animator;
            for (CardAnimationListener listener : listeners) {
                mExitAnimator.addListener(listener);
                mExitAnimator.addUpdateListener(listener);
            }
            return this;
        }
    }

    /**
     * Interface for card fragments managed by a {@link CardsWrapper}.
     */
    public interface CardFragmentInterface {
        void setupSwapAnimation(@NonNull FragmentTransaction fragmentTransaction);

        void setCardTag(String tag);

        void setCardsWrapper(CardsWrapper cardsWrapper);
    }

    /**
     * Callbacks for a class using this instance of {@link CardsWrapper} for its card management.
     *
     * To use it, simply call {@link #setCardsCallback(CardsCallBack)} and pass an
     * implementation of this interface.
     *
     * Note that {@link #attachToView(String)} and {@link #detachFromView(String)} use
     * and call these methods.
     */
    public interface CardsCallBack {
        /**
         * Called when a card is attached to the view.
         *
         * @param cardsWrapper The {@link CardsWrapper} that was used.
         * @param cardTag      The tag of the attached card.
         * @param changed      Whether the card was in fact attached, false if it was already attached.
         */
        void onCardAttached(CardsWrapper cardsWrapper, String cardTag, boolean changed);

        /**
         * Called when a card is detached from the view.
         *
         * Note that if card was in fact detached as a result of the operation, {@code onCardDetached}
         * will be called only once the exit animation ended. Otherwise, it will be called immediately.
         *
         * @param cardsWrapper The {@link CardsWrapper} that was used.
         * @param cardTag      The tag of the detached card.
         * @param changed      Whether the card was in fact detached, false if it was not attached.
         */
        void onCardDetached(CardsWrapper cardsWrapper, String cardTag, boolean changed);
    }

    /**
     * Fallback instance that does nothing.
     */
    private static class Fallback implements CardsCallBack {
        public static final CardsCallBack INSTANCE;

        static {
            INSTANCE = new Fallback();
        }

        @Override
        public void onCardAttached(CardsWrapper cardsWrapper, String cardTag,
                boolean changed) {
        }

        @Override
        public void onCardDetached(CardsWrapper cardsWrapper, String cardTag,
                boolean changed) {
        }
    }

    private static class Info implements Comparable<Info> {
        public final String mCardTag;
        public final int mHeaderOrFooter;
        public final int mPosition;

        public boolean mIsDraggable;
        public boolean mHasBeenAttachedToView;
        public final CardFragment mFragment;
        public final ViewGroup mContainer;

        public final ValueAnimator mEnterAnimator;
        public final ValueAnimator mExitAnimator;

        private Info(CardsWrapper wrapper, Builder builder) {
            mPosition = builder.mPosition;
            mFragment = builder.mCardFragment;
            mEnterAnimator = builder.mEnterAnimator;
            mExitAnimator = builder.mExitAnimator;
            mHeaderOrFooter = builder.mHeaderOrFooter;
            mIsDraggable = builder.mIsDraggable;
            mHasBeenAttachedToView = false;

            // Create info based on current fragment
            final String tag = mFragment.getClass().getCanonicalName();

            mContainer = new FrameLayout(wrapper.mContext);

            // The id is looked up from the tag, giving the same frame id for the same card class
            // each time.
            final int containerId = ViewIdGenerator.INSTANCE.getViewId(tag);
            mContainer.setId(containerId);
            mContainer.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            mCardTag = tag;

            // Pass tag and current wrapper instance to the card.
            mFragment.setCardTag(mCardTag);
            mFragment.setCardsWrapper(wrapper);
        }

        public static Info create(CardsWrapper wrapper, Builder builder) {
            return new Info(wrapper, builder);
        }

        @Override
        public int compareTo(@NonNull Info another) {
            // Cards are ordered only by position; unpositioned cards at -1 sort before every
            // positioned card.
            return Integer.valueOf(mPosition)
                    .compareTo(another.mPosition);
        }
    }
}
