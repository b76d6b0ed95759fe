/*
 * Shows the More screen: nine module shortcuts laid out as cards, two per row, inside a scroll
 * view. When the current person loads, the cards are built once per view. If the fragment was
 * opened with a source URI naming one of these modules, that module is launched the first time.
 * Taps and that launch both go through launchMoreItem. It asks the parent fragment, acting as
 * module callback, to view the chosen module for this fragment's person.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.BadgeView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item listener through MoreAdapter, which holds it only weakly.
 */
public class MoreViewFragment extends BaseFragment implements OnMoreItemListener {
    public static final String TAG = MoreViewFragment.class.getCanonicalName();
    /**
     * A float so it can go straight into setWeightSum; the int row counter is compared against it.
     */
    public static final float MAX_CARD_PER_ROW = 2;

    /**
     * Returned to the base class by getScrollableContainer and pointed at mScrollRoot in
     * onCreateView.
     */
    public final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    @BindView(R.id.module_health_toolbar)
    public AppToolbar mAppToolbar;

    @BindView(R.id.module_health_root)
    public NestedScrollView mScrollRoot;

    @BindView(R.id.module_health_container)
    public LinearLayout mMoreContainer;

    /**
     * Starts as the no-op fallback so module actions do nothing when there is no parent callback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public MoreAdapter mMoreAdapter;

    /**
     * Reset in onViewCreated so the cards are rebuilt for each new view.
     */
    public boolean mViewInitialized = false;
    /**
     * Never reset, so the source module is launched at most once per fragment instance, even when
     * the view is recreated.
     */
    private boolean mSourceItemLaunched = false;

    public static MoreViewFragment newInstance(Uri uri) {
        return setupInstance(new MoreViewFragment(), uri);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMoreAdapter = new MoreAdapter(getActivity(), this);
        // The parent fragment is cast to ModuleCallback, which throws if it has another type; a
        // null parent leaves the no-op fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // mScrollRoot has to be bound by the time the base onCreateView returns, since the
        // container is pointed at it here.
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewInitialized = false;
    }

