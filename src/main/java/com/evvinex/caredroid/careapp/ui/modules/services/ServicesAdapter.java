/*
 * Builds the services screen from Service records. Each banner takes its own full-width row, and
 * cards are packed two per horizontal row, with invisible placeholders padding an unfinished row.
 * Every inflated view is bound to its service with a click listener that reports to the adapter's
 * listener, or to a no-op fallback when none is given. The static onServiceClickAsked turns a
 * service's action URL into a module action for a ModuleCallback and records analytics.
 * buildServicesView clears the container first, so each call rebuilds the whole list.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ServicesAdapter {

    /**
     * Cards per row. It is a float because it doubles as the row weight sum: each card has weight
     * 1, so two cards split the width evenly. The int counters widen to float when compared with
     * it.
     */
    private static final float MAX_CARD_PER_ROW = 2f;

    /**
     * Passed as the maximum size to CareDroidPicasso.loadAndFitPictureForPhoto for banner images
     * only.
     */
    private static final int MAX_ALLOWED_SIZE = 1700;

    /**
     * Listener interface
     */
    public interface OnServiceClickListener {
        void onServiceClickAsked(final Service service);
        /**
         * No-op listener used when the adapter is built with null, so bound views can always call
         * through.
         */
        final static OnServiceClickListener FALLBACK = new OnServiceClickListener() {
            @Override
            public void onServiceClickAsked(final Service service) {
                /* No-op. */
            }
        };
    }

    /**
     * Holds the service a view was bound with, so a click reports that service without looking it
     * up from the view.
     */
    private static class OnServiceClickListenerWrapper implements View.OnClickListener {

        private final Service mService;
        private final OnServiceClickListener mListener;

        public OnServiceClickListenerWrapper(final Service service, final OnServiceClickListener listener) {
            mService = service;
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onServiceClickAsked(mService);
        }
    }

    /**
     * Looks up the card's image, title and action views once; bind then fills them from the
     * service.
     */
    public static class ServiceCardViewHolder {
        public final View mRoot;
        public final Service mService;
        public final ImageView mImage;
        public final TextView mTitle;
        public final TextView mCta;

        public ServiceCardViewHolder(final View root, final Service service) {
            mRoot = root;
            mService = service;

            mImage = (ImageView) ViewUtils.findById(root, R.id.list_item_service_card_img);
            mTitle = (TextView) ViewUtils.findById(root, R.id.list_item_service_card_title);
            mCta   = (TextView) ViewUtils.findById(root, R.id.list_item_service_card_cta);
        }

        public ServiceCardViewHolder bind(final OnServiceClickListener listener) {
            // The image URL is parsed without a null check, so a card service needs an image URL.
            CareDroidPicasso.with(mRoot.getContext()).load(Uri.parse(mService.mImageUrl)).into(mImage);
            mTitle.setText(mService.mTitle);
            // Cards append a trailing " >" to the action text; banners show the text as is.
            mCta.setText(mService.mActionText + " >");
            mRoot.setOnClickListener(new OnServiceClickListenerWrapper(mService, listener));
            return this;
        }
    }

    public static class ServiceBannerViewHolder {
        public final View mRoot;
        public final Service mService;
        public final View mContentRoot;
        public final ImageView mImage;
        public final TextView mTitle;
        public final TextView mBody;
        public final TextView mCta;

        public ServiceBannerViewHolder(final View root, final Service service) {
            mRoot = root;
            mService = service;

            mContentRoot = ViewUtils.findById(root, R.id.list_item_service_banner_content_root);
            mImage       = (ImageView) ViewUtils.findById(root, R.id.list_item_service_banner_img);
            mTitle       = (TextView) ViewUtils.findById(root, R.id.list_item_service_banner_title);
            mBody        = (TextView) ViewUtils.findById(root, R.id.list_item_service_banner_body);
            mCta         = (TextView) ViewUtils.findById(root, R.id.list_item_service_banner_cta);
        }

        /**
         * Banner images go through the fit-and-resize loader with MAX_ALLOWED_SIZE, unlike cards.
         * The action text and the content area share one click wrapper, so both report the same
         * service.
         */
        public ServiceBannerViewHolder bind(OnServiceClickListener listener) {
            CareDroidPicasso.loadAndFitPictureForPhoto(mRoot.getContext(), mService.mImageUrl, mImage, MAX_ALLOWED_SIZE);
            mTitle.setText(mService.mTitle);
            mBody.setText(mService.mBody);
            mCta.setText(mService.mActionText);
            OnServiceClickListenerWrapper wrapper = new OnServiceClickListenerWrapper(mService, listener);
            mCta.setOnClickListener(wrapper);
            mContentRoot.setOnClickListener(wrapper);
            return this;
        }
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final OnServiceClickListener mListener;

    public ServicesAdapter(final Context context, final OnServiceClickListener listener) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
        mListener = (listener != null) ? listener : OnServiceClickListener.FALLBACK;
    }

    public ServiceBannerViewHolder newBannerView(final ViewGroup parent, final Service service) {
        // Inflated without attaching; buildServicesView passes a null parent and sets the layout
        // params itself.
        final View view = mInflater.inflate(R.layout.list_item_service_banner, parent, false);
        final ServiceBannerViewHolder holder = new ServiceBannerViewHolder(view, service);
        return holder.bind(mListener);
    }

    public ServiceCardViewHolder newCardView(final ViewGroup parent, final Service service) {
        final View view = mInflater.inflate(R.layout.list_item_service_card, parent, false);
        final ServiceCardViewHolder holder = new ServiceCardViewHolder(view, service);
        return holder.bind(mListener);
    }

    /**
     * Made invisible rather than gone, so the placeholder still takes its weight share and keeps a
     * lone last card at half width.
     */
    public View newEmptyCardView(final ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.list_item_service_card, parent, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Example for card A, card B, card C, banner D, card E: A and B fill row 1, which is added
     * once the count reaches 2. C starts row 2; D then pads row 2 with one placeholder, adds it
     * and gets its own row. E starts row 3, which is added after the loop and padded with one
     * placeholder.
     */
    public static void buildServicesView(final Context context, final ViewGroup container,
                                         final List<Service> services, final ServicesAdapter adapter) {
        container.removeAllViews();

        // row is the current card row and may already be in the container; getParent is checked so
        // it is never added twice.
        LinearLayout row = null;
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These same params objects are shared by every row and card view.
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        int cardCount = 0;

        for (int i = 0; i < services.size(); i++) {
            Service service = services.get(i);
            if (service.isLayoutBanner()) {
                // Finish current row before adding any banner
                if ((row != null) && (row.getParent() == null)) {
                    fillRowWithEmptyCards(row, cardLp, adapter, cardCount);
                    container.addView(row);
                }
                LinearLayout bannerRow = new LinearLayout(context);
                bannerRow.setLayoutParams(rowLp);
                View bannerView = adapter.newBannerView(null, service).mRoot;
                bannerRow.addView(bannerView);
                container.addView(bannerRow);

                // Resets the count so the next card opens a new row instead of joining the
                // finished one.
                cardCount = 0;
                continue;
            }

            if (service.isLayoutCard()) {
                // A count of zero means the previous row is full or finished, so a fresh row is
                // created.
                if (cardCount == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setWeightSum(MAX_CARD_PER_ROW);
                    row.setLayoutParams(rowLp);
                }
                // cardCount is 0 or 1 at this point, because a row is closed as soon as it reaches
                // two.
                if (cardCount < MAX_CARD_PER_ROW) {
                    View cardView = adapter.newCardView(null, service).mRoot;
                    cardView.setLayoutParams(cardLp);
                    row.addView(cardView);
                    cardCount++;
                }
            }
            // Closes a full row. Services that are neither banner nor card leave the count
            // unchanged and add no view.
            if (cardCount == MAX_CARD_PER_ROW) {
                container.addView(row);
                cardCount = 0;
            }
        }
        // The last row is added only if it was not already added when it filled up.
        if ((row != null) && (row.getParent() == null)) {
            container.addView(row);
        }

        // Padding after adding works because the row is already in the container. A count of 0
        // means the last row was full or a banner came last; with an empty list row is null and
        // the count is 0, so the early return in fillRowWithEmptyCards keeps the null row from
        // being used.
        fillRowWithEmptyCards(row, cardLp, adapter, cardCount);
    }

    /**
     * Routes by URL scheme: http/https to an in-app web view, "evvinex" to a module URI, "tel" to
     * the dialer. Other schemes open nothing but are still tracked; an empty URL returns without
     * tracking.
     */
    public static void onServiceClickAsked(final Service service, final Uri uri, final ModuleCallback callback) {
        String url = service.mActionUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String name = service.mName;
        Uri uriToOpen = Uri.parse(url);
        String scheme = uriToOpen.getScheme();

        if ((TextUtils.equals(scheme, "http")) || (TextUtils.equals(scheme, "https"))) {
            // Web links open a bottom sheet hosting the web view module, with the parsed URL, the
            // service title and the person URI as arguments.
            callback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                    .withParcelableArgument(WebViewFragment.KEY_URL, uriToOpen)
                    .withStringArgument(WebViewFragment.KEY_TITLE, service.mTitle)
                    .forPerson(uri)
                    .on("web_view")
                    .build());
        } else if (TextUtils.equals(scheme, "evvinex")) {
            // The raw action URL string is passed as the target module URI.
            callback.onModuleActionAsked(ModuleUri.performActionCiUri(service.mActionUrl).forPerson(uri).build());
        } else if(TextUtils.equals(scheme, "tel")) {
            // Wraps the intent from IntentUtils.createDialerIntent in a start-activity action for
            // the person.
            callback.onModuleActionAsked(ModuleUri
                    .performActionStartActivity(IntentUtils.createDialerIntent(uriToOpen))
                    .forPerson(uri)
                    .build());

            // Phone calls also get a dedicated event, but only when the service has a partner.
            if (!TextUtils.isEmpty(service.getPartner())) {
                Analytics.getInstance().trackEvent(Analytics.Event
                        .builder()
                        .event("Phone call")
                        .source("Service")
                        .partner(service.getPartner())
                        .contentTag(name)
                        .build());
            }
        }
        trackServiceClickAsked(service);
    }

    /**
     * Records one item-view event naming the service offer and its partner.
     */
    private static void trackServiceClickAsked(final Service service) {
        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                .itemViewed("Service")
                .customProperty("Service offer", service.mName)
                .partner(service.getPartner())
                .build());
    }

    /**
     * Adds invisible placeholders from rowCardCount up to MAX_CARD_PER_ROW: a count of 1 adds one
     * placeholder and a count of 2 adds none. A count of 0 or less returns before row is touched,
     * and row may be null then.
     */
    private static void fillRowWithEmptyCards(final LinearLayout row, final LinearLayout.LayoutParams cardLp, final ServicesAdapter adapter,
                                              final int rowCardCount) {
        if (rowCardCount <= 0) {
            return;
        }

        for (int j = rowCardCount; j < MAX_CARD_PER_ROW; j++) {
            final View cardView = adapter.newEmptyCardView(null);
            cardView.setLayoutParams(cardLp);
            row.addView(cardView);
        }
    }
}
