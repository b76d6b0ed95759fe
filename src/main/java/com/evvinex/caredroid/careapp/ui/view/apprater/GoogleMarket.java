package com.evvinex.caredroid.careapp.ui.view.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * The Google Play store page of this app.
 */
public class GoogleMarket implements Market {

    public static final String MARKET_DETAILS_URI = "market://details?id=";

    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse(MARKET_DETAILS_URI + context.getPackageName());
    }
}
