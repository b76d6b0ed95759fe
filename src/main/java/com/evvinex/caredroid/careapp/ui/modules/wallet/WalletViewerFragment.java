/*
 * Displays one wallet card loaded by the entity id in the fragment URI: front and back images, the
 * description or an add-description prompt, and a toolbar title taken from the label. A loader
 * started in onViewCreated queries Card by _id. onLoadFinished keeps the first row in mCard, which
 * the click, edit and delete handlers read, so those do nothing until a load arrives. Navigation,
 * edit and delete actions go through the ModuleCallback taken from the parent fragment, and delete
 * runs a CardDeleteAction once the confirmation dialog is accepted. The analytics token is saved
 * and restored, so a recreated fragment reports under the same token.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.CardDeleteAction;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

public class WalletViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>
{
    public static final String TAG = WalletViewerFragment.class.getSimpleName();
    /**
     * Matches this fragment's loader in onCreateLoader and onLoadFinished.
     */
    public static final int WALLET_CARD_LOADER_ID = Authorities.createLoaderId(TAG, "wallet.card.loaderId");
    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    public static WalletViewerFragment newInstance(Uri uri)
    {
        // The URI supplies the person and entity id that buildCardQuery and launchEditor read.
        return BaseFragment.setupInstance(new WalletViewerFragment(), uri, true);
    }

    @BindView(R.id.module_wallet_card_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.module_wallet_card_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_wallet_card_front_root)
    public FrameLayout mFrontRoot;
    @BindView(R.id.module_wallet_card_front_img)
    public ImageView mFrontImage;

    @BindView(R.id.module_wallet_card_back_root)
    public FrameLayout mBackRoot;
    @BindView(R.id.module_wallet_card_back_img)
    public ImageView mBackImage;

    @BindView(R.id.module_wallet_card_description)
    public TextView mDescription;
    @BindView(R.id.module_wallet_card_add_description)
    public TextView mAddDescription;

    /**
     * Passed to trackOnce on every load, and kept across recreation through onSaveInstanceState.
     */
    public String mAnalyticToken;

    public Card mCard;
    public CardsResolver mCardsResolver;

    /**
     * Starts as the fallback, so callbacks work before onAttach and when the parent is null.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException when the parent is a non-null fragment that isn't a
        // ModuleCallback. A null parent falls back through setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Maps card labels to toolbar titles and detects driver's license cards in onLoadFinished.
        mCardsResolver = new CardsResolver(getActivity());

        if (TextUtils.isEmpty(mAnalyticToken))
        {
            // Basic token to avoid NPE / badly formed analytics
            mAnalyticToken = DateUtils.getTimeNowUTCStr();

            // This will be the final token if no saved instance exists, which
            // happens if this fragment is created for the first time --
            // this token is based on the timestamp corresponding to the fragment's creation

            // Restore token, if any
            if (savedInstanceState != null)
            {
                // If the key is absent, the timestamp set above is kept as the default.
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Started once the view exists, because onLoadFinished writes into the bound views.
        // initLoader reuses a live loader with this id, or else calls onCreateLoader.
        getLoaderManager().initLoader(WALLET_CARD_LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate, so the recreated fragment keeps the same analytics token.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_wallet_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The bound view fields used below must already be set by super.onCreateView.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout.setLocked(true);
        // The refresh indicator mirrors whether a sync is running at the moment the view is built.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Setup the toolbar
        mToolbar.inflateMenu(R.menu.toolbar_insurance_card_preview_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The navigation icon asks the host to close, as a cancelled action.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Unhandled menu items return false so the toolbar can pass them on.
                boolean handled = false;

                switch (item.getItemId())
                {
                    case R.id.menu_insurance_card_delete:
                        handled = onInsuranceCardDeleteAsked();
                        break;

                    case R.id.menu_insurance_card_edit:
                        launchEditor();
                        handled = true;
                        break;

                }

                return handled;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Destroyed with the view, so a new view starts a fresh loader in onViewCreated and no
        // result is delivered to released views.
        getLoaderManager().destroyLoader(WALLET_CARD_LOADER_ID);
    }

    @Override
    public void onConfirmationDialogOK()
    {
        super.onConfirmationDialogOK();

        // The only caller of the confirmation dialog here is onInsuranceCardDeleteAsked, which
        // shows it only when mCard is loaded. The delete result goes back through mCallback.
        CardDeleteAction action = new CardDeleteAction(getActivity(), getUri(), mCallback, true, mCard);
        action.start(Card.class);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args)
    {
        // Any other id gets null.
        return
                WALLET_CARD_LOADER_ID == id
                ? content().getSyncableDao(Card.class, false).getSessionListLoader(getContext(), buildCardQuery(), true)
                : null;
    }

    public void setCallback(ModuleCallback callback)
    {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data)
    {
        if (loader.getId() == WALLET_CARD_LOADER_ID)
        {
            // The query filters on one _id, so at most the first row is used. An empty result sets
            // mCard to null and leaves the views as they were.
            List<Card> cards = (List<Card>) data.mRaw;
            mCard = cards.isEmpty() ? null : cards.get(0);
            if (mCard != null)
            {
                // Display the description -- OR the add button
                boolean canDisplayDescription = !TextUtils.isEmpty(mCard.mDescription);
                // Exactly one of the description and the add-description prompt is visible.
                ViewUtils.toggleVisibility(canDisplayDescription, mDescription);
                ViewUtils.toggleVisibility(!canDisplayDescription, mAddDescription);

                mDescription.setText(mCard.mDescription);

                Uri uriFront = mCard.getFrontImageUri(getActivity());
                // With no front image, the front view keeps whatever it showed before.
                if (uriFront != null)
                {
                    Picasso.with(getActivity()).load(uriFront).into(mFrontImage);
                }

                Uri uriBack = mCard.getBackImageUri(getActivity());
                // The back side is hidden when there is no back image or when the label marks a
                // driver's license card.
                if (uriBack != null && !mCardsResolver.isDriverLicenseCard(mCard.mLabel))
                {
                    Picasso.with(getActivity()).load(uriBack).into(mBackImage);
                }
                else
                {
                    mBackRoot.setVisibility(View.GONE);
                }

                // An empty label leaves the toolbar's current title.
                if (!TextUtils.isEmpty(mCard.mLabel))
                {
                    mToolbar.setTitle(mCardsResolver.getTitle(mCard.mLabel));
                }

                // The analytics type comes from the module registered for this fragment's URI.
                final String type = ModulesProvider.getInstance().get(getUri()).getAnalyticsType();
                // Every load reports under the same token, whether it comes from a data change or
                // from recreation.
                Analytics.builder().trackOnce(mAnalyticToken).itemViewed(type).cardType(mCard.mLabel).trackEvent();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }

    //------------------------------------------------------------------------//
    // Internal
    //------------------------------------------------------------------------//

    private PreparedQuery<Card> buildCardQuery()
    {
        try
        {
            // Matches the card row whose _id equals the entity id in the fragment URI. The
            // SQLException is rethrown unchecked because onCreateLoader can't throw it.
            return content().getBaseDao(Card.class).queryBuilder()
                    .where()
                    .eq("_id", ModuleUri.getEntityId(getUri()))
                    .prepare();
        }
        catch (SQLException exception)
        {
            throw new RuntimeException(exception);
        }
    }

    @OnClick(R.id.module_wallet_card_add_description)
    public void onAddDescriptionClicked()
    {
        launchEditor();
    }

    @OnClick(R.id.module_wallet_card_front_root)
    public void onInsuranceCardFrontClickAsked()
    {
        // mCard is null until the first load finishes, so a tap before then does nothing.
        Uri uri = mCard == null ? null : mCard.getFrontImageUri(getActivity());
        if (uri != null)
        {
            showPhotoActivity(mFrontImage, uri);
        }
    }

    @OnClick(R.id.module_wallet_card_back_root)
    public void onInsuranceCardBackClickAsked()
    {
        // Same guard as the front: no loaded card or no back image means no viewer.
        Uri uri = mCard == null ? null : mCard.getBackImageUri(getActivity());
        if (uri != null)
        {
            showPhotoActivity(mBackImage, uri);
        }
    }

    private void launchEditor()
    {
        // mCard must be loaded; a click before the first result does nothing.
        if (mCard == null)
        {
            return;
        }
        // The edit action carries the person URI, the entity name from the URI and the card's
        // local id.
        mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                .forPerson(getUri())
                .on(ModuleUri.getEntityName(getUri()))
                .withId(mCard.getLocalId())
                .build());
    }

    private boolean onInsuranceCardDeleteAsked()
    {
        if (mCard != null)
        {
            showConfirmationDialog(mCard.mLabel, getString(R.string.module_insurance_card_delete_description));
        }

        // Always reports the delete item as handled, even when no card is loaded and no dialog
        // appears.
        return true;
    }

    private void showPhotoActivity(ImageView imageView, Uri uri)
    {
        // The image URI is wrapped in a photo-view action URI, and its first action parameter is
        // read back to build the viewer parameters, so that action must carry at least one
        // parameter.
        Uri enhancedUri = ModuleUri.performActionPhotoView(uri.toString(), true).forPerson(getUri()).build();
        List<String> params = ModuleUri.getActionParameters(enhancedUri);
        PhotoViewActivity.Parameters imageParams = PhotoViewActivity.Parameters.fromActionParameters(params.get(0));

        Intent intent = PhotoViewActivity.createOpenPhotoViewIntent(getActivity(), enhancedUri, imageParams);
        // The tapped image is the shared element named "photo" for the transition into the viewer.
        getActivity().startActivity(intent, ViewUtils.getActivitySharedElement(getActivity(), imageView, "photo"));
    }
}
