/*
 * Shows one wallet card (front image, back image and a title) for the card id carried in the
 * fragment's module URI. When the view is built, refreshView asks the Content editor to restore
 * the Card under WALLET_CARD_LOADER_ID. The result arrives later on the Otto bus in
 * onInsuranceCardRestored, which stores mCard, loads the images with Picasso and sets the title.
 * Until that event mCard is null, so the click and delete handlers check it first. Deleting goes
 * through a confirmation dialog, and onConfirmationDialogOK hands the card and mCallback to
 * CardDeleteAction.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.CardDeleteAction;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "wallet", action = "viewer")
public class WalletCardFragment extends BaseFragment {

    public static final String     TAG                   = WalletCardFragment.class.getSimpleName();

    /**
     * Shared by refreshView and onInsuranceCardRestored. The handler ignores any
     * RestoreContentEvent carrying another id, so restores started elsewhere on the same bus
     * cannot overwrite mCard.
     */
    private static final long      WALLET_CARD_LOADER_ID = Authorities.createLoaderId(WalletCardFragment.TAG, "wallet.card.loaderId");

    @BindView(R.id.module_wallet_card_swipe_refresh)
    SwipeRefreshLayoutExt          mSwipeRefreshLayout;
    @BindView(R.id.module_wallet_card_toolbar)
    Toolbar                        mToolbar;
    @BindView(R.id.module_wallet_card_front_root)
    FrameLayout                    mFrontRoot;
    @BindView(R.id.module_wallet_card_front_img)
    ImageView                      mFrontImage;
    @BindView(R.id.module_wallet_card_back_root)
    FrameLayout                    mBackRoot;
    @BindView(R.id.module_wallet_card_back_img)
    ImageView                      mBackImage;
    /**
     * Never null: it starts as the fallback instance, and setCallback turns a null argument back
     * into that instance, so handlers call it without checks.
     */
    ModuleCallback                 mCallback             = ModuleCallback.Fallback.INSTANCE;
    private Card                   mCard;
    private CardsResolver          mCardsResolver;

    /**
     * Create a new instance of this fragment
     * 
     * @param moduleUri the module uri containing the id of the card to display
     * @return a new instance of {@link WalletCardFragment}
     */
    public static WalletCardFragment newInstance(final Uri moduleUri) {
        final WalletCardFragment fragment = new WalletCardFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, moduleUri);
        fragment.setArguments(args);
        // A retained instance survives configuration changes, so mCard and mCardsResolver stay set
        // while only the view is rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Set the callback on the fragment
     */
    public void setCallback(final ModuleCallback callback) {
        this.mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is cast to ModuleCallback, so a parent that does not implement it
        // throws ClassCastException. With no parent, getParentFragment returns null and the
        // fallback is kept.
        setCallback((ModuleCallback) getParentFragment());
        this.mCardsResolver = new CardsResolver(getActivity());
        Analytics.getInstance().trackModuleEvent("Item viewed", "Insurance card");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound fields are used right after this call, so super.onCreateView must already have
        // inflated getLayoutId and bound them.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        this.mSwipeRefreshLayout.setLocked(true);
        // The spinner only mirrors whether SyncService reports a sync in progress when the view is
        // created.
        this.mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // When the card is shown in a details pane, the toolbar has no navigation icon.
        if (getBaseActivity().isLoadedInDetails(getUri())) {
            this.mToolbar.setNavigationIcon(null);
        }
        this.mToolbar.inflateMenu(R.menu.toolbar_insurance_card_preview_menu);
        this.mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Back always finishes the host activity; mCallback.backToModules is called only
                // when the card was not loaded in a details pane.
                getActivity().finish();
                if (!getBaseActivity().isLoadedInDetails(getUri())) {
                    mCallback.backToModules();
                }
            }
        });
        this.mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.toolbar_insurance_card_preview_menu_delete:
                        // Returns true even when mCard is still null and no dialog opens, so the
                        // delete item always counts as handled.
                        return onInsuranceCardDeleteAsked();
                    default:
                        break;
                }
                return false;
            }
        });
        // Starts the restore each time the view is built; the views are filled later, when the
        // matching event arrives.
        refreshView();
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_wallet_card;
    }

    @OnClick(R.id.module_wallet_card_front_root)
    void onInsuranceCardFrontClickAsked() {
        // The card may not be restored yet
        if (this.mCard == null) {
            return;
        }
        // Tapping a card that has no front image opens nothing.
        Uri uri = this.mCard.getFrontImageUri(getActivity());
        if (uri != null) {
            showPhotoActivity(this.mFrontImage, uri);
        }
    }

    @OnClick(R.id.module_wallet_card_back_root)
    void onInsuranceCardBackClickAsked() {
        // The card may not be restored yet
        if (this.mCard == null) {
            return;
        }
        Uri uri = this.mCard.getBackImageUri(getActivity());
        if (uri != null) {
            showPhotoActivity(this.mBackImage, uri);
        }
    }

    private void showPhotoActivity(final ImageView imageView, final Uri photoUri) {
        // Wraps the image URI in a photo-view action URI for the current person, then reads the
        // first action parameter back out of it to build the viewer parameters. The tapped image
        // view is passed as the shared element named photo.
        Uri uri = ModuleUri.performActionPhotoView(photoUri.toString(), true).forPerson(getUri()).build();
        PhotoViewActivity.Parameters parameters = PhotoViewActivity.Parameters.fromActionParameters(ModuleUri.getActionParameters(uri).get(0));
        getActivity().startActivity(PhotoViewActivity.createOpenPhotoViewIntent(getActivity(), uri, parameters), ViewUtils.getActivitySharedElement(getActivity(), imageView, "photo"));
    }

    @Subscribe
    public void onInsuranceCardRestored(final RestoreContentEvent event) {
        // Needs both the matching loader id and success; a failed restore leaves mCard and the
        // views unchanged.
        if (event.mLoaderId == WALLET_CARD_LOADER_ID && event.isSuccess()) {
            this.mCard = (Card) event.mContent;
            if (this.mCard != null) {
                final Uri frontUri = this.mCard.getFrontImageUri(getActivity());
                if (frontUri != null) {
                    CareDroidPicasso.with(getActivity()).load(frontUri).into(this.mFrontImage);
                }
                final Uri backUri = this.mCard.getBackImageUri(getActivity());
                // The back side is hidden when there is no back image, and also when CardsResolver
                // reports the label as a driver license card. For example, a driver license card
                // with both images shows only its front.
                if (backUri != null && !this.mCardsResolver.isDriverLicenseCard(this.mCard.mLabel)) {
                    CareDroidPicasso.with(getActivity()).load(backUri).into(this.mBackImage);
                } else {
                    this.mBackRoot.setVisibility(View.GONE);
                }
                // With an empty label, the toolbar keeps its current title.
                if (!TextUtils.isEmpty(this.mCard.mLabel)) {
                    this.mToolbar.setTitle(this.mCardsResolver.getTitle(this.mCard.mLabel));
                }
            }
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // Reached only after the user confirms the dialog from onInsuranceCardDeleteAsked, and
        // that dialog opens only when mCard is set.
        new CardDeleteAction(getActivity(), getUri(), this.mCallback, true, this.mCard).start(Card.class);
    }

    /**
     * Deletion of an insurance card has been requested
     */
    final boolean onInsuranceCardDeleteAsked() {
        if (this.mCard != null) {
            showConfirmationDialog(this.mCard.mLabel, getString(R.string.module_insurance_card_delete_description));
        }
        return true;
    }

    private void refreshView() {
        content().edit();
        // Does not start a second restore while one with this loader id is still running, for
        // example when the view is rebuilt during a load.
        if (!Content.Edit.isRunning(WALLET_CARD_LOADER_ID)) {
            try {
                QueryBuilder<Card, Long> queryBuilder = content().getBaseDao(Card.class).queryBuilder();
                // Matches the _id column against the entity id taken from the fragment's module
                // URI.
                queryBuilder.where().eq("_id", ModuleUri.getEntityId(getUri()));
                content().edit().restore(WALLET_CARD_LOADER_ID, Card.class, queryBuilder, null);
            } catch (final Exception exception) {
                // A failed query setup is only logged; mCard stays null and the card views stay
                // empty.
                CareDroidBugReport.logException(TAG, "Failed to start the query to restore wallet card information", exception);
            }
        }
    }
}
