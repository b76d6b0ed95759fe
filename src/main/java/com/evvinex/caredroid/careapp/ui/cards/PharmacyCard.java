/*
 * Shows a pharmacy refill promo banner for one person, in one of two variants chosen by the source
 * string stored in the fragment arguments. On creation it reads the pharmacy order and tracking
 * module settings and builds a refill loader. Creating the view starts that loader through Content
 * unless a run is already in progress. When the loader's completion event arrives, the card either
 * detaches itself or sets the button text and loads the marketing image with Picasso. This class
 * attaches the card and records the display event only after that image request succeeds or fails,
 * while close and call-to-action clicks log analytics and then dismiss the banner or hand an
 * action URI to the card callback.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.OrdersLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

public class PharmacyCard extends CardFragment implements Callback {

    public static final String TAG = PharmacyCard.class.getCanonicalName();

    public static final String TYPE_TRACKING = "tracking";

    public static final String TYPE_ADHERENCE = "adherence";

    /**
     * Argument key for the source. Its value must be TYPE_TRACKING or TYPE_ADHERENCE, because
     * getPharmacyType runs in onCreate and throws for anything else.
     */
    private static final String KEY_SOURCE = Authorities.createKeyConst(TAG, "pharmacy.type");

    /**
     * This static id is shared by every PharmacyCard, so onOptionsLoaded accepts any completion
     * event carrying it, and a run started by another instance suppresses a new one here.
     */
    private static final int REFILL_LOADER_ID = Authorities.createLoaderId(TAG, "options.cta");

    //region Views
    @BindView(R.id.card_pharmacy_image)
    /* package */ ImageView mImageView;

    @BindView(R.id.card_pharmacy_close)
    /* package */ ImageButton mCloseButton;

    @BindView(R.id.card_pharmacy_button)
    /* package */ Button mCtaButton;

    @BindView(R.id.card_pharmacy_button_container)
    /* package */ ViewGroup mButtonContainer;
    //endregion

    private OrdersLocalSettings mSettings;

    /**
     * Together with mSettings, this can veto the banner in onOptionsLoaded; mSettings also records
     * dismissals.
     */
    private TrackingLocalSettings mTrackerSettings;

    /**
     * This single instance is passed to Content.perform and is later read for the loaded Options,
     * the patient check, the button text and the CTA URI.
     */
    private PharmacyRefillLoader mPharmacyRefillLoader;

    /**
     * The source is stored in the arguments bundle prepared by setupInstance. Any value other than
     * the two TYPE_ constants throws in onCreate, and a null value also fails because switching on
     * a null String throws.
     */
    public static PharmacyCard newInstance(Uri uri, String source) {
        PharmacyCard pharmacyCard = setupInstance(new PharmacyCard(), uri);
        pharmacyCard.getArguments().putString(KEY_SOURCE, source);
        return pharmacyCard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (OrdersLocalSettings) ModulesProvider.getInstance().get("pharmacy_partner_flow").getModuleSettings();
        mTrackerSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();

        // getPharmacyType reads the arguments set in newInstance, and the person id is taken from
        // the card's uri.
        mPharmacyRefillLoader = new PharmacyRefillLoader(getPharmacyType(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Caps the image at a third of the screen height, for example 640 px on a 1920 px tall
        // display; onSuccess compares the drawable against this cap.
        mImageView.setMaxHeight(getResources().getDisplayMetrics().heightPixels / 3);

        // Adherence banner: buttons on top, close button in the bottom end corner
        if (getPharmacyType() == 1) {
            // Type 1 is the adherence variant. The casts require both views to sit directly inside
            // a FrameLayout in the card layout.
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) mButtonContainer.getLayoutParams();
            containerLayoutParams.gravity = Gravity.TOP;

            FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
            buttonLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        }

        // Avoids starting a second run while one with the same id is in progress; the card then
        // relies on that run's event reaching onOptionsLoaded.
        if (!Content.get().edit().isLoading(REFILL_LOADER_ID)) {
            Content.get().edit().perform(REFILL_LOADER_ID, mPharmacyRefillLoader);
        }

        return view;
    }

    private String getSource() {
        return getArguments().getString(KEY_SOURCE);
    }

    private String getAnalyticsFeatureName() {
        final String result;
        switch (getSource()) {
            case TYPE_ADHERENCE: {
                result = "Pharmacy promo (Adherence)";
                break;
            }

            case TYPE_TRACKING: {
                result = "Pharmacy promo (Trackers)";
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid banner source given!");
            }
        }

        return result;
    }

    @PharmacyRefillLoader.Type
    private int getPharmacyType() {
        final @PharmacyRefillLoader.Type int result;
        // Adherence maps to loader type 1 and tracking to 0, and onCreateView relies on 1 to pick
        // the adherence arrangement.
        switch (getSource()) {
            case TYPE_ADHERENCE: {
                result = 1;
                break;
            }

            case TYPE_TRACKING: {
                result = 0;
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid banner source given!");
            }
        }
        return result;
    }

    /**
     * Whether the banner is enabled for the current source in the given options.
     */
    private boolean isEnabled(Options options) {
        if (options == null) {
            return false;
        }

        final boolean result;
        switch (getSource()) {
            case TYPE_ADHERENCE: {
                result = options.mAdherencePharmacyBanner;
                break;
            }

            case TYPE_TRACKING: {
                result = options.mTrackingPharmacyBanner;
                break;
            }

            // Unlike the other two switches on the source, an unknown value here yields false
            // instead of throwing.
            default: {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_pharmacy_banner;
    }

    @OnClick
    public void onCloseButtonClicked() {
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Dismissed promo");
        detachSelf();
        // The dismissal is recorded with the source, which is the same value
        // shouldShowPharmacyBanner is later asked about.
        mSettings.setPharmacyBannerDismissed(getSource());
    }

    @OnClick
    public void onCtaButtonClicked() {
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Clicked promo");
        // The offer URI is built from the loader's state with no second argument. It is then
        // wrapped in a perform-action URI for this card's person and handed to the host callback.
        Uri uri = FlowResolver.generateMakeOfferCiUri(mPharmacyRefillLoader, null);
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString()).forPerson(getUri()).build());
    }

    @Subscribe
    public void onOptionsLoaded(ContentOperationEvent event) {
        // Events from other loaders are ignored, as are events that arrive when ensureView reports
        // no usable view.
        if (event.mLoaderId != REFILL_LOADER_ID || !ensureView()) {
            return;
        }

        final String source = getSource();
        final Options options = mPharmacyRefillLoader.getOptions();
        // Any single condition removes the banner: missing options, the source's banner flag
        // turned off, either settings object declining, or the loader reporting a patient.
        if (options == null || !isEnabled(options) || !mSettings.shouldShowPharmacyBanner(source) || !mTrackerSettings.shouldShowPharmacyBanner() || mPharmacyRefillLoader.isPatient()) {
            detachSelf();
            return;
        }

        mCtaButton.setText(mPharmacyRefillLoader.getRefillButtonString(getContext()));
        // Picasso reports back through this fragment's onSuccess or onError, and only those paths
        // reach showSelf.
        CareDroidPicasso.getRequestCreator(R.drawable.refill_marketing_image).transform(new CareDroidPicasso.FitPhotoTransformation(getActivity(), mImageView)).into(mImageView, this);
    }

    private void showSelf() {
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Displayed promo");
        attachSelf();
    }

    //region Callback
    @Override
    public void onSuccess() {
        if (!ensureView()) {
            return;
        }

        // The height becomes the smaller of the cap and the drawable's natural height. With a 640
        // px cap, an 800 px image gets 640 and a 400 px image keeps 400.
        mImageView.getLayoutParams().height = Math.min(mImageView.getMaxHeight(), mImageView.getDrawable().getIntrinsicHeight());
        showSelf();
    }

    @Override
    public void onError() {
        if (!ensureView()) {
            return;
        }

        // After a failed load the image view wraps its content, and the card is still shown, so
        // the banner does not depend on the image.
        mImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        showSelf();
    }
    //endregion
}
