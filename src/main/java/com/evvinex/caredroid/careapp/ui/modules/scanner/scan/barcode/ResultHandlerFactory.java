/*
 * Wraps a raw ZXing decode in a handler: the result is parsed into a typed ParsedResult with
 * ResultParser, its type and display text are logged, and both forms are handed to DefaultResult.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.barcode;

import android.app.Activity;

import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

    private static final String TAG = ResultHandlerFactory.class.getSimpleName();

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        ScanLog.e("result=" + result.getType());
        ScanLog.e("result=" + result.getDisplayResult());

        return new DefaultResult(activity, result, rawResult);
    }

    /**
     * Delegates to ZXing's ResultParser, which returns the first parser's result that recognises
     * the text.
     */
    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

    /**
     * DefaultResult offers no actions: it reports zero buttons, returns 0 for button text and
     * title, and ignores button presses, so it adds no behaviour beyond ResultHandler's.
     */
    public static class DefaultResult extends ResultHandler {

        DefaultResult(Activity activity, ParsedResult result) {
            super(activity, result);
        }

        DefaultResult(Activity activity, ParsedResult result, Result rawResult) {
            super(activity, result, rawResult);
        }

        @Override
        public int getButtonCount() {
            return 0;
        }

        @Override
        public int getButtonText(int index) {
            return 0;
        }

        @Override
        public void handleButtonPress(int index) {
        }

        @Override
        public int getDisplayTitle() {
            return 0;
        }

    }

}
