/*
 * Defines, as string constants, the JavaScript bridge method names the web flow uses, plus the
 * status strings reported for a permission request.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

public interface WebFlowMethods
{

	/**
	 * A granted permission reports succeeded, the same value the other replies use for success. A
	 * denial reports denied rather than canceled.
	 */
	public interface Result
	{
		String PERMISSION_GRANTED = "succeeded";
		String PERMISSION_DENIED = "denied";
	}

	/**
	 * Marked deprecated, so any use draws a compiler warning.
	 */
	@Deprecated
	String JS_BRIDGE_METHOD_CAPTURE_CREDIT_CARD = "captureCreditCard";

	/**
	 * Constant names and values differ in places: JS_BRIDGE_METHOD_STATE_CHANGED is stateChange
	 * and JS_BRIDGE_METHOD_CLOSE_WINDOW is closeViewController. Search by the string value when
	 * tracing a call.
	 */
	String JS_BRIDGE_METHOD_BRAINTREE_PAYMENT_METHOD_NONCE       = "braintreePaymentMethodNonce";
	String JS_BRIDGE_METHOD_CAPTURE_MEDICATIONS                   = "captureMedications";
	String JS_BRIDGE_METHOD_CARE_FOR_SELF                         = "careForSelf";
	String JS_BRIDGE_METHOD_CARE_FOR_SOMEONE_ELSE                 = "careForSomeoneElse";
	String JS_BRIDGE_METHOD_CHOOSE_CONTACT                        = "chooseContact";
	String JS_BRIDGE_METHOD_GET_CONTEXT                           = "getContext";
	String JS_BRIDGE_METHOD_IMPORT_CONTACT                        = "importContact";
	String JS_BRIDGE_METHOD_LOAD_STATE                            = "loadState";
	String JS_BRIDGE_METHOD_SAVE_STATE                            = "saveState";
	String JS_BRIDGE_METHOD_STATE_CHANGED                         = "stateChange";
	/**
	 * Each of the two capture methods has a separate Completed method, and the reply classes on
	 * both sides of each pair carry a callback_id.
	 */
	String JS_BRIDGE_METHOD_CAPTURE_CARD_IMAGES                   = "captureCardImages";
	String JS_BRIDGE_METHOD_CAPTURE_CARD_IMAGES_COMPLETED         = "captureCardImagesCompleted";
	String JS_BRIDGE_METHOD_CAPTURE_DRIVER_LICENSE                = "captureDriverLicense";
	String JS_BRIDGE_METHOD_CAPTURE_DRIVER_LICENSE_COMPLETED      = "captureDriverLicenseCompleted";
	String JS_BRIDGE_METHOD_OPEN_CIURL_PATH                       = "openCIURLPath";
	String JS_BRIDGE_METHOD_OPEN_NATIVE_BROWSER                   = "openNativeBrowser";
	String JS_BRIDGE_METHOD_REQUEST_CONTACT_PERMISSION            = "requestContactPermission";
	String JS_BRIDGE_METHOD_SET_BELOVED                           = "setBeloved";
	String JS_BRIDGE_METHOD_SET_UI_TEXT                           = "setUIText";
	String JS_BRIDGE_METHOD_LEFT_BUTTON_TAPPED                    = "leftButtonTapped";
	String JS_BRIDGE_METHOD_RIGHT_BUTTON_TAPPED                   = "rightButtonTapped";
	String JS_BRIDGE_METHOD_CLOSE_WINDOW                          = "closeViewController";
	/**
	 * WebFlowJsPerfTimer has one error factory for each of the three timer methods: errorOnStart,
	 * errorOnStop, and errorOnRemove for cancel.
	 */
	String JS_BRIDGE_METHOD_START_PERF_TIMER                      = "startPerformanceTimer";
	String JS_BRIDGE_METHOD_STOP_PERF_TIMER                       = "stopPerformanceTimer";
	String JS_BRIDGE_METHOD_CANCEL_PERF_TIMER                     = "cancelPerformanceTimer";
}
