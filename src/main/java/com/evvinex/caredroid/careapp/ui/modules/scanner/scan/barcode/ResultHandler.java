package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.barcode;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Base of the handlers ResultHandlerFactory builds for a decoded barcode: holds the parsed result
 * (and the raw one when given); subclasses supply the actions offered for it.
 */
public abstract class ResultHandler {

    private final Activity mActivity;

    private final ParsedResult mResult;

    private final Result mRawResult;

    ResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        mActivity = activity;
        mResult = result;
        mRawResult = rawResult;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ParsedResult getResult() {
        return mResult;
    }

    public Result getRawResult() {
        return mRawResult;
    }

    public ParsedResultType getType() {
        return mResult.getType();
    }

    public abstract int getButtonCount();

    public abstract int getButtonText(int index);

    public abstract void handleButtonPress(int index);

    public abstract int getDisplayTitle();
}