    @Override
    public AppToolbar provideAppToolbar() {
        return mAppToolbar;
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        // Person loads can arrive more than once while the person is observed; this guard builds
        // the cards and tracks the page view only once per view.
        if (!mViewInitialized) {
            mViewInitialized = true;

            // Each module name must match a ModuleConfig name for the source lookup, and it is
            // also the target passed on launch.
            final List<MoreItem> moreItems = new ArrayList<>(6);
            moreItems.add(new MoreItem("achievements", R.string.module_title_achievements, R.drawable.icon_trophy));
            moreItems.add(new MoreItem("community", R.string.module_title_community, R.drawable.icon_nav_community));
            moreItems.add(new MoreItem("insurance", R.string.module_title_insurance, R.drawable.icon_insurance));
            moreItems.add(new MoreItem("journal", R.string.module_title_journal, R.drawable.icon_journal));
            moreItems.add(new MoreItem("contacts", R.string.module_title_contacts, R.drawable.icon_contacts));
            moreItems.add(new MoreItem("calendar", R.string.module_title_calendar, R.drawable.icon_calendar));
            moreItems.add(new MoreItem("to-dos", R.string.module_title_todos, R.drawable.icon_todo));
            moreItems.add(new MoreItem("notes", R.string.module_title_notes, R.drawable.icon_notes));
            moreItems.add(new MoreItem("files", R.string.module_title_photosfiles, R.drawable.icon_add_photo));

            buildHealthItemsView(moreItems);

            // When the fragment was opened with a source URI, the item for that module is launched
            // once, the first time the cards are built.
            final MoreItem selectItem = mSourceItemLaunched ? null : resolveMoreItemFromSourceUri(moreItems);
            if (null != selectItem) {
                mSourceItemLaunched = true;
                launchMoreItem(selectItem, ModuleUri.getSource(getSourceUri()));
            }

            // Inside the guard, so one page-view event is sent per built view.
            trackPageViewed();
        }
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public void onMoreItemClickAsked(MoreItem moreItem) {
        // Taps on a card are recorded with "More" as their source.
        launchMoreItem(moreItem, "More");
    }

    @Override
    public void onMoreItemBindBadgeAsked(MoreItem moreItem, BadgeView badgeView) {
        // no badge
    }

    /**
     * Example with nine items: cards 1 to 8 fill four rows, each attached when the counter reaches
     * two. Card 9 opens a fifth row with one card, which is attached after the loop and padded
     * with one invisible card.
     */
    private void buildHealthItemsView(List<MoreItem> items) {
        int cardRow = 0;

        // Clears earlier cards so a rebuild does not add a second set.
        mMoreContainer.removeAllViews();

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 against the row's weight sum of 2 gives each card half the row width.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        LinearLayout card = null;

        for (int i = 0; i < items.size(); i++) {
            final MoreItem item = items.get(i);

            if (cardRow == 0) {
                card = new LinearLayout(getActivity());
                card.setOrientation(LinearLayout.HORIZONTAL);
                card.setWeightSum(MAX_CARD_PER_ROW);
                card.setLayoutParams(childParams);
            }

            if (cardRow < MAX_CARD_PER_ROW) {
                final View view = mMoreAdapter.mInflater.inflate(R.layout.list_item_more_card, null, false);

                final TextView cardTitle = (TextView) view.findViewById(R.id.list_item_more_card_title);
                final AppCompatImageView cardIcon = ViewUtils.findById(view, R.id.list_item_more_card_img);
                final BadgeView cardBadgeView = (BadgeView) view.findViewById(R.id.list_item_more_card_badge);

                final WeakReference<OnMoreItemListener> listener = mMoreAdapter.mListener;

                cardTitle.setText(item.getTitleRes());
                cardIcon.setImageResource(item.getIconRes());

                // Each card gets its own wrapper sharing the adapter's weak listener, so taps
                // reach onMoreItemClickAsked only while this fragment is alive.
                view.setOnClickListener(new MoreAdapter.OnMoreClickListenerWrapper(item, listener));

                // Lets the listener fill the card's badge; this fragment's implementation leaves
                // it untouched.
                final OnMoreItemListener onMoreItemListener = listener.get();
                if (null != onMoreItemListener) {
                    onMoreItemListener.onMoreItemBindBadgeAsked(item, cardBadgeView);
                }

                view.setLayoutParams(cardParams);
                card.addView(view);

                cardRow++;
            }

            // A full row is attached and the counter restarts, so the next item opens a new row.
            if (cardRow == MAX_CARD_PER_ROW) {
                mMoreContainer.addView(card);
                cardRow = 0;
            }
        }

        // Attaches a partly filled last row, which the loop did not add; a full last row already
        // has a parent and is skipped.
        if (null != card && null == card.getParent()) {
            mMoreContainer.addView(card);
        }
        // cardRow is zero after a full last row, and then no placeholders are added.
        fillRowWithEmptyCards(card, cardParams, cardRow);
    }

    private void fillRowWithEmptyCards(LinearLayout card, LinearLayout.LayoutParams cardParams, int cardCount) {
        if (cardCount > 0) {
            while (cardCount < MAX_CARD_PER_ROW) {
                final View view = mMoreAdapter.mInflater.inflate(R.layout.list_item_more_card, null, false);

                // INVISIBLE rather than GONE, so the placeholder still takes its half of the width
                // and the real card keeps half width.
                view.setVisibility(View.INVISIBLE);
                view.setLayoutParams(cardParams);
                card.addView(view);

                cardCount++;
            }
        }
    }

    /**
     * Returns the item whose module name equals the name of the module registered for the source
     * URI, or null when there is no source URI or no match.
     */
    private MoreItem resolveMoreItemFromSourceUri(List<MoreItem> items) {
        if (getSourceUri() != Uri.EMPTY) {
            final ModuleConfig moduleConfig = ModulesProvider.getInstance().get(getSourceUri());
            for (MoreItem moreItem : items) {
                if (TextUtils.equals(moduleConfig.getName(), moreItem.getModuleName())) {
                    return moreItem;
                }
            }
        }
        return null;
    }

    private void launchMoreItem(MoreItem moreItem, String source) {
        // An empty or null source is recorded as "More".
        if (TextUtils.isEmpty(source)) {
            source = "More";
        }
        // Every module opens modally except "to-dos", and the action targets the person given by
        // this fragment's own URI.
        mCallback.onModuleActionAsked(ModuleUri.performActionView()
                .modal(!moreItem.getModuleName().equals("to-dos"))
                .withSource(source)
                .forPerson(getUri())
                .on(moreItem.getModuleName())
                .build());
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Records an index-viewed analytics event of type "More".
     */
    private void trackPageViewed() {
        Analytics.builder()
                .indexViewed()
                .type("More")
                .trackEvent();
    }
}
