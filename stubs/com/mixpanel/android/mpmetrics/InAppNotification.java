// Stand-in for the Mixpanel Android SDK's InAppNotification (analytics service, not served).
// Only the type is used; the stand-in's People never returns one.
package com.mixpanel.android.mpmetrics;

public class InAppNotification {
}
