/*
 * Shows one offer as a server web page inside a modal WebView and links that page to native
 * features through a JavaScript bridge. When the view is created, the WebView is configured and
 * the bridge is attached with an OfferOptions parser. The offer row is then restored from local
 * content, or a sync runs first when the module URI carries a "sync" action parameter, and a
 * finished sync starts the restore. The restored offer's page URL is loaded once, guarded by
 * mUrlLoaded. Bridge calls from the page are routed by method name, and picker and scanner results
 * return as Otto events that are sent back to the page under the last stored callback id.
 */
package com.evvinex.caredroid.careapp.ui.modules.offers.offer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Offer;
import com.evvinex.caredroid.careapp.model.dao.OfferDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.ClientExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ClientIndependentUrl;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.offers.OffersUtils;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.support.v7.widget.Toolbar;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.List;

/**
 * The module presenting an offer
 */
@ModuleFragment(name = "offer", type = ModuleFragment.ViewType.MODAL, action = "edit")
public class OfferFragment extends BaseFragment
        implements ModuleCallback {

    /**
     * Payload sent back to the page after a contact is picked. Gson writes the fields under the
     * snake-case keys, so the page reads "first_name" and "address". mName receives the contact's
     * best name, not only a first name.
     */
    public static class OfferJsContact extends AndroidJavaScriptBridge.Return {
        @SerializedName("first_name")
        public String mName;
        @SerializedName("address")
        public String mAddress;

        /**
         * The constructor is private, so this factory is the only way to build the payload.
         */
        public static OfferJsContact create(String name, String address) {
            return new OfferJsContact(name, address);
        }

        private OfferJsContact(String name, String address) {
            mName = name;
            mAddress = address;
        }

    }

    /**
     * Payload sent back to the page after a card scan. It carries the raw card fields plus one
     * combined encoded string, which is computed in the constructor.
     */
    public static class OfferJsCreditCard extends AndroidJavaScriptBridge.Return {

        @SerializedName("card_number")
        public String mCardNumber;

        @SerializedName("cvv")
        public String mCvv;

        @SerializedName("expiry_month")
        public Integer mExpiryMonth;

        @SerializedName("expiry_year")
        public Integer mExpiryYear;

        @SerializedName("encrypted_card_info")
        public String mEncryptedCardInfo;

        public static OfferJsCreditCard create(String cardNumber, String cvv, int expiryMonth, int expiryYear) {
            return new OfferJsCreditCard(cardNumber, cvv, expiryMonth, expiryYear);
        }

        private OfferJsCreditCard(String cardNumber, String cvv, int expiryMonth, int expiryYear) {
            mCardNumber = cardNumber;
            mCvv = cvv;
            mExpiryMonth = expiryMonth;
            mExpiryYear = expiryYear;
            // Built from the constructor arguments, so assigning the public fields afterwards does
            // not change this string.
            mEncryptedCardInfo = generateEncryptedCardInfo(cardNumber, cvv, expiryMonth, expiryYear);
        }

        // Comma-joins a random Base64 nonce with the Base64-encoded card fields
        private static String generateEncryptedCardInfo(String cardNumber, String cvv, Integer expiryMonth, Integer expiryYear) {
            // A fresh 16-byte nonce from SecureRandom on every call, so two payloads for the same
            // card still differ.
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            // Base64.DEFAULT appends a line terminator to each encoded piece, so every
            // comma-separated part ends with a newline.
            String nonceBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            // getBytes() uses the platform default charset, which on Android is UTF-8; the digits
            // of a card number encode as one byte each.
            String cardNumberBase64 = Base64.encodeToString(cardNumber.getBytes(), Base64.DEFAULT);
            String cvvBase64 = Base64.encodeToString(cvv.getBytes(), Base64.DEFAULT);
            // The month is packed into a single byte, because 1 to 12 fits; for example 7 becomes
            // byte 0x07, which encodes as "Bw==".
            String expiryMonthBase64 = Base64.encodeToString(new byte[]{expiryMonth.byteValue()}, Base64.DEFAULT);
            // The year is cut to its last two digits so it fits in one byte; for example 2027 %
            // 100 = 27 gives byte 0x1B, which encodes as "Gw==".
            String expiryYearBase64 = Base64.encodeToString(new byte[]{(byte) (expiryYear % 100)}, Base64.DEFAULT); // NOSONAR

            // The format has four placeholders, so the result is nonce, card number, month and
            // year in that order, joined by commas.
            return String.format("%s,%s,%s,%s", nonceBase64, cardNumberBase64, expiryMonthBase64, expiryYearBase64, cvvBase64);
        }
    }

    /**
     * Options the bridge parses from the JSON the page sends with each call. One class serves
     * every method, so each handler reads only its own fields: title for setUIText, state for
     * stateChange, path for openCIURLPath, and url and close for openNativeBrowser.
     */
    public static class OfferOptions extends AndroidJavaScriptBridge.OptionsHandler<OfferOptions> {
        /**
         * The state value that makes stateChange mark the offer completed and store it.
         */
        public static final String STATE_COMPLETE = "complete";

        @SerializedName("title")
        public String mTitle;
        @SerializedName("url")
        public String mUrl;
        /**
         * Boxed so that a missing key stays null; the native-browser handler treats null as false
         * through Boolean.TRUE.equals.
         */
        @SerializedName("close")
        public Boolean mClose;
        @SerializedName("path")
        public String mPath;
        @SerializedName("leftButton")
        public String mLeftButton;
        @SerializedName("rightButton")
        public String mRightButton;
        @SerializedName("state")
        public String mState;

        @Override
        public OfferOptions fromBridge(String jsOptionBridge) {
            // Gson skips keys not declared here and leaves any missing key as null, so a handler
            // must tolerate null fields.
            return GsonFactory.getCacheFactory().fromJson(jsOptionBridge, OfferOptions.class);
        }
    }

    /**
     * Also used as the picker target, so onResourcePickerEvent handles only the picks this
     * fragment requested.
     */
    public static final String TAG = OfferFragment.class.getCanonicalName();

    /**
     * Method names shared with the page script; incoming Event.mMethodName is matched against
     * them, and the button names are dispatched to the page.
     */
    public static final String JS_BRIDGE_METHOD_SET_UI_TEXT = "setUIText";
    public static final String JS_BRIDGE_METHOD_CLOSE_WINDOW = "closeViewController";
    /**
     * URLs with this scheme are bridge traffic; shouldOverrideUrlLoading returns true for them so
     * the WebView never navigates there.
     */
    private static final String HOOK_WVJBSCHEME = "wvjbscheme";
    /**
     * Tags the completion store so onContentStored reacts only to its own StoreContentEvent.
     */
    private static final int OFFER_UPDATER_ID = Authorities.getUniqueId(TAG, "offer.update_id");
    /**
     * Tags the offer restore; it is checked in Content.Edit.isLoading and matched in
     * onOfferRestored.
     */
    private static final long OFFER_LOADER_ID = Authorities.getUniqueId(TAG, "offer.loaderId");
    public static final String JS_BRIDGE_METHOD_CHOOSE_CONTACT = "chooseContact";
    public static final String JS_BRIDGE_METHOD_STATE_CHANGED = "stateChange";
    public static final String JS_BRIDGE_METHOD_LEFT_BUTTON_TAPPED = "leftButtonTapped";
    public static final String JS_BRIDGE_METHOD_RIGHT_BUTTON_TAPPED = "rightButtonTapped";
    public static final String JS_BRIDGE_METHOD_CAPTURE_CREDIT_CARD = "captureCreditCard";
    public static final String JS_BRIDGE_METHOD_OPEN_CIURL_PATH = "openCIURLPath";
    public static final String JS_BRIDGE_METHOD_OPEN_NATIVE_BROWSER = "openNativeBrowser";

    private AndroidJavaScriptBridge mJavaScriptBridge;
    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind, which is why callbacks
     * null-check them.
     */
    WebView mOfferView;
    SwipeRefreshLayoutExt mSwipeRefreshLayout;
    Toolbar mToolbar;

    private View mContent;
    private Offer mOffer;
    /**
     * Callback id of the latest bridge call. Each event overwrites it, so a picker or scanner
     * result answers whichever call arrived most recently.
     */
    private int mCallbackMethodId;
    /**
     * Set once the offer page is requested, so a repeated restore or sync completion does not
     * reload it; reset when the view is destroyed.
     */
    private boolean mUrlLoaded = false;

    /**
     * Get a new instance of {@link OfferFragment}, passing the needed parameters for the fragment creation
     *
     * @param uri the fragment to be created uri
     * @return a new {@link OfferFragment} instance
     */
    @SuppressWarnings("TypeMayBeWeakened")
    public static OfferFragment newInstance(Uri uri) {
        // The URI is read back through getUri() for the entity id, person id and action
        // parameters. Retaining the instance keeps mOffer and mCallbackMethodId across
        // configuration changes while the view is rebuilt.
        final OfferFragment fragment = new OfferFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private final WebViewClient mOffersWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops bridge-scheme URLs from loading; every other URL loads normally
            // in the WebView.
            final Uri urlUri = Uri.parse(url);
            return TextUtils.equals(urlUri.getScheme(), HOOK_WVJBSCHEME);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Runs off the UI thread and may fire after detach; returning null lets the WebView
            // fetch the URL itself, and the guard avoids getResources() on a detached fragment.
            if (url == null || !isAdded() || getView() == null) {
                return null;
            }

            WebResourceResponse webResourceResponse = null;

            // The page asks for these two fonts by an android_asset path; they are served from the
            // app assets, and any other URL returns null.
            if (url.contains("/android_asset/fonts/TisaMobiPro.ttf")) {
                webResourceResponse = getWebFontResource("fonts/TisaMobiPro.ttf");
            } else if (url.contains("/android_asset/fonts/SourceSansPro-Regular.otf")) {
                webResourceResponse = getWebFontResource("fonts/SourceSansPro-Regular.otf");
            }
            return webResourceResponse;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Connectivity picks the message: an info toast when offline, an alert toast for any
            // other load error.
            if (!NetworkController.getInstance().isConnected()) {
                CareDroidToast.show(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
            } else {
                CareDroidToast.show(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    };

    private final WebChromeClient mOffersWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the spinner shows and at 100 it hides; the null check covers progress that
            // arrives after unbind.
            if (mSwipeRefreshLayout != null) {
                if (newProgress < 100) {
                    mSwipeRefreshLayout.setRefreshing(true);
                } else if (newProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * Callback to be notified of the module actions asked by this fragment.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public void setCallback(ModuleCallback moduleCallback) {
        // A null callback becomes the Fallback instance, so mCallback is never null when used.
        mCallback = (moduleCallback == null) ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or the cast throws; with no parent,
        // the null falls back.
        setCallback((ModuleCallback) getParentFragment());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and returned directly as the fragment view.
        mContent = CareDroidTheme.from(getActivity())
                .inflate(R.layout.fragment_module_offer, null);
        // The unbinder is kept so onDestroyView can release the bound views.
        mUnbinder = ButterKnife.bind(this, mContent);

        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getToolbarColor());
        mToolbar.setTitle(R.string.module_offer_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionBarBackPressed();
            }
        });

        // Pull-to-refresh is locked, so the layout only shows progress; it starts out matching
        // whether a sync is running.
        mSwipeRefreshLayout.setSwipeRefreshLocked(true);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // A new bridge is created for each view, since the old WebView is destroyed in
        // onDestroyView.
        mJavaScriptBridge = AndroidJavaScriptBridge.create();

        // Zoom, wide viewport and overview mode are off so the page lays out at device width
        // without scaling; caching is off so each load comes from the server.
        mOfferView.getSettings().setSupportZoom(false);
        mOfferView.getSettings().setBuiltInZoomControls(false);
        mOfferView.getSettings().setDisplayZoomControls(false);
        mOfferView.getSettings().setUseWideViewPort(false);
        mOfferView.getSettings().setLoadWithOverviewMode(false);
        mOfferView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The page requests carry the same user agent as ClientExecutor.
        mOfferView.getSettings().setUserAgentString(ClientExecutor.getUserAgent(getBaseActivity()));
        mOfferView.getSettings().setAppCacheEnabled(false);
        mOfferView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mOfferView.setWebViewClient(mOffersWebViewClient);
        mOfferView.setWebChromeClient(mOffersWebChromeClient);

        // The OfferOptions instance is the handler whose fromBridge parses each call's options.
        mJavaScriptBridge.attach(mOfferView, new OfferOptions());

        // On a sync deep link the restore is not started here; onSyncChanged runs it when the sync
        // reaches 100.
        if (!needSyncBeforeDisplay()) {
            refreshView();
        } else {
            UiUtils.sync(getBaseActivity(), 33);
        }
        return mContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOfferView != null) {
            // The WebView is destroyed with the view, and mUrlLoaded is reset so a rebuilt view of
            // this retained fragment loads the page again.
            mOfferView.destroy();
        }
        mUrlLoaded = false;
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackButtonPressed() {
        // The back key sends leftButtonTapped to the page and consumes the event. If dispatch
        // throws, the exception is logged and false lets the default back handling run.
        if (mJavaScriptBridge != null) {
            try {
                mJavaScriptBridge.dispatch(JS_BRIDGE_METHOD_LEFT_BUTTON_TAPPED, AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
                return true;
            } catch (Exception e) {
                CareDroidBugReport.logException(TAG, "Back pressed before page loaded", e);
            }
        }
        return false;
    }

    @Override
    public boolean onActionBarBackPressed() {
        // The toolbar navigation icon goes through here too and sends rightButtonTapped to the
        // page.
        if (mJavaScriptBridge != null) {
            try {
                mJavaScriptBridge.dispatch(JS_BRIDGE_METHOD_RIGHT_BUTTON_TAPPED, AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
                return true;
            } catch (Exception e) {
                CareDroidBugReport.logException(TAG, "Action bar back pressed before page loaded", e);
            }
        }
        return false;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    private void refreshView() {
        content().edit();
        // Skips starting a second restore while one with the same loader id is still running.
        boolean isLoading = Content.Edit.isLoading(OFFER_LOADER_ID);
        try {
            if (!isLoading) {
                final OfferDao offerDao = (OfferDao) content().getDao(Offer.class);
                QueryBuilder queryBuilder = offerDao.queryBuilder();
                // A normal open matches the "_id" column with the numeric entity id, while a sync
                // deep link matches the "id" column with the string id from the URI.
                if (!needSyncBeforeDisplay()) {
                    queryBuilder.where().eq("_id", ModuleUri.getEntityId(getUri()));
                } else {
                    queryBuilder.where().eq("id", ModuleUri.getEntityIdString(getUri()));
                }
                // The result arrives later as a RestoreContentEvent handled by onOfferRestored.
                content().edit().restore(OFFER_LOADER_ID, Offer.class, queryBuilder, null);
            }
        } catch (Exception e) {
            CareDroidBugReport.logException(TAG, "Failed to start the query to restore offer information", e);
        }
    }

    final WebResourceResponse getWebFontResource(String fontFile) {
        final InputStream fontStream;
        WebResourceResponse webCachedFontResource = null;
        try {
            // On IOException the failure is logged and null is returned, so the WebView fetches
            // the font URL itself.
            fontStream = getResources().getAssets().open(fontFile);
            webCachedFontResource = new WebResourceResponse("application/octet-stream", "UTF-8", fontStream);
        } catch (IOException e) {
            CareDroidBugReport.logException(TAG, "Could not load the font from "+fontFile, e);
        }
        return webCachedFontResource;
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // An inactive or failed sync hides the spinner. Progress 0 shows it, and 100 hides it and
        // restores the offer if the page has not loaded; other values leave it unchanged.
        if (!event.isActive() || event.hasFailed()) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            if (event.getProgress() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.getProgress() == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (!mUrlLoaded) {
                    refreshView();
                }
            }
        }
    }

    @Subscribe
    public void onContentStored(StoreContentEvent event) {
        // Store events from other callers are ignored.
        if (event == null || event.getId() != OFFER_UPDATER_ID) {
            return;
        }
        // The module is closed and offer observers are notified whether or not the store
        // succeeded; a failure is only logged.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().on("offer").withId(ModuleUri.getEntityId(getUri())).build());
        Content.getInstance().getContentDao(Offer.class, true).notifyContentChanges();
        final boolean succeed = event.isSucceeded();
        if (!succeed) {
            CareDroidBugReport.logException(TAG, "Failed to update offer for complete event", event.getError());
        }
    }

    @Subscribe
    public void onOfferRestored(RestoreContentEvent event) {
        // Ignores other restores; a failed restore leaves the page unloaded.
        if (event.getId() == OFFER_LOADER_ID) {
            if (event == null || !event.isSucceeded()) {
                return;
            }
            mOffer = (Offer) event.getData();

            if (mOffer != null && !mUrlLoaded) {
                // For example, a server URL of <server> and offer id 42 gives <server>/offers/42.
                final StringBuilder url = new StringBuilder(SettingsController.getInstance().getServerUrl());
                url.append("/offers").append("/").append(mOffer.getId());
                if (needSyncBeforeDisplay()) {
                    // Presentation is tracked only when the offer was opened through the sync deep
                    // link.
                    OffersUtils.trackOfferPresented(mOffer, "News feed");
                }
                mOfferView.loadUrl(url.toString());
                mUrlLoaded = true;
            }
        }
    }

    /**
     * Utility method to check is a deep link has been set to trigger synchronisation
     *
     * @return true if we need to sync the service before displaying the view
     */
    private boolean needSyncBeforeDisplay() {
        // For example, the parameters ["sync"] give true, while null, an empty list, or lists
        // without "sync" give false.
        final List<String> actionParameters = ModuleUri.getActionParameters(getUri());
        return actionParameters != null && actionParameters.size() > 0 && actionParameters.contains("sync");
    }

    @Subscribe
    @SuppressWarnings("unchecked")
    public void onOfferWebViewEventReceived(AndroidJavaScriptBridge.Event event) {
        // The cast relies on the bridge being attached with OfferOptions. The callback id is
        // stored even when the method name is null.
        final OfferOptions options = (OfferOptions) event.mOptions;
        final String method = event.mMethodName;
        mCallbackMethodId = event.mCallbackMethodId;
        if (method == null) {
            return;
        }
        switch (method) {
            case JS_BRIDGE_METHOD_SET_UI_TEXT:
                // An empty title is ignored, so the toolbar keeps its current text.
                if (!TextUtils.isEmpty(options.mTitle) && mToolbar != null) {
                    mToolbar.setTitle(options.mTitle);
                }
                break;
            case JS_BRIDGE_METHOD_CHOOSE_CONTACT:
                // Opens a contact picker aimed at TAG; the pick returns through
                // onResourcePickerEvent.
                final Uri uri = ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(TAG)).forPerson(ModuleUri.getPersonId(getUri())).on("offer").build();
                mCallback.onModuleActionAsked(uri);
                break;
            case JS_BRIDGE_METHOD_STATE_CHANGED:
                // Only the complete state is handled. It needs mOffer already restored, and the
                // store's result then closes the module in onContentStored.
                if (TextUtils.equals(options.mState, OfferOptions.STATE_COMPLETE)) {
                    mOffer.mCompleted = true;
                    Content.getInstance().edit().store(OFFER_UPDATER_ID, Offer.class, mOffer);
                }
                break;
            case JS_BRIDGE_METHOD_CLOSE_WINDOW:
                // Closing is requested as a cancelled edit of this offer entity.
                Uri closeUri = ModuleUri.performActionEditCloseCancelled().forEveryone().on("offer").withId(ModuleUri.getEntityId(getUri())).build();
                mCallback.onModuleActionAsked(closeUri);
                break;
            case JS_BRIDGE_METHOD_CAPTURE_CREDIT_CARD:
                // The scan result returns as a ScannerEvent to onCreditCardInfoReceived.
                Uri captureCreditCartUri = ModuleUri.performActionScanCreditCard().forPerson(ModuleUri.getPersonId(getUri())).on("offer").build();
                mCallback.onModuleActionAsked(captureCreditCartUri);
                break;
            case JS_BRIDGE_METHOD_OPEN_CIURL_PATH:
                // The path is resolved asynchronously; only NO_ERROR opens the offer_medications
                // editor for the resolved URI, and other errors do nothing.
                ClientIndependentUrl.Resolver.resolve((BaseActivity) getActivity(), options.mPath, new ClientIndependentUrl.Resolver.Callback() {
                    @Override
                    public void onCompletion(Uri uri, ClientIndependentUrl.Error error) {
                        if (error == ClientIndependentUrl.Error.NO_ERROR) {
                            mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(uri).on("offer_medications").build());
                        }
                    }
                });
                break;
            case JS_BRIDGE_METHOD_OPEN_NATIVE_BROWSER:
                // When close is true the module is closed first, then the URL opens outside the
                // WebView.
                if (Boolean.TRUE.equals(options.mClose)) {
                    mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().on("offer").withId(ModuleUri.getEntityId(getUri())).build());
                }
                IntentUtils.openUrl((Context) getActivity(), options.mUrl);
                break;
        }
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Ignores picks aimed at other targets and cancelled picks.
        if (!event.isTarget(TAG) || event.isCancelled()) {
            return;
        }

        if (event.isSucceeded()) {
            switch (event.getType()) {
                case CONTACT:
                    final ResourceContact resourceContact = (ResourceContact) event.getResource();
                    final Contact contact = ResourceContact.map(resourceContact);
                    // Only contact picks are handled. The name and address go back to the page
                    // under the stored callback id.
                    mJavaScriptBridge.dispatch(mCallbackMethodId, OfferJsContact.class, OfferJsContact.create(contact.getBestName(), contact.getAddress()), true);
                    break;
            }
        } else if (event.hasError()) {
            // A failed pick hides any progress dialog and shows the error as an alert toast.
            hideProgressDialog();
            CareDroidToast.show(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
        }
    }

    @Subscribe
    public void onCreditCardInfoReceived(ScannerEvent event) {
        // Only credit-card scans are handled; other scanner events are ignored.
        if (event == null || event.mType != ScannerEvent.Type.CREDIT_CARD) {
            return;
        }
        final CreditCard creditCard = event.mCreditCard;
        // The scanned fields go back to the page under the stored callback id, and
        // OfferJsCreditCard adds the encoded string.
        mJavaScriptBridge.dispatch(mCallbackMethodId, OfferJsCreditCard.class, OfferJsCreditCard.create(creditCard.cardNumber, creditCard.cvv, creditCard.expiryMonth, creditCard.expiryYear), true);
    }
}
