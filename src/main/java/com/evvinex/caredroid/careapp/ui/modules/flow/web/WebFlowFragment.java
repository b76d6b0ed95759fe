/*
 * Runs a web offer flow in a WebView and acts as the native end of the page's JavaScript bridge.
 * The WebView is shared through the WebFlowViewController singleton, which can prefetch it. The
 * offer is only loaded once the selected person arrives in onSegmentPeopleLoaded, either at once
 * or when the prefetch completes. Page calls arrive as bus events in onOfferWebViewEventReceived.
 * Some are answered at once; others start native modules through ModuleCallback, and their results
 * come back later as scanner, picker or content events that reply to the stored callback id.
 * exitFlow ends the flow: it syncs, starts a fresh prefetch and marks the view for release in
 * onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsBraintreeNonce;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImages;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicense;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureMedications;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCareFor;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsContact;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsGetContext;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsLoadState;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsPerfTimer;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Needs a parent fragment that implements ModuleCallback, because onAttach casts the parent to it.
 * It also serves as the prefetch callback, so the controller can tell it when the shared WebView
 * is ready.
 */
public class WebFlowFragment extends BaseFragment implements ModuleCallback, WebFlowViewController.WebViewPrefetchCallback {

    /**
     * URLs with this scheme are swallowed in shouldOverrideUrlLoading and never navigated to, so
     * bridge messages sent through this scheme do not move the page.
     */
    public static final String HOOK_WVJBSCHEME = "wvjbscheme";

    public static final String TAG = WebFlowFragment.class.getCanonicalName();

    /**
     * Argument key under which a Parameters parcel is read from the module URI in onCreate.
     */
    public static final String PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    private static final long API_SERVICE_TOKEN = Authorities.createLoaderId(TAG, "braintreeTokenApiLoader");
    /**
     * Loader id used for reading decoded card data; onContentRestored matches events against it to
     * pick out this fragment's results.
     */
    private static final long BARCODE_DECODED_DATA_LOADER_ID = Authorities.createLoaderId(TAG, "barcodeDecodedDataLoader");

    /**
     * Saved-state keys; every value written in onSaveInstanceState under them is read back in
     * onCreate, except the launch time, which is read back in onCreateView.
     */
    private static final String KEY_FLOW_PERSON_LOCAL_ID = Authorities.createStateConst(TAG, "flowPersonLocalId");
    private static final String KEY_FLOW_PERSON_SERVER_ID = Authorities.createStateConst(TAG, "flowPersonServerId");

    private static final String KEY_CALLBACK_METHOD_NAME = Authorities.createStateConst(TAG, "callbackMethodName");
    private static final String KEY_CALLBACK_METHOD_ID = Authorities.createStateConst(TAG, "callbackId");
    private static final String KEY_LAUNCH_START_TIME = Authorities.createStateConst(TAG, "launchStartTime");
    private static final String KEY_CREDIT_CARD = Authorities.createStateConst(TAG, "creditCard");

    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private MenuItem mToolbarMenuItem;
    private Drawable mToolbarNavigationDrawable;

    /**
     * Name and id of the latest bridge call. Each incoming call overwrites both, so late native
     * results (scanner, picker, decoded data) always answer whichever call came last.
     */
    private String mCallbackMethodName;
    private int mCallbackMethodId;

    /**
     * Person chosen by the flow itself: the local id is set by CareForTask and is 0 until then,
     * while the server id comes from setBeloved. Both are used only when Parameters say the flow
     * provides the person.
     */
    private long mFlowPersonLocalId;
    private String mFlowPersonServerId;
    /**
     * First non-null person delivered to onSegmentPeopleLoaded; once set, later deliveries are
     * ignored.
     */
    private Person mSelectedPerson;

    private Parameters mParameters;

    private View mContent;

    private CreditCard mCreditCard;

    private BraintreeTokenSyncHelper mBraintreeTokenSyncHelper;

    /**
     * Offer name from the arguments; it becomes the page's location hash and labels analytics
     * events.
     */
    private String mOfferName;
    private HashMap<String, Object> mTweaks;
    /**
     * Analytics properties and context parameters both start empty in onCreate. onCreateView
     * refills them from a valid ciUri, and the page receives them through getContext.
     */
    private HashMap<String, Object> mAnalyticsProperties;
    private HashMap<String, Object> mGetContextParameters;
    /**
     * Wall-clock start of this flow launch; it is kept across recreation so the white-screen
     * timing and its once-only key stay the same.
     */
    private long mLaunchStartTime;
    private AndroidJavaScriptBridge mJavaScriptBridge;

    /**
     * Owns the background tasks started here so that onDestroy can cancel all of them.
     */
    private EnhancedAsyncTask.Tracker mTracker;

    private CareForTask mCareForTask;

    /**
     * The trailing true passed to setupInstance is taken as is; the URI carries the Parameters
     * under PARAMETERS.
     */
    public static WebFlowFragment newInstance(Uri uri) {
        WebFlowFragment fragment = new WebFlowFragment();
        return BaseFragment.setupInstance(fragment, uri, true);
    }

