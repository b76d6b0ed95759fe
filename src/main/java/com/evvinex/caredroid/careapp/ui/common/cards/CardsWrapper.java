/*
 * Hosts card fragments inside two vertical drag-capable containers, one for the header and one for
 * the footer of a ListView or plain ViewGroup, and drives their fragment transactions, show/hide
 * state and enter/exit animations. A card is described with Builder and turned into an Info that
 * owns a FrameLayout slot. That slot is inserted into the header or footer container by position,
 * and the card's fragment is placed into it and hidden in one committed transaction. attachToView
 * then shows the fragment and plays its enter animation, while detachFromView plays the exit
 * animation before hiding it; both report to the CardsCallBack. Cards are keyed by tag in
 * mCardsMap and also kept in mSortedInfo, with fragment operations batched into one pending
 * transaction that finishUpdate commits.
 */
package com.evvinex.caredroid.careapp.ui.common.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.evvinex.caredroid.ktx.LoggableLoggerKt;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.view.DragLinearLayout;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;

import java.util.List;
import java.util.TreeMap;

/**
 * Implements the hierarchy listener only for the intro-animation path, where it waits for the
 * footer container to be added to the parent before enabling layout transitions.
 */
public class CardsWrapper implements ViewGroup.OnHierarchyChangeListener {

    private static final String TAG = "CardsWrapper";

    public static int getMinCount() {
        return 2;
    }

    /**
     * Values for Builder.mHeaderOrFooter; getContainer maps 0 to the header container, 1 to the
     * footer container and any other value to null.
     */
    public static final int HEADER_CARD = 0;
    public static final int FOOTER_CARD = 1;

    /**
     * Runtime record of one added card, built inside add. Its constructor creates the FrameLayout
     * slot the fragment is placed into and hands the fragment its tag and this wrapper.
     */
    public static class Info implements Comparable<Info> {

        public final int mHeaderOrFooter;
        public final CardFragment mFragment;
        public final ValueAnimator mEnterAnimator;
        public final ValueAnimator mExitAnimator;
        public final ViewGroup mContainer;
        public final String mCardTag;
        /**
         * -1 means no requested position, in which case addCardViewToContainer appends the slot to
         * the end of its container.
         */
        public final int mPosition;
        public boolean mIsDraggable;
        /**
         * True between a first attachToView and the next detachFromView; it decides whether those
         * calls run animations and transactions or only notify the callback. detachFromView clears
         * it at once, before any exit animation finishes.
         */
        public boolean mHasBeenAttachedToView;

        public Info(CardsWrapper wrapper, Builder builder) {
            mPosition = builder.mPosition;
            mFragment = builder.mCardFragment;
            mEnterAnimator = builder.mEnterAnimator;
            mExitAnimator = builder.mExitAnimator;
            mHeaderOrFooter = builder.mHeaderOrFooter;
            mIsDraggable = builder.mIsDraggable;
            mHasBeenAttachedToView = false;
            // The canonical class name serves both as the card tag and as the key for the slot's
            // view id, so a wrapper can hold one card per fragment class. Anonymous or local
            // fragment classes have no canonical name and would give a null tag.
            String fragmentName = mFragment.getClass().getCanonicalName();
            mContainer = new FrameLayout(wrapper.mContext);
            // attachFragment later replaces into the view with this id, so the fragment lands in
            // this slot.
            mContainer.setId(ViewIdGenerator.INSTANCE.getViewId(fragmentName));
            mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mCardTag = fragmentName;
            mFragment.setCardTag(mCardTag);
            mFragment.setCardsWrapper(wrapper);
        }

        @Override
        public int compareTo(Info info) {
            // Orders cards by requested position, e.g. 2 sorts before 5; unpositioned cards (-1)
            // sort before every positioned one.
            return Integer.valueOf(mPosition).compareTo(info.mPosition);
        }
    }

    /**
     * Mutable description of a card consumed by add. By default a card goes to the header
     * (mHeaderOrFooter is 0, HEADER_CARD), has no position, is not draggable and has no
     * animations.
     */
    public static class Builder {

        public int mHeaderOrFooter;
        public int mPosition = -1;
        public CardFragment mCardFragment;
        public ValueAnimator mEnterAnimator;
        public ValueAnimator mExitAnimator;
        public boolean mIsDraggable;

