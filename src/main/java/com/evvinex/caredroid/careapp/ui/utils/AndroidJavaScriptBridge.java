/*
 * Connects a WebView's JavaScript to app code in both directions. attach enables JavaScript and
 * exposes an Interface object under WEBVIEW_JAVASCRIPT_BRIDGE_NAME. Through it the page calls init
 * to clear registrations, registerHandler to map names to ids, and callHandler, which parses
 * options with the OptionsHandler and posts an Event on the Otto bus. App code answers with
 * dispatch or dispatchVoid. These serialise a result with Gson and load a javascript: URL calling
 * jsBridge.dispatchCallback(id, json). attach must run before call, detach or callHandler, because
 * these use mWebViewRef and mOptionsHandler without a null check.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class AndroidJavaScriptBridge {

	public final static String TAG = "AndroidJavaScriptBridge";

	/**
	 * <h2>Constants</h2>
	 * <hr/>
	 */

	public final static String WEBVIEW_JAVASCRIPT_BRIDGE_NAME = "AndroidWebViewJavascriptBridge";

	/**
	 * <h2>Constants</h2>
	 * <hr/>
	 */

    public final static String JSBRIDGE_DISPATCH_METHOD_FORMAT = "javascript: jsBridge.dispatchCallback(%d, %s);";

	/**
	 * <h2>Attributes</h2>
	 * <hr/>
	 */

	@Nullable
	public WeakReference<WebView> mWebViewRef;

	/**
	 * Maps JavaScript handler names to their numeric ids. registerHandler fills it, init clears
	 * it, and dispatch by name reads it.
	 */
	@NonNull
	public final HashMap<String, Integer> mMethodsTable;

	/**
	 * Set by attach and used by callHandler to turn the options string into an object.
	 */
	@Nullable
	public OptionsHandler mOptionsHandler;

	/**
	 * <h2>Constructor</h2>
	 * <hr/>
	 */

	public AndroidJavaScriptBridge() {
		super();

		mMethodsTable = new HashMap<>();
	}

	/**
	 * <h2>Static</h2>
	 * <hr/>
	 */

	@NonNull
	public static AndroidJavaScriptBridge create() {
		// Throws AssertionError when called from any thread other than the main thread.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new AssertionError("This method is expected to be called on the main thread.");
		}
		return new AndroidJavaScriptBridge();
	}

	/**
	 * <h2>Public methods</h2>
	 * <hr/>
	 */

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void attach(@NonNull final WebView webView, @NonNull final OptionsHandler optionsHandler) {
		// The weak reference keeps the bridge from holding the WebView alive; call and detach do
		// nothing once it has been collected.
		mWebViewRef = new WeakReference<>(webView);
		mOptionsHandler = optionsHandler;
		mWebViewRef.get().getSettings().setJavaScriptEnabled(true);
		// The page reaches Interface as a global JavaScript object named
		// AndroidWebViewJavascriptBridge.
		mWebViewRef.get().addJavascriptInterface(new Interface(), WEBVIEW_JAVASCRIPT_BRIDGE_NAME);
	}

	public void call(@Nullable String url) {
		if (mWebViewRef.get() != null) {
			// Loads the URL, so a javascript: URL runs in the current page.
			mWebViewRef.get().loadUrl(url);
		}
	}

	public void detach() {
		if (mWebViewRef.get() != null) {
			mWebViewRef.get().removeJavascriptInterface(WEBVIEW_JAVASCRIPT_BRIDGE_NAME);
		}
	}

	public <T extends Return> void dispatch(@NonNull String callbackMethodName, @NonNull Class<T> type, @NonNull T pResult, boolean succeeded) {
		// If the name was never registered, or was cleared by init, nothing is sent.
		if (mMethodsTable.containsKey(callbackMethodName)) {
			dispatch(mMethodsTable.get(callbackMethodName), type, pResult, succeeded);
		}
	}

	@SuppressLint("DefaultLocale")
	public void dispatchVoid(int callbackMethodId) {
		final HashMap<String, ?> operationResult = new HashMap<>();
		final String payload = GsonFactory.getCacheFactory().toJson(operationResult, HashMap.class);
		// For id 7 and payload P, this loads "javascript: jsBridge.dispatchCallback(7, P);", where
		// P is the JSON of an empty map.
		call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, callbackMethodId, payload));
	}

	public <T extends Return> void dispatch(int callbackMethodId, @NonNull Class<T> type, @NonNull T pResult, boolean succeeded) {
		// Maps the flag to Return.STATUS_SUCCEEDED or STATUS_FAILED and passes it to the status
		// overload.
		dispatch(callbackMethodId, type, pResult, succeeded ? Return.STATUS_SUCCEEDED : Return.STATUS_FAILED);
	}

	@SuppressLint("DefaultLocale")
	public <T extends Return> void dispatch(int callbackMethodId, @NonNull Class<T> type, @NonNull T result) {
		// Sends the result as given; mStatus keeps whatever value the caller set.
		final String payload = GsonFactory.getCacheFactory().toJson(result, type);
		call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, callbackMethodId, payload));
	}

	@SuppressLint("DefaultLocale")
	public <T extends Return> void dispatch(int callbackMethodId,
	                                           @NonNull Class<T> type,
	                                           @NonNull T pResult,
	                                           @NonNull String status) {
		// Writes the status onto the caller's object before serialising it, so the caller sees the
		// change too.
		pResult.mStatus = status;
		final String payload = GsonFactory.getCacheFactory().toJson(pResult, type);
		call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, callbackMethodId, payload));
	}

	/**
	 * <h2>Internal</h2>
	 * <hr/>
	 */

	public class Interface {

		/**
		 * <h2>Public methods</h2>
		 * <hr/>
		 */

		@UiThread
		@JavascriptInterface
		public void init(@Nullable Object object) {
			// A page that initialises again starts with no registered handlers.
			mMethodsTable.clear();
		}

		@WorkerThread
		@JavascriptInterface
		public void registerHandler(@NonNull String callbackMethodName, int methodId) {
			// Registering an existing name again replaces its id.
			mMethodsTable.put(callbackMethodName, methodId);
		}

		@UiThread
		@JavascriptInterface
		public void callHandler(@NonNull String callbackMethodName, @NonNull String optionsAsString, int methodId) {
			// An empty or null name is ignored. The methodId travels in the Event so a subscriber
			// can reply with dispatch(id, …).
			if (!TextUtils.isEmpty(callbackMethodName)) {
				final Object options = mOptionsHandler.fromBridge(optionsAsString);
                EventProvider.BUS.post(Event.handle(callbackMethodName, options, methodId));
			}
		}
	}

	/**
	 * <h2>Interface</h2>
	 * <hr/>
	 */

	public abstract static class OptionsHandler<T> {

		/**
		 * <h2>Public methods</h2>
		 * <hr/>
		 */

		public abstract T fromBridge(@NonNull String optionsAsString);
	}

	/**
	 * Base for reply payloads; subclasses add their fields, and mStatus is serialised as "status".
	 */
	public static class Return {

		/**
		 * <h2>Constants</h2>
		 * <hr/>
		 */

		public final static String STATUS_SUCCEEDED = "succeeded";
		public final static String STATUS_FAILED = "failed";
		public final static String STATUS_CANCELED = "canceled";
		public final static String STATUS_ERROR = "error";

		/**
		 * <h2>Attributes</h2>
		 * <hr/>
		 */

		@SerializedName("status")
		public String mStatus;
	}

	/**
	 * <h2>Event</h2>
	 * <hr/>
	 */

	public static class Event {

		/**
		 * <h2>Attributes</h2>
		 * <hr/>
		 */

		@NonNull
		public final String mMethodName;
		@Nullable
		public final Object mOptions;

		/**
		 * The id a subscriber passes back to dispatch so JavaScript can match the reply to its
		 * call.
		 */
		public final int mCallbackMethodId;

		/**
		 * <h2>Constructors</h2>
		 * <hr/>
		 */

		public Event(@NonNull final String methodName, @Nullable final Object options, final int callbackMethodId) {
			super();

			mMethodName = methodName;
			mOptions = options;
			mCallbackMethodId = callbackMethodId;
		}

		/**
		 * <h2>Public methods</h2>
		 * <hr/>
		 */

		@NonNull
		@Produce
		public static Event handle(@NonNull final String methodName, @Nullable final Object options, final int callbackMethodId) {
			// Builds the Event that callHandler posts on the bus.
			return new Event(methodName, options, callbackMethodId);
		}
	}
}