    /**
     * Client callbacks attached to the shared WebView while the view exists and removed in
     * onDestroyView, so a kept WebView does not call into a dead fragment.
     */
    private final WebViewClientCallbacks mOffersWebViewClient = new WebViewClientCallbacks() {

        @Override
        public void onLoadResource(WebView view, String url) {
            // Intentionally empty method
        }

        /**
         * Overrides the WebViewClient onReceivedError handler to display an error message
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Chooses the message by connectivity: an offline device gets the no-internet notice,
            // while an online one gets a generic server error.
            if (!NetworkController.getInstance().isOnline()) {
                CareDroidToast.showText(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
            } else {
                CareDroidToast.showText(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView calls this off the main thread and it can come after the fragment detaches.
            // The isAdded and view checks keep getResources from running when no host is attached;
            // returning null lets the WebView fetch the URL itself.
            if (url != null && isAdded() && getView() != null) {
                // Four bundled font files requested under the asset path are served from the app's
                // assets; any other URL falls through to a normal load.
                if (url.contains("/android_asset/fonts/IdealSans-Book-Pro.otf")) {
                    return getWebFontResource("fonts/IdealSans-Book-Pro.otf");
                } else if (url.contains("/android_asset/fonts/IdealSans-BookItalic-Pro.otf")) {
                    return getWebFontResource("fonts/IdealSans-BookItalic-Pro.otf");
                } else if (url.contains("/android_asset/fonts/IdealSans-Medium-Pro.otf")) {
                    return getWebFontResource("fonts/IdealSans-Medium-Pro.otf");
                } else if (url.contains("/android_asset/fonts/IdealSans-MediumItalic-Pro.otf")) {
                    return getWebFontResource("fonts/IdealSans-MediumItalic-Pro.otf");
                }
            }
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // Intentionally empty method
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Intentionally empty method
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            String urlScheme = Uri.parse(url).getScheme();
            // Bridge URLs are consumed (true) so the page does not leave its current document.
            if (TextUtils.equals(urlScheme, HOOK_WVJBSCHEME)) {
                result = true;
            } else {
                // if this is a telephone number url
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    // Allow the dialer application to place the call
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device can handle this link; stay on the page.
                    }
                    result = true;
                } else if (!url.startsWith(SettingsController.getInstance().getCzDomain())) {
                    // This is an external URL
                    IntentUtils.launchBrowserIntent(getContext(), url);
                    result = true;
                } else {
                    // Load internal urls in the webview
                    result = false;
                }
            }
            return result;
        }
    };

    private final WebChromeClientCallbacks mOffersWebChromeClient = new WebChromeClientCallbacks() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mSwipeRefreshLayout != null) {
                // Shows the refresh spinner while progress is below 100 and hides it at exactly
                // 100. The layout itself is locked in onCreateView, so the spinner serves only as
                // a load indicator.
                if (newProgress < 100) {
                    mSwipeRefreshLayout.setRefreshing(true);
                } else if (newProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returns false whatever the message, so the default console handling still runs.
            if (consoleMessage != null) {
                consoleMessage.message();
            }
            return false;
        }
    };

    /**
     * Never null: it starts as the fallback, and setCallback substitutes the fallback again for a
     * null parent.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Created once in onCreate and reused for every decoded-data load; its fields carry the
     * request in and the result out.
     */
    private BarcodeDecodedDataLoader mBarcodeDecodedDataLoader;

    /*
        Life cycle
     */

    @Override
    public void onAppBackgrounded() {
        super.onAppBackgrounded();
        // Tags the background event with the offer name so it can be told apart from other flows.
        Analytics.getInstance().trackEvent(Analytics.builder().trace()
                .name("Offer flow backgrounded")
                .customProperty("Offer name", mOfferName)
                .build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null parent falls back through setCallback; a parent that is not a ModuleCallback
        // throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        mTracker = new EnhancedAsyncTask.Tracker();
        mAnalyticsProperties = new HashMap<>();
        mGetContextParameters = new HashMap<>();
        mJavaScriptBridge = WebFlowViewController.getInstance().getJavaScriptBridge();
        // Fields are prepared before super.onCreate, so they already exist when the base class
        // takes over.
        mBarcodeDecodedDataLoader = new BarcodeDecodedDataLoader(content());

        // Parse arguments and extract relevant information
        mParameters = ModuleUri.getParcelableArguments(getUri(), PARAMETERS);
        // Missing or unreadable arguments leave mParameters null; the rest of the code checks for
        // that before reading it.
        mOfferName = mParameters != null ? mParameters.getOfferName() : null;

        // Restore instance state if needed
        if (savedInstanceState != null) {
            mFlowPersonLocalId = savedInstanceState.getLong(KEY_FLOW_PERSON_LOCAL_ID);
            mFlowPersonServerId = savedInstanceState.getString(KEY_FLOW_PERSON_SERVER_ID);
            // The current field values serve as defaults, so a bundle without these keys leaves
            // them unchanged.
            mCallbackMethodName = savedInstanceState.getString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName);
            mCallbackMethodId = savedInstanceState.getInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId);
            mCreditCard = savedInstanceState.getParcelable(KEY_CREDIT_CARD);
        } else {
            // A fresh start has no flow-chosen person: local id 0 and no server id, until
            // CareForTask or setBeloved sets them.
            mFlowPersonLocalId = 0L;
            mFlowPersonServerId = null;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_offer;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Prepare toolbar
        mToolbarNavigationDrawable = ViewUtils.getNavigationBackIcon(getActivity());
        // The navigation button and the hardware back button both go to the page as
        // leftButtonTapped rather than closing anything natively.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarBackPressed();
            }
        });

        // A blank, hidden action item; setUIText later gives it a title and shows it. Tapping it
        // sends rightButtonTapped to the page.
        mToolbarMenuItem = mToolbar.getMenu().add("");
        mToolbarMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbarMenuItem.setVisible(false);
        mToolbarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mJavaScriptBridge.dispatch("rightButtonTapped", AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
                return true;
            }
        });

        // Prepare webview
        mSwipeRefreshLayout.setLocked(true);
        // The shared WebView is set up and this fragment's client callbacks are attached before
        // any load, so font interception and link handling cover the first request.
        WebFlowViewController.getInstance().initializeWebView(mWebView);
        WebFlowViewController.getInstance().attachWebViewClientCallbacks(mOffersWebViewClient);
        WebFlowViewController.getInstance().attachWebChromeClientCallbacks(mOffersWebChromeClient);

        String datetime = DateUtils.getTimestampFromMillis(System.currentTimeMillis());
        Analytics.getInstance().setPeopleProperty("Last offer seen at", datetime);

        // Extract data from ciUri
        Uri ciUri = mParameters != null ? mParameters.mCiuri : null;
        // An invalid or absent ciUri leaves both maps as the empty ones made in onCreate.
        if (ModuleCiUri.isValid(ciUri)) {
            List<PairCompat<String, String>> utmPropertiesList = ModuleCiUri.getUtmProperties(ciUri);
            List<PairCompat<String, String>> nonUtmQutoesProperties = ModuleCiUri.getNonUtmParams(ciUri);
            mAnalyticsProperties = new HashMap<>();
            // UTM pairs are added first and then overlaid by the analytics super properties, so a
            // super property with the same key wins. The non-UTM query pairs make up the context
            // parameters instead.
            mAnalyticsProperties.putAll(buildMapFromPairList(utmPropertiesList));
            mAnalyticsProperties.putAll(Analytics.getInstance().getSuperPropertiesMap());
            mGetContextParameters = buildMapFromPairList(nonUtmQutoesProperties);
        }

        mTweaks = new HashMap<>();
        mLaunchStartTime = System.currentTimeMillis();

        if (savedInstanceState != null) {
            // On recreation the original launch time replaces the one just taken, so the durations
            // go on counting from the first launch.
            mLaunchStartTime = savedInstanceState.getLong(KEY_LAUNCH_START_TIME, mLaunchStartTime);
        }

        return mContent;
    }

    @Override
    public void onDestroyView() {
        // If we are not exiting the flow we do not want to clear the webview
        if (!mExitAsked) {
            WebFlowViewController.getInstance().clearPrefetchCallback();
        } else {
            WebFlowViewController.getInstance().releaseWebView();
        }

        WebFlowViewController.getInstance().removeWebViewClientCallbacks(mOffersWebViewClient);
        WebFlowViewController.getInstance().removeWebChromeClientCallbacks(mOffersWebChromeClient);

        // Cleanup PaymentController
        PaymentController.getInstance().cleanup();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels tracked tasks such as a running CareForTask, so none of them posts to the bridge
        // after the fragment is gone.
        mTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    @Override
    public void onSegmentUserLoaded(Person person) {
        // Intentionally empty method
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // Acts only on the first person and only while the view exists. The person's contact and
        // dossier go into the context as "contact_attributes" and "dossier_attributes", and then
        // the offer load begins. A null person leaves mSelectedPerson null, so a later call can
        // still set it.
        if (ensureView() && mSelectedPerson == null) {
            mSelectedPerson = person;

            if (mSelectedPerson != null) {
                // Both serializers are built with (true, true) as given; each part is added only
                // when the person has it.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer(true, true));
                gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer(true, true));
                Gson gson = gsonBuilder.create();
                JsonObject personObject = new JsonObject();
                if (mSelectedPerson.getContact() != null) {
                    personObject.add("contact_attributes", gson.toJsonTree(mSelectedPerson.getContact()));
                }

                if (mSelectedPerson.getDossier() != null) {
                    personObject.add("dossier_attributes", gson.toJsonTree(mSelectedPerson.getDossier()));
                }
                mGetContextParameters.put("person", personObject);
                checkAndLoadUrl();
            }
        }
    }

    /**
     * From {@link ModuleCallback}, forward callback
     */
    @Override
    public void onModuleActionAsked(@NonNull final Uri resultUri) {
        mCallback.onModuleActionAsked(resultUri);
    }


    /*
        Otto
     */

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Only events for this fragment's decoded-data loader count. Success with data replies
        // "succeeded" together with the data; a failure or a missing card replies "canceled". Both
        // pass true for the scan flag.
        if (event != null && event.mLoaderId == BARCODE_DECODED_DATA_LOADER_ID) {
            String sessionId = mBarcodeDecodedDataLoader.mSessionId;
            CardData decodedData = event.isSuccess() ? mBarcodeDecodedDataLoader.mDecodedData : null;
            if (decodedData != null) {
                dispatchCaptureDriversLicenseCallback(true, sessionId, "succeeded", decodedData);
            } else {
                dispatchCaptureDriversLicenseCallback(true, sessionId, "canceled", null);
            }
        }
    }

    @Subscribe
    public void onNetworkStatusChangeEvent(NetworkStatusChangeEvent event) {
        if (event.mIsConnected && ensureView()) {
            // On reconnect, syncs the selected person with the content types 32 and 38 as given,
            // and only while the view exists.
            UiUtils.sync(getActivity(), getSelectedPersonId(), 32, 38);
        }
    }

    @Subscribe
    public void onOfferWebViewEventReceived(AndroidJavaScriptBridge.Event event) {
        // Options are cast without a check. Calls that read options further down assume the page
        // sent them, while setBeloved and the care calls check for null first.
        WebFlowOptions options = (WebFlowOptions) event.mOptions;
        final String methodName = event.mMethodName;
        mCallbackMethodId = event.mCallbackMethodId;
        mCallbackMethodName = methodName;

        // The method is not null
        if (methodName != null) {
            // Switch on the method name to identify which action to perform
            switch (methodName) {
                // Each case either answers the page at once through the bridge or starts native
                // work whose result comes back through a bus event. No case checks the callback id
                // itself.
                case "closeViewController":
                    exitFlow();
                    break;
                case "setUIText":
                    updateWebViewShell(options);
                    break;
                case "captureCardImages":
                    // Opens the card scanner with the page's label and hints. frontOnly set to
                    // exactly true gives a front-only scan, while false or missing scans both
                    // sides. The result comes back in onScannerInfoReceived.
                    mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                            .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
                                    CardScannersParameters.builder()
                                            .with(CardScannerParameters.builder(options.mLabel)
                                                    .frontTitle(options.mFrontHint)
                                                    .backTitle(options.mBackHint)
                                                    .scannerSide(Boolean.TRUE.equals(options.mFrontOnly)
                                                            ? CardScannerParameters.ScannerSide.FRONT_ONLY
                                                            : CardScannerParameters.ScannerSide.BOTH_SIDES)
                                                    .build())
                                            .build())
                            .withParameter("rationale_type", 3)
                            .forPerson(getSelectedPersonId())
                            .on("web_flow")
                            .build());
                    break;
                case "captureMedications":
                    mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                            .forPerson(getSelectedPersonId())
                            .on("flow")
                            .build());
                    break;
                case "captureCreditCard":
                    // This method is only reported, and the page gets no reply through the bridge.
                    CareDroidBugReport.report("Web flow attempt to use a deprecated method", new Exception("captureCreditCard is missing"));
                    break;
                case "captureDriverLicense":
                    // Same scanner, fixed to a "Driver's License" label and both sides.
                    // onScannerInfoReceived tells the two card cases apart by mCallbackMethodName.
                    mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                            .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
                                    CardScannersParameters.builder()
                                            .with(CardScannerParameters.builder("Driver's License")
                                                    .frontTitle(options.mFrontHint)
                                                    .backTitle(options.mBackHint)
                                                    .build())
                                            .build())
                            .withParameter("rationale_type", 4)
                            .forPerson(getSelectedPersonId())
                            .on("web_flow")
                            .build());
                    break;
                case "braintreePaymentMethodNonce":
                    mCallback.onModuleActionAsked(ModuleUri.performActionScanCreditCard()
                            .forPerson(getSelectedPersonId())
                            .on("web_flow")
                            .build());
                    break;
                case "getContext":
                    // The person id sent is the flow's server id when the flow provides the
                    // person, and otherwise the id of the person loaded in onSegmentPeopleLoaded.
                    mJavaScriptBridge.dispatch(mCallbackMethodId,
                            WebFlowJsGetContext.class,
                            WebFlowJsGetContext.create(
                                    mAnalyticsProperties,
                                    SessionController.getInstance().getAuthToken(),
                                    isPersonIdProvidedByFlow() ? mFlowPersonServerId : mSelectedPerson.getId(),
                                    SessionController.getInstance().getPersonId(),
                                    mGetContextParameters,
                                    Analytics.getInstance().getLocalTrackingId(),
                                    HttpExecutor.getHttpUserAgent(getActivity()),
                                    mTweaks),
                            true);

                    // Measures the time from launch to the first context request. trackOnce keys
                    // on offer and launch time, so repeats are recorded once. For example, offer
                    // "x" launched at 1000 and asking at 1800 gives key "x@1000" and a duration of
                    // 800.
                    long duration = System.currentTimeMillis() - mLaunchStartTime;
                    Analytics.getInstance().trackEvent(Analytics.builder()
                            .trackOnce(String.format("%s@%s", mOfferName, mLaunchStartTime))
                            .trace()
                            .name("White screen after webflow launch")
                            .customProperty("Offer name", mOfferName)
                            .duration(duration)
                            .build());
                    break;
                case "openCIURLPath":
                    if (!TextUtils.isEmpty(options.mPath)) {
                        // Empty segments are skipped, so "/a//b/" splits into "", "a", "", "b" and
                        // builds the path a/b. The resulting URI goes out as the exit result, and
                        // an empty path does nothing.
                        String[] pathSegments = options.mPath.split("/");
                        ModuleCiUri builder = ModuleCiUri.newBuilder();
                        for (String pathSegment : pathSegments) {
                            if (!TextUtils.isEmpty(pathSegment)) {
                                builder.segment(pathSegment);
                            }
                        }
                        exitFlow(ModuleUri.performActionCiUri(builder.build().toString())
                                .forPerson(getSelectedPersonId())
                                .build());
                    }
                    break;
                case "openNativeBrowser":
                    // Only an exact true for close exits the flow first; the browser opens either
                    // way.
                    if (Boolean.TRUE.equals(options.mClose)) {
                        exitFlow();
                    }
                    IntentUtils.launchBrowserIntent(getActivity(), options.mUrl);
                    break;
                case "importContact":
                    Intent insertIntent = IntentUtils.createInsertContactIntent(options.mPerson);
                    String status;
                    // Replies "error" when no insert intent could be built or no app can take it.
                    // Otherwise the contacts app is started and the reply is "succeeded" straight
                    // away, without waiting for the user.
                    if (insertIntent == null || !IntentUtils.isIntentSupported(getActivity(), insertIntent)) {
                        status = "error";
                    } else {
                        status = "succeeded";
                        startActivity(insertIntent);
                    }
                    mJavaScriptBridge.dispatch(mCallbackMethodId,
                            AndroidJavaScriptBridge.Return.class,
                            new AndroidJavaScriptBridge.Return(), status);
                    break;
                case "chooseContact":
                    // Picker targeted at TAG; onResourcePickerEvent filters on that same target to
                    // catch the chosen contact.
                    mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME)
                            .withTarget(TAG))
                            .forPerson(getSelectedPersonId())
                            .on("web_flow")
                            .build());
                    break;
                case "requestContactPermission":
                    // Always answers "succeeded" without asking for any permission here.
                    mJavaScriptBridge.dispatch(mCallbackMethodId, AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), "succeeded");
                    break;
                case "loadState":
                    mJavaScriptBridge.dispatch(mCallbackMethodId,
                            WebFlowJsLoadState.class,
                            WebFlowJsLoadState.create(WebFlowViewController.getInstance().loadState()));
                    break;
                case "saveState":
                    WebFlowViewController.getInstance().saveState(options.mState);
                    break;
                case "stateChange":
                    // "complete" records the completion and requests a sync labelled
                    // "pharmacy_partner_flow"; "insurance_complete" only records analytics. Other
                    // states are ignored, and the page gets no reply.
                    if (TextUtils.equals(options.mState, "complete")) {
                        Analytics.getInstance().trackOfferCompletedExternal();
                        sync("pharmacy_partner_flow");
                    } else if (TextUtils.equals(options.mState, "insurance_complete")) {
                        Analytics.getInstance().trackInsuranceLeadExternal();
                    }
                    break;
                case "setBeloved":
                    // Only the server id changes; the local id used for native actions stays as it
                    // was.
                    if (options != null && !TextUtils.isEmpty(options.mBelovedId)) {
                        mFlowPersonServerId = options.mBelovedId;
                    }
                    break;
                case "careForSelf":
                    // Starts at most one care task at a time; a second request while one runs is
                    // dropped without a reply. The task keeps the current callback id so its
                    // answer reaches the right call even if newer calls arrive.
                    if (options != null && !TextUtils.isEmpty(options.mName) && !mTracker.containsTask(mCareForTask)) {
                        mCareForTask = new CareForTask(getActivity(), mTracker, mCallbackMethodId);
                        mCareForTask.executeParallel(new Beloveds.CareParameters[]{new Beloveds.SelfCareParameters(options.mName)});
                    }
                    break;
                case "careForSomeoneElse":
                    if (options != null && !TextUtils.isEmpty(options.mName) && !mTracker.containsTask(mCareForTask)) {
                        mCareForTask = new CareForTask(getActivity(), mTracker, mCallbackMethodId);
                        // The "someone else" parameters take the name together with the flags
                        // false and true as given.
                        mCareForTask.executeParallel(new Beloveds.CareParameters[]{new Beloveds.SomeoneCareParameters(options.mName, false, true)});
                    }
                    break;
                case "startPerformanceTimer":
                    // The timers are answered with success and nothing is timed natively.
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsPerfTimer.class,
                            WebFlowJsPerfTimer.success());
                    break;
                case "stopPerformanceTimer":
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsPerfTimer.class,
                            WebFlowJsPerfTimer.success());
                    break;
                case "cancelPerformanceTimer":
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsPerfTimer.class,
                            WebFlowJsPerfTimer.success());
                    break;
                default:
                    // Any unknown method still gets an empty reply, so the page's callback is not
                    // left waiting.
                    mJavaScriptBridge.dispatchVoid(mCallbackMethodId);
                    break;
            }
        }
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Ignores events meant for other pickers. A cancelled pick sends nothing back to the page.
        if (!event.matchTarget(TAG)) {
            return;
        }

        if (event.mCancelled) {
            return;
        }

        if (event.mProcessed) {
            switch (event.getType()) {
                case CONTACT:
                    // The contact's best name and formatted address go back to the page under the
                    // stored callback id.
                    Contact contact = ResourceContact.map((ResourceContact) event.mResult);
                    mJavaScriptBridge.dispatch(mCallbackMethodId,
                            WebFlowJsContact.class,
                            WebFlowJsContact.create(
                                    contact.getBestName(),
                                    contact.getFormattedAddress()),
                            true);
                    break;
                default:
                    // Intentionally empty
                    break;
            }
        } else if (event.mFailed) {
            // A failed pick hides any progress dialog and shows the error as a toast; the page is
            // not told.
            hideProgressDialog();
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }

    @Subscribe
    public void onScannerInfoReceived(ScannerEvent event) {
        // Only the first scanner result is used; a null event or an empty list is ignored.
        if (event == null || event.mScannerResults.isEmpty()) {
            return;
        }

        ScannerResult scannerResult = event.mScannerResults.get(0);
        // Any non-empty list of scan info ids counts as a real capture; null or empty counts as
        // canceled.
        boolean hasScanInfo = scannerResult.mScanInfoIds != null && !scannerResult.mScanInfoIds.isEmpty();
        switch (scannerResult.mType) {
            case MEDICATION_SCAN:
                mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsCaptureMedications.class,
                        WebFlowJsCaptureMedications.create(event));
                break;
            case CARD_SCAN:
                if (TextUtils.equals(mCallbackMethodName, "captureCardImages")) {
                    String captureStatus = hasScanInfo ? "succeeded" : "canceled";
                    // The scan session id is passed to the controller and returned to the page as
                    // the callback id; the status depends on hasScanInfo.
                    WebFlowViewController.getInstance().addCaptureCardImagesCallbackId(scannerResult.mScanSessionId);
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsCaptureCardImages.class,
                            WebFlowJsCaptureCardImages.create(scannerResult.mScanSessionId),
                            captureStatus);

                } else if (TextUtils.equals(mCallbackMethodName, "captureDriverLicense")) {
                    WebFlowViewController.getInstance().addCaptureDriverLicenseCallbackId(scannerResult.mScanSessionId);
                    // With a capture, the decoded data is loaded in the background and the reply
                    // is sent from onContentRestored. Without one, the page gets "canceled" right
                    // away.
                    if (hasScanInfo) {
                        reloadBarcodeDecodedDataLoader(scannerResult.mScanSessionId);
                    } else {
                        dispatchCaptureDriversLicenseCallback(hasScanInfo,
                                scannerResult.mScanSessionId,
                                "canceled",
                                null);
                    }
                }
                break;
            default:
                // Intentionally empty
                break;
        }
    }

    /*
        Data from previous instance (if restoring), modification management
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved values cover the pending bridge call, the flow-chosen person, the launch time
        // and the card, so a recreated fragment can still answer the page's call.
        outState.putString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName);
        outState.putInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId);

        outState.putLong(KEY_FLOW_PERSON_LOCAL_ID, mFlowPersonLocalId);
        outState.putString(KEY_FLOW_PERSON_SERVER_ID, mFlowPersonServerId);

        outState.putLong(KEY_LAUNCH_START_TIME, mLaunchStartTime);

        outState.putParcelable(KEY_CREDIT_CARD, mCreditCard);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackButtonPressed() {
        if (mJavaScriptBridge != null) {
            // Back presses are handed to the page and always consumed while the bridge exists. The
            // page decides whether to close through closeViewController.
            mJavaScriptBridge.dispatch("leftButtonTapped", AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onToolbarBackPressed() {
        if (mJavaScriptBridge != null) {
            mJavaScriptBridge.dispatch("leftButtonTapped", AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
            return true;
        } else {
            return false;
        }
    }

    private boolean isPersonIdProvidedByFlow() {
        return mParameters != null && mParameters.isPersonIdProvidedByFlow();
    }

    private long getSelectedPersonId() {
        // Uses the flow's local id, which may still be 0, when the flow provides the person;
        // otherwise it uses the person id in the module URI.
        return isPersonIdProvidedByFlow() ? mFlowPersonLocalId : ModuleUri.getPersonId(getUri());
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onWebViewPrefetchComplete() {
        // The prefetch can finish after the view is gone; the load runs only if the view still
        // exists.
        if (ensureView()) {
            hideProgressDialog();
            loadWebViewOffer();
        }
    }

    /**
     * A repeated key keeps the value of its last pair.
     */
    private static HashMap<String, Object> buildMapFromPairList(@NonNull final List<PairCompat<String, String>> pairList) {
        HashMap<String, Object> pairsMap = new HashMap<>();
        for (PairCompat<String, String> pair : pairList) {
            pairsMap.put(pair.first, pair.second);
        }

        return pairsMap;
    }

    /**
     * Checks if the url is already loaded, if not issues a prefetch request
     */
    private void checkAndLoadUrl() {
        // Check if the current url is cached and load it if it is, if not then start prefetching it
        if (!WebFlowViewController.getInstance().isPrefetchComplete()) {
            if (!WebFlowViewController.getInstance().isPrefetchStarted()) {
                WebFlowViewController.getInstance().loadPrefetchUrl(true);
            }
            WebFlowViewController.getInstance().setPrefetchCallback(this);
        } else {
            loadWebViewOffer();
        }
    }

    private void exitFlow() {
        exitFlow(null);
    }

    /**
     * Set only by exitFlow. onDestroyView reads it to choose between keeping and releasing the
     * shared WebView.
     */
    private boolean mExitAsked;

    private void exitFlow(Uri result) {
        // The exit is always sent as a close-cancelled action, with the result URI attached when
        // one is given.
        ModuleUri exitUri = ModuleUri.performActionEditCloseCancelled();

        if (result != null) {
            exitUri = exitUri.withModuleResultUri(result);
        }

        if (mParameters != null) {
            // A full sync takes priority; otherwise only the listed post-sync content types are
            // synced, and if there are none, nothing is synced.
            if (mParameters.mFullSyncAsked) {
                UiUtils.sync(getActivity(), getSelectedPersonId());
            } else if (mParameters.getPostSyncContentTypes() != null &&
                    mParameters.getPostSyncContentTypes().size() > 0) {
                UiUtils.sync(getActivity(), getSelectedPersonId(), mParameters.getPostSyncContentTypesAsArray());
            }
        }

        // Detaches this fragment from the prefetch and starts a new one for the next launch,
        // before the flag that makes onDestroyView release the WebView is set.
        WebFlowViewController.getInstance().clearPrefetchCallback();
        // Issue a new prefetch
        WebFlowViewController.getInstance().loadPrefetchUrl(true);

        mExitAsked = true;

        mCallback.onModuleActionAsked(exitUri.forPerson(getSelectedPersonId()).on("web_flow").build());
    }

    private void dispatchBraintreeNonce(@NonNull final String providedNonce,
                                        @NonNull final String callbackId,
                                        @NonNull final String status) {
        mJavaScriptBridge.dispatch(mCallbackMethodId,
                WebFlowJsBraintreeNonce.class,
                WebFlowJsBraintreeNonce.create(providedNonce, callbackId),
                status);
    }

    /**
     * The bridge status follows hasScanInfo, while the payload carries its own status.
     * onContentRestored passes true, so "canceled" there travels inside a "succeeded" reply.
     */
    private void dispatchCaptureDriversLicenseCallback(boolean hasScanInfo, String callbackId, String status, CardData decodedCardData) {
        String dispatchStatus = hasScanInfo ? "succeeded" : "canceled";
        WebFlowJsCaptureDriverLicense driverLicense =
                WebFlowJsCaptureDriverLicense.create(callbackId, status, decodedCardData);
        mJavaScriptBridge.dispatch(mCallbackMethodId,
                WebFlowJsCaptureDriverLicense.class,
                driverLicense,
                dispatchStatus);
    }

    private WebResourceResponse getWebFontResource(String path) {
        WebResourceResponse webResourceResponseFont = null;
        try {
            // On IOException the failure is reported and null is returned, so the WebView fetches
            // the font over the network. The stream is handed to the WebView to read.
            InputStream inputStream = getResources().getAssets().open(path);
            webResourceResponseFont = new WebResourceResponse("application/octet-stream", "UTF-8", inputStream);
        } catch (IOException exception) {
            CareDroidBugReport.report("Could not load the font from " + path, exception);
        }
        return webResourceResponseFont;
    }

    private void updateWebViewShell(@NonNull WebFlowOptions options) {
        // Only keys named in the options list are applied, so toolbar parts the page does not
        // mention stay as they are. Nothing happens before the toolbar is bound or when the list
        // is empty.
        List<String> kv = options.getOptionsList();
        if (mToolbar == null || kv == null || kv.size() <= 0) {
            return;
        }

        for (String key : kv) {
            switch (key) {
                case "rightButton":
                    // An empty right-button text hides the action item; an empty left-button text
                    // removes the navigation icon.
                    if (!TextUtils.isEmpty(options.mRightButton)) {
                        mToolbarMenuItem.setTitle(options.mRightButton);
                        mToolbarMenuItem.setVisible(true);
                    } else {
                        mToolbarMenuItem.setVisible(false);
                    }
                    break;
                case "leftButton":
                    if (!TextUtils.isEmpty(options.mLeftButton)) {
                        mToolbar.setNavigationIcon(mToolbarNavigationDrawable);
                    } else {
                        mToolbar.setNavigationIcon(null);
                    }
                    break;
                case "title":
                    mToolbar.setTitle(options.mTitle);
                    break;
                default:
                    break;
            }
        }
    }

    private void reloadBarcodeDecodedDataLoader(@NonNull String sessionId) {
        // Starts a load only when none is running, so a second request during a load is dropped.
        // The session id is set before perform because run reads it.
        if (!Content.get().edit().isLoading(BARCODE_DECODED_DATA_LOADER_ID)) {
            mBarcodeDecodedDataLoader.mSessionId = sessionId;
            Content.get().edit().perform(BARCODE_DECODED_DATA_LOADER_ID, mBarcodeDecodedDataLoader, null);
        }
    }

    private void loadWebViewOffer() {
        String offerNameLiteral = new Gson().toJson(String.valueOf(mOfferName)).replace("%", "\\u0025");
        mWebView.loadUrl(String.format("javascript:(function() {" +
                "document.location.hash=%s;" +
                "}) ()", offerNameLiteral));
    }

    /**
     * Creates the cared-for person locally, posts it to the server and answers the page with its
     * id. The outer mFlowPersonLocalId is written as a side effect, so native actions then use
     * this person.
     */
    public final class CareForTask extends AuthenticatedAsyncTask<Activity, Object, Void, Object> {

        private final int mBridgeCallbackId;

        public CareForTask(final Activity activity, final EnhancedAsyncTask.Tracker tracker, final int jsCallbackId) {
            super(activity, tracker);
            mBridgeCallbackId = jsCallbackId;
        }

        @Override
        public Person run(Object[] objects) {
            Beloveds.CareParameters[] careParameters = (Beloveds.CareParameters[]) objects;
            Content content = Content.get();

            Activity activity = getActivity();
            // With no activity or no network, the result is null and the page gets "error".
            if (activity == null || !NetworkController.getInstance().isOnline()) {
                return null;
            }

            Person webFlowPerson = null;
            Beloveds.CareParameters task = null;
            try {
                task = careParameters[0];
                Person currentUser = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
                currentUser = SessionApi.joinPersonInfos(content, currentUser);
                // Mark the current user's contact as already set up
                if (currentUser.getContact() != null) {
                    currentUser.getContact().setIsAlreadySetup(true);
                }
                // Beloveds.care returns the new local person id, and 0 means it failed and the
                // task ends with null. The current user's contact is marked as set up beforehand.
                mFlowPersonLocalId = Beloveds.care(getActivity(), content, currentUser, careParameters[0]);
                if (mFlowPersonLocalId == 0L) {
                    return null;
                }

                webFlowPerson = OrmLiteUtils.queryPersonById(mFlowPersonLocalId);
                webFlowPerson = SessionApi.joinPersonInfos(content, webFlowPerson);

                // Type 0 goes through selfcare and type 2 through postSomeone; other types are
                // stored locally only.
                switch (task.getType()) {
                    case 0:
                        BelovedsApi.selfcare(SessionController.getInstance().get(), webFlowPerson, true);
                        break;
                    case 2:
                        BelovedsApi.postSomeone(SessionController.getInstance().get(), webFlowPerson);
                        break;
                    default:
                        // Intentionally empty
                }

                return OrmLiteUtils.queryPersonById(mFlowPersonLocalId);
            } catch (Exception e) {
                try {
                    // On failure the flow person is cleared and any created record is saved as not
                    // beloved with no pending changes, so it is not later synced as one.
                    mFlowPersonLocalId = 0L;
                    if (webFlowPerson != null) {
                        webFlowPerson.setIsBeloved(false);
                        webFlowPerson.setIsDirty(false);
                        webFlowPerson.setDirtyFields(null);
                        Content.get().getBaseDao(Person.class).update(webFlowPerson);
                    }
                } catch (Exception exception) {
                    CareDroidBugReport.report("Care task failed", exception);
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(Object resultObj) {
            Person person = (Person) resultObj;
            // Replies under the id captured at start: the person's id with "succeeded", or null
            // with "error". A full sync follows only on success.
            if (mJavaScriptBridge != null) {
                mJavaScriptBridge.dispatch(mBridgeCallbackId,
                        WebFlowJsCareFor.class,
                        WebFlowJsCareFor.create(person != null ? person.getId() : null),
                        person != null ? "succeeded" : "error");
                if (person != null) {
                    SyncService.syncFull(getActivity());
                }
            }
        }
    }

    public static class BraintreeTokenSyncHelper {
    }

    /**
     * Runs through the content editor. onContentRestored reads mDecodedData after the run, and a
     * new run always clears the previous result first.
     */
    private final class BarcodeDecodedDataLoader implements RunnableExt {
        private final Content mContent;

        private String mSessionId;

        private CardData mDecodedData;

        private BarcodeDecodedDataLoader(final Content content) {
            mContent = content;
        }

        @Override
        public void run() throws Exception {
            mDecodedData = null;
            if (!TextUtils.isEmpty(mSessionId)) {
                // Looks up the card by its client session id and keeps its decoded data. The data
                // stays cleared when no card matches.
                Card card = mContent.getBaseDao(Card.class).queryBuilder().where()
                        .eq("client_session_id", mSessionId).queryForFirst();
                if (card != null) {
                    mDecodedData = card.mCardData;
                }
            }
        }
    }

    /**
     * Arguments for the flow, passed as a parcel in the module URI.
     */
    public static final class Parameters implements Parcelable {

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The builder wraps the source object itself, so its setters change the source; a null
         * source gives fresh defaults.
         */
        public static Builder buildUpon(final Parameters source) {
            Builder builder = new Builder();
            if (source != null) {
                builder.mParameters = source;
            }
            return builder;
        }

        private boolean mPersonIdProvidedByFlow = false;
        private String mVariantName;
        private List<Integer> mPostSyncContentTypes = new ArrayList<>();
        private boolean mFullSyncAsked;
        private Uri mCiuri;
        private String mOfferName;

        private Parameters() {
        }

        public String getOfferName() {
            return mOfferName;
        }

        public List<Integer> getPostSyncContentTypes() {
            return mPostSyncContentTypes;
        }

        /**
         * Copies the list in order; for example, types [3, 7] give {3, 7}.
         */
        public Integer[] getPostSyncContentTypesAsArray() {
            return mPostSyncContentTypes.toArray(new Integer[mPostSyncContentTypes.size()]);
        }

        public boolean isPersonIdProvidedByFlow() {
            return mPersonIdProvidedByFlow;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written in a fixed order: person flag, content types, offer name,
            // ciUri, full-sync flag. The parcel constructor must read them back in exactly this
            // order.
            dest.writeByte(this.mPersonIdProvidedByFlow ? (byte) 1 : (byte) 0);
            dest.writeList(this.mPostSyncContentTypes);
            dest.writeString(this.mOfferName);
            dest.writeParcelable(this.mCiuri, flags);
            dest.writeByte(this.mFullSyncAsked ? (byte) 1 : (byte) 0);
        }

        protected Parameters(Parcel in) {
            this.mPersonIdProvidedByFlow = in.readByte() == 1;
            // The list is created before reading because readList adds into an existing list.
            this.mPostSyncContentTypes = new ArrayList<>();
            in.readList(this.mPostSyncContentTypes, Integer.class.getClassLoader());
            this.mOfferName = in.readString();
            this.mCiuri = in.readParcelable(Uri.class.getClassLoader());
            this.mFullSyncAsked = in.readByte() == 1;
        }

        public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };


        public static class Builder {

            private Parameters mParameters;

            private Builder() {
                mParameters = new Parameters();
            }

            /**
             * Returns the same instance each time, so builder calls after build still change it.
             */
            public Parameters build() {
                return mParameters;
            }

            public Builder withOfferName(final String name) {
                mParameters.mOfferName = name;
                return this;
            }

            public Builder withVariantName(final String variantName) {
                mParameters.mVariantName = variantName;
                return this;
            }

            public Builder withPersonIdProvidedByFlow(final boolean providedByFlow) {
                mParameters.mPersonIdProvidedByFlow = providedByFlow;
                return this;
            }

            public Builder withContentType(final Integer contentType) {
                mParameters.mPostSyncContentTypes.add(contentType);
                return this;
            }

            /**
             * Null or empty input is ignored, and duplicates are kept.
             */
            public Builder withContentTypes(final Integer... types) {
                if (types != null && types.length > 0) {
                    mParameters.mPostSyncContentTypes.addAll(Arrays.asList(types));
                }
                return this;
            }

            public Builder withFullSyncAsked(final boolean asked) {
                mParameters.mFullSyncAsked = asked;
                return this;
            }

            public Builder withCiuri(final Uri ciUri) {
                mParameters.mCiuri = ciUri;
                return this;
            }

        }

    }
}