        public static Builder create() {
            return new Builder();
        }

        /**
         * The enter fade runs alpha 0 to 1 on an ObjectAnimator with no target yet; attachToView
         * sets the target to the card's slot. The exit animator is created without values and is
         * given a HeightAnimator listener that detachFromView prepares against the slot.
         */
        public static Builder createWithAnimation(long duration) {
            return Builder.create()
                    .withEnterAnimation(ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f).setDuration(duration),
                            new CardAnimationListener.AlphaAnimator())
                    .withExitAnimation(new ValueAnimator().setDuration(duration), new CardAnimationListener.HeightAnimator());
        }

        public Builder atPosition(int position) {
            mPosition = position;
            return this;
        }

        public Builder inHeader() {
            mHeaderOrFooter = HEADER_CARD;
            return this;
        }

        public Builder inFooter() {
            mHeaderOrFooter = FOOTER_CARD;
            return this;
        }

        public Builder isDraggable(boolean isDraggable) {
            this.mIsDraggable = isDraggable;
            return this;
        }

        public Builder withFragment(CardFragment fragment) {
            mCardFragment = fragment;
            return this;
        }

        /**
         * Each listener is registered both as lifecycle listener and as update listener; attach
         * and detach later fetch them back through CardAnimationListener.getListeners to retarget
         * and prepare them.
         */
        public Builder withEnterAnimation(ValueAnimator enterAnimator, CardAnimationListener... listeners) {
            mEnterAnimator = enterAnimator;
            for (CardAnimationListener listener : listeners) {
                mEnterAnimator.addListener(listener);
                mEnterAnimator.addUpdateListener(listener);
            }
            return this;
        }

