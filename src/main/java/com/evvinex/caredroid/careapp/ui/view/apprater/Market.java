/*
 * Supplies the store page URI that AppRater opens for rating.
 */
package com.evvinex.caredroid.careapp.ui.view.apprater;

import android.content.Context;
import android.net.Uri;

public interface Market {
    public Uri getMarketURI( Context context );
}
