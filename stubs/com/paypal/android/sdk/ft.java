// Stand-in for com.paypal.android.sdk.ft, an obfuscated class of the PayPal SDK that the app's
// SharedHelpers takes as a parameter type and only prints (toString). A one-class stand-in is
// lighter than the whole SDK.
package com.paypal.android.sdk;

public class ft {
}