        public Builder withExitAnimation(ValueAnimator exitAnimator, CardAnimationListener... listeners) {
            mExitAnimator = exitAnimator;
            for (CardAnimationListener listener : listeners) {
                mExitAnimator.addListener(listener);
                mExitAnimator.addUpdateListener(listener);
            }
            return this;
        }
    }

    public interface CardFragmentInterface {
        void setCardsWrapper(CardsWrapper wrapper);
        void setCardTag(String cardTag);
        void setupSwapAnimation(FragmentTransaction fragmentTransaction);
        void onVisibilityChanged(boolean isVisible);
    }

    public interface CardsCallBack {
        void onCardAttached(CardsWrapper cardsWrapper, String cardTag, boolean firstTime);
        void onCardDetached(CardsWrapper cardsWrapper, String cardTag, boolean firstTime);
    }

    public static class Fallback implements CardsCallBack {
        public static final CardsCallBack INSTANCE = new Fallback();

        @Override
        public void onCardAttached(CardsWrapper cardsWrapper, String cardTag, boolean firstTime) {
            //no op
        }

        @Override
        public void onCardDetached(CardsWrapper cardsWrapper, String cardTag, boolean firstTime) {
            //no op
        }
    }

    /**
     * Static, so every wrapper in the process synchronizes on one monitor. Methods that call each
     * other while holding it, such as add calling isAdded, rely on Java monitor reentrancy.
     */
    public static final Object sLock = new Object();
    /**
     * Holds the same Info objects as mCardsMap; add inserts into both, while remove and
     * detachAllFromView clear both. Its order is what addCardViewToContainer uses to place new
     * slots, while the map gives lookup by tag.
     */
    public final SortedList<Info> mSortedInfo = new SortedList<Info>();
    public final TreeMap<String, Info> mCardsMap;
    public final DragLinearLayout mHeaderCardsContainer;
    public final DragLinearLayout mFooterCardsContainer;
    /**
     * Not applied in the constructor; it reaches the containers only through the delayed post in
     * onChildViewAdded.
     */
    public final LayoutTransition mLayoutTransition;
    public Context mContext;
    public ViewGroup mParentView;
    public ListView mListView;
    public FragmentManager mFragmentManager;
    public Class<? extends BaseFragment> mParentClazz;
    /**
     * Pending transaction shared by the fragment helpers: ensureTransaction opens it lazily and
     * finishUpdate commits and clears it, so several operations in one call go out as a single
     * commit.
     */
    public FragmentTransaction mCurrTransaction;
    /**
     * Starts as the no-op Fallback so notifications can be sent before any callback is set.
     */
    public CardsCallBack mCardsCallBack = Fallback.INSTANCE;

    /**
     * @param context         current context
     * @param fragmentManager fragment manager that will be used to manage the cards' fragments
     * @param parentClazz     parent fragment class of the cards in this wrapper
     */
    public CardsWrapper(Context context, FragmentManager fragmentManager, Class<? extends BaseFragment> parentClazz) {
        mContext = context;
        mCardsMap = new TreeMap<String, Info>();
        mFragmentManager = fragmentManager;
        mParentClazz = parentClazz;
        mLayoutTransition = CardLayoutTransition.Companion.obtainCardWrapperTransition();

        // Each wrapper's two containers get freshly generated ids, unlike card slots, whose ids
        // are looked up by fragment class name.
        int headerContainerId = ViewIdGenerator.INSTANCE.generateViewId();
        int footerContainerId = ViewIdGenerator.INSTANCE.generateViewId();
        mHeaderCardsContainer = new DragLinearLayout(mContext);
        mHeaderCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderCardsContainer.setId(headerContainerId);
        // AbsListView layout params let the same containers be passed to
        // ListView.addHeaderView/addFooterView as well as added to a plain ViewGroup.
        AbsListView.LayoutParams headerLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderCardsContainer.setLayoutParams(headerLP);
        mFooterCardsContainer = new DragLinearLayout(mContext);
        mFooterCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterCardsContainer.setId(footerContainerId);
        AbsListView.LayoutParams footerLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooterCardsContainer.setLayoutParams(footerLP);
    }

    public Class<? extends BaseFragment> getParentClazz() {
        return mParentClazz;
    }

    /**
     * A headerOrFooterCard value other than the two constants matches no case and adds nothing.
     */
    private void addCard(int headerOrFooterCard, int position, CardFragment card) {
        switch (headerOrFooterCard) {
            case HEADER_CARD:
                add(Builder.create().inHeader().atPosition(position).withFragment(card));
                break;
            case FOOTER_CARD:
                add(Builder.create().inFooter().atPosition(position).withFragment(card));
                break;
        }
    }

    public void addInHeader(int position, CardFragment fragment) {
        addCard(HEADER_CARD, position, fragment);
    }

    public void addInFooter(int position, CardFragment fragment) {
        addCard(FOOTER_CARD, position, fragment);
    }

    /**
     * Index to scroll to for a card: the count of the cards placed before it in the header and
     * then the footer, or 0 when no card has this tag.
     */
    public int getCardIndex(String cardTag) {
        // Example: the header holds three slots and the card is the second slot in the footer; the
        // first loop counts 3 without a match and the second returns 3 + 1 = 4. A known tag whose
        // slot is in neither container returns the total child count.
        synchronized (sLock) {
            final Info cardInfo = mCardsMap.get(cardTag);
            int cardCount = 0;
            if (cardInfo != null) {
                for (int i = 0; i < mHeaderCardsContainer.getChildCount(); i++) {
                    if (cardInfo.mContainer == mHeaderCardsContainer.getChildAt(i)) {
                        return cardCount;
                    }
                    cardCount++;
                }
                for (int i = 0; i < mFooterCardsContainer.getChildCount(); i++) {
                    if (cardInfo.mContainer == mFooterCardsContainer.getChildAt(i)) {
                        return cardCount;
                    }
                    cardCount++;
                }
            }
            return cardCount;
        }
    }

    /**
     * Order matters: the duplicate check runs before any state change, map and list are filled
     * before placement because placement reads mSortedInfo, and the fragment is replaced then
     * hidden in one transaction so it stays invisible until attachToView. A duplicate tag throws
     * IllegalStateException after the Info constructor has already set the fragment's tag and
     * wrapper.
     */
    public void add(Builder builder) {
        synchronized (sLock) {
            Info cardInfo = new Info(this, builder);
            ensureNoDuplicateCards(cardInfo);
            mSortedInfo.add(cardInfo);
            mCardsMap.put(cardInfo.mCardTag, cardInfo);
            addCardViewToContainer(cardInfo);
            attachFragment(cardInfo);
            hideFragment(cardInfo);

            finishUpdate();
        }
    }

    public void setOnViewSwapListener(DragLinearLayout.OnViewSwapListener onViewSwapListener) {
        mHeaderCardsContainer.setOnViewSwapListener(onViewSwapListener);
        mFooterCardsContainer.setOnViewSwapListener(onViewSwapListener);
    }

    public void setListViewContainer(ListView listViewContainer) {
        mHeaderCardsContainer.setContainerListView(listViewContainer);
        mFooterCardsContainer.setContainerListView(listViewContainer);
    }

    public void setScrollViewContainer(ScrollView listViewContainer) {
        mHeaderCardsContainer.setContainerScrollView(listViewContainer);
        mFooterCardsContainer.setContainerScrollView(listViewContainer);
    }

    public boolean isAdded(String cardTag) {
        synchronized (sLock) {
            return mCardsMap.containsKey(cardTag);
        }
    }

    /**
     * The exit animation (if any) is started, but the view leaves its container at once. The
     * fragment is removed from the fragment manager too.
     */
    public void remove(String cardTag) {
        // Unknown tags are ignored. detachFromView runs first because it looks the card up in
        // mCardsMap, so the map entry is dropped last; without an exit animator the hide is
        // committed inside it, then view and fragment removal share a second commit.
        synchronized (sLock) {
            Info cardInfo = getInfo(cardTag);
            if (cardInfo != null) {
                detachFromView(cardTag);
                removeCardViewFromContainer(cardInfo);
                removeFragment(cardInfo);
                finishUpdate();
                mCardsMap.remove(cardTag);
                mSortedInfo.remove(cardInfo);
            }
        }
    }

    public CardFragment get(String cardTag) {
        synchronized (sLock) {
            Info info = getInfo(cardTag);
            return info == null ? null : info.mFragment;
        }
    }

    public View getCardView(String cardTag) {
        synchronized (sLock) {
            Info info = getInfo(cardTag);
            return info == null ? null : info.mContainer;
        }
    }

    /**
     * Unhooks the layout transition and hierarchy listener from whichever parent the last attach
     * recorded; the header and footer containers keep their own transitions.
     */
    public void destroyView() {
        if (mListView != null) {
            mListView.setLayoutTransition(null);
            mListView.setOnHierarchyChangeListener(null);
        }
        if (mParentView != null) {
            mParentView.setLayoutTransition(null);
            mParentView.setOnHierarchyChangeListener(null);
        }
    }

    public void setCardsCallback(CardsCallBack callback) {
        this.mCardsCallBack = callback;
    }

    private void ensureNoDuplicateCards(Info cardInfo) {
        if (isAdded(cardInfo.mCardTag)) {
            throw new IllegalStateException(
                    String.format("Attempted to add duplicate card: %s.", cardInfo.mCardTag) +
                            "\nCheck your fragment transactions, check your fragment tags.");
        }
    }

    private void addCardViewToContainer(Info cardInfo) {
        DragLinearLayout container = getContainer(cardInfo);
        cardInfo.mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // -1 means append: ViewGroup.addView treats index -1 as the end of the child list.
        int indexOfCardInContainer = -1;
        if (cardInfo.mPosition != -1) {
            // Only cards whose slot already sits in this container count, so the new card (its
            // slot has no parent yet) and cards of the other container are skipped.
            ListProcessor<Info> listProcessor = ListProcessor.on(mSortedInfo);
            listProcessor.filter(new ListProcessor.ListFilter<Info>() {
                @Override
                public boolean keep(Info info) {
                    return info.mContainer.getParent() == container;
                }
            });
            List<Info> infoList = listProcessor.asList();
            // Finds the first neighbour the new card sorts before. Example with existing positions
            // 1, 3, 5 and new position 4: i=0 fails since 4 is not below 1, i=1 fails since 4 is
            // not below 3, i=2 matches 4 < 5 and 4 > 3, giving index 2. A position above all
            // others finds no match and keeps -1.
            for (int i = 0; i < infoList.size(); i++) {
                Info info = infoList.get(i);
                if (i == 0 && cardInfo.compareTo(info) < 0) {
                    indexOfCardInContainer = 0;
                    break;
                } else if ((i > 0 && cardInfo.compareTo(info) < 0 && cardInfo.compareTo(infoList.get(i - 1)) > 0)) {
                    indexOfCardInContainer = i;
                    break;
                }
            }
        }

        // Caps the index at the number of children actually present; -1 stays -1 because it is
        // already smaller.
        indexOfCardInContainer = Math.min(container.getChildCount(), indexOfCardInContainer);
        if (cardInfo.mIsDraggable) {
            container.addDragView(cardInfo.mContainer, cardInfo.mContainer, indexOfCardInContainer);
        } else {
            container.addView(cardInfo.mContainer, indexOfCardInContainer);
        }
    }

    private void removeCardViewFromContainer(Info cardInfo) {
        DragLinearLayout container = getContainer(cardInfo);
        container.removeView(cardInfo.mContainer);
    }

    /**
     * Returns without queuing anything when the fragment manager is destroyed, so add still
     * records the card and its slot but no fragment is placed into it.
     */
    private void attachFragment(Info cardInfo) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        CardFragment fragment = cardInfo.mFragment;
        String tag = cardInfo.mCardTag;
        // A fragment already registered under this tag is removed in the same transaction before
        // replace puts the new instance into the slot.
        CardFragment existingCardFragment = (CardFragment) mFragmentManager.findFragmentByTag(tag);
        if (existingCardFragment != null) {
            mCurrTransaction.remove(existingCardFragment);

            LoggableLoggerKt.whenLoggable("CZFragmentRefactor", String.format("Removing fragment -> %s", tag));
        }

        DEBUG("Replacing card #" + cardInfo.mCardTag + ": f=" + fragment);
        LoggableLoggerKt.whenLoggable("CZFragmentRefactor", String.format("Replacing fragment -> %s ", tag));
        // replace also removes any fragment currently added to the slot's container id.
        mCurrTransaction.replace(cardInfo.mContainer.getId(), fragment, tag);
    }

    private void showFragment(Info cardInfo) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        mCurrTransaction.show(cardInfo.mFragment);
    }

    /**
     * Like showFragment, this only queues onto the pending transaction; nothing takes effect until
     * finishUpdate commits.
     */
    private void hideFragment(Info cardInfo) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        mCurrTransaction.hide(cardInfo.mFragment);
    }

    /**
     * Prefers the instance the manager knows under the tag, which may be a different object from
     * the Info's fragment; otherwise removes the Info's own fragment.
     */
    private void removeFragment(Info cardInfo) {
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        ensureTransaction();
        CardFragment existingCardFragment = (CardFragment) mFragmentManager.findFragmentByTag(cardInfo.mCardTag);
        if (existingCardFragment != null) {
            DEBUG("Remove card #" + cardInfo.mCardTag + ": f=" + existingCardFragment + " v=" + existingCardFragment.getView());
            mCurrTransaction.remove(existingCardFragment);
        } else {
            mCurrTransaction.remove(cardInfo.mFragment);
        }
    }

    /**
     * Final step of a real detach: queues and commits the hide, then reports firstTime=true. It
     * runs either directly from detachFromView or later from the exit animator's end/cancel
     * callback, where it is not inside the sLock block.
     */
    private void innerDetachFromView(Info cardInfo) {
        hideFragment(cardInfo);
        finishUpdate();
        getCardsCallBack().onCardDetached(this, cardInfo.mCardTag, true);
    }

    public boolean attachToView(String cardTag) {
        return attachToView(cardTag, false);
    }

    /**
     * Returns false on a first attach and true if the card was already attached, in which case
     * only onCardAttached fires with firstTime=false. An unknown tag throws IllegalStateException
     * once the lock is released. A running exit animation is cancelled first; its cancel listener
     * hides and commits the card, and the flag is already false, so the show below follows.
     */
    public boolean attachToView(String cardTag, boolean skipAnimation) {
        synchronized (sLock) {
            Info info = getInfo(cardTag);
            if (info != null) {
                boolean isFirstAttach = !info.mHasBeenAttachedToView;
                if (info.mExitAnimator != null && info.mExitAnimator.isRunning()) {
                    info.mExitAnimator.cancel();
                }

                if (isFirstAttach) {
                    showFragment(info);

                    // The animator and each listener are pointed at this card's slot on every
                    // attach, and listeners are prepared with onPrepareAnimation before start().
                    if (info.mEnterAnimator != null && !skipAnimation) {
                        info.mEnterAnimator.setTarget(info.mContainer);
                        Iterable<CardAnimationListener> listeners = CardAnimationListener.getListeners(info.mEnterAnimator);
                        for (CardAnimationListener listener : listeners) {
                            listener.setTarget(info.mContainer);
                            listener.onPrepareAnimation(info.mEnterAnimator, info.mContainer);
                        }

                        info.mEnterAnimator.start();
                    }
                    // The flag is set after the commit and before the callback, so a callback that
                    // checks isAttachedToView sees true.
                    finishUpdate();
                    info.mHasBeenAttachedToView = true;
                    getCardsCallBack().onCardAttached(this, info.mCardTag, isFirstAttach);
                } else {
                    getCardsCallBack().onCardAttached(this, info.mCardTag, isFirstAttach);
                }
                return !isFirstAttach;
            }
        }
        throw new IllegalStateException(
                String.format("Can't attach card to view, card tag not found. Is %s the correct card tag?", cardTag));
    }

    public boolean detachFromView(String cardTag) {
        return detachFromView(cardTag, false);
    }

    /**
     * Returns false for a real detach of an attached card and true if it was already detached, in
     * which case only onCardDetached fires with firstTime=false. Because the flag is cleared right
     * away, an attachToView during the exit animation treats the card as detached and cancels that
     * animation.
     */
    public boolean detachFromView(String cardTag, boolean skipAnimation) {
        synchronized (sLock) {
            Info info = getInfo(cardTag);
            if (info != null) {
                boolean isFirstDetach = info.mHasBeenAttachedToView;

                if (info.mEnterAnimator != null && info.mEnterAnimator.isRunning()) {
                    info.mEnterAnimator.cancel();
                }

                if (isFirstDetach) {
                    info.mHasBeenAttachedToView = false;
                    if (info.mExitAnimator != null && !skipAnimation) {
                        info.mExitAnimator.setTarget(info.mContainer);
                        Iterable<CardAnimationListener> listeners = CardAnimationListener.getListeners(info.mExitAnimator);
                        for (CardAnimationListener listener : listeners) {
                            listener.setTarget(info.mContainer);
                            listener.onPrepareAnimation(info.mExitAnimator, info.mContainer);
                        }
                        // This listener removes itself on end or cancel, so listeners do not pile
                        // up on the shared exit animator across detaches.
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
                        // With no exit animator, or when skipAnimation is set, the hide is queued
                        // and committed at once.
                        innerDetachFromView(info);
                    }
                } else {
                    getCardsCallBack().onCardDetached(this, info.mCardTag, isFirstDetach);
                }
                return !isFirstDetach;
            }
        }
        throw new IllegalStateException(
                String.format("Can't detach card from view, card tag not found. Is %s the correct card tag?", cardTag));
    }

    private Info getInfo(String cardTag) {
        return mCardsMap.get(cardTag);
    }

    public boolean isAttachedToView(String cardTag) {
        synchronized (sLock) {
            Info info = getInfo(cardTag);
            return info != null && info.mHasBeenAttachedToView;
        }
    }

    private DragLinearLayout getContainer(Info cardInfo) {
        if (cardInfo.mHeaderOrFooter == HEADER_CARD) {
            return mHeaderCardsContainer;
        } else if (cardInfo.mHeaderOrFooter == FOOTER_CARD) {
            return mFooterCardsContainer;
        }
        return null;
    }

    /**
     * Attach the cards to the specified {@link ViewGroup}.
     *
     * @param parentContainer parent ViewGroup that will parent the cards' views.
     */
    public void attach(ViewGroup parentContainer) {
        attach(parentContainer, false);
    }

    /**
     * Attach the cards to the specified {@link ViewGroup}.
     *
     * @param parentContainer       parent ViewGroup that will parent the cards' views.
     * @param playIntroAnimation    whether to listen for the containers being added so the layout transitions get set afterwards
     */
    public void attach(ViewGroup parentContainer, boolean playIntroAnimation) {
        // Every existing child of the parent is removed first, then the header and footer
        // containers are added in that order, the footer last, which is what onChildViewAdded
        // waits for. mListView is cleared so destroyView only touches this parent.
        synchronized (sLock) {
            mListView = null;
            mParentView = parentContainer;
            mParentView.removeAllViews();
            if (playIntroAnimation) {
                mParentView.setOnHierarchyChangeListener(this);
            }
            mParentView.addView(mHeaderCardsContainer);
            mParentView.addView(mFooterCardsContainer);
        }
    }

    /**
     * Attach the cards to the specified {@link ListView}.
     * The all the cards' views will be added as header and footer views of the ListView.
     *
     * @param listView listview that will parent the cards' views
     */
    public void attach(ListView listView) {
        attach(listView, false);
    }

    /**
     * Attach the cards to the specified {@link ListView}.
     * The all the cards' views will be added as header and footer views of the ListView.
     *
     * @param listView              listview that will parent the cards' views
     * @param playIntroAnimation    whether to register this wrapper as the ListView's hierarchy change listener
     */
    public void attach(ListView listView, boolean playIntroAnimation) {
        // isSelectable false keeps the header and footer card rows from being selectable list
        // items.
        synchronized (sLock) {
            mListView = listView;
            mParentView = null;

            if (playIntroAnimation) {
                mListView.setOnHierarchyChangeListener(this);
            }
            mListView.addHeaderView(mHeaderCardsContainer, null, false);
            mListView.addFooterView(mFooterCardsContainer, null, false);
        }
    }

    /**
     * Takes the card containers out of the given {@link ViewGroup} again (see {@link #attach(ViewGroup)}).
     */
    public void detach(ViewGroup parentContainer) {
        // Only the two containers are removed and both parent references cleared; destroyView is
        // what resets the parent's transition and listener.
        synchronized (sLock) {
            parentContainer.removeView(mHeaderCardsContainer);
            parentContainer.removeView(mFooterCardsContainer);
            mListView = null;
            mParentView = null;
        }
    }

    /**
     * Force the detach of all the cards that are in the wrapper.
     */
    public void detachAllFromView() {
        // skipAnimation true makes each attached card hide and commit synchronously; cards not
        // attached only trigger onCardDetached with false. Afterwards only the bookkeeping is
        // cleared, while slots stay in their containers and fragments stay in the manager.
        synchronized (sLock) {
            for (Info info : mCardsMap.values()) {
                detachFromView(info.mCardTag, true);
            }
            mCardsMap.clear();
            mSortedInfo.clear();
        }
    }

    //[WORKAROUND] avoid enter animation to be triggered on initial display of the cards
    // -> all views should be created, layout should be computed and THEN re-set layout transition
    @Override
    public void onChildViewAdded(View parent, final View child) {
        // attach adds the footer container second, so its arrival means both containers are in the
        // parent. Handler() binds to the calling thread's Looper, so this needs to run on a thread
        // with a Looper.
        if (parent == mParentView && child == mFooterCardsContainer) {
            //we dont care anymore
            mParentView.setOnHierarchyChangeListener(null);
            // After 2000 ms both containers get the same LayoutTransition instance.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHeaderCardsContainer != null && mFooterCardsContainer != null) {
                        mHeaderCardsContainer.setLayoutTransition(mLayoutTransition);
                        mFooterCardsContainer.setLayoutTransition(mLayoutTransition);
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    public CardsCallBack getCardsCallBack() {
        return mCardsCallBack;
    }

    /**
     * Reuses an open transaction so consecutive helper calls batch into one commit.
     */
    private void ensureTransaction() {
        if (mCurrTransaction == null) {
            mCurrTransaction = mFragmentManager.beginTransaction();
        }
    }

    /**
     * commitAllowingStateLoss lets the commit proceed after the host's state is saved, with the
     * risk that this change is lost on restore; the commit itself is scheduled, not run
     * immediately.
     */
    private void finishUpdate() {
        if (mCurrTransaction != null) {
            mCurrTransaction.commitAllowingStateLoss();
            mCurrTransaction = null;
        }
    }

    /**
     * Forces scheduled commits, such as those from finishUpdate, to run now; returns whether
     * anything was executed.
     */
    public boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }

    /**
     * Forwards the flag to every card's fragment, whether or not that card is attached to view.
     */
    public void setCardVisibilityChanged(boolean isVisible) {
        synchronized (sLock) {
            for (Info info : mCardsMap.values()) {
                info.mFragment.onVisibilityChanged(isVisible);
            }
        }
    }

    public static void DEBUG(String msg) {
        Log.isLoggable(TAG, Log.VERBOSE);
    }
}
