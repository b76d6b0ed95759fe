/*
 * Filter step that saves a captured card frame into the current scan session and, for the front
 * side of an insurance card, runs on-device text recognition on it. process replaces any earlier
 * scan of the side chosen by setScanSide with a new one built from the frame. finished then either
 * reports the result at once or first starts asynchronous recognition, whose text is stored as OCR
 * metadata in the scanner module settings. process and finished both read mCurrentSide, so the
 * side must be set first. terminate closes the recognizer.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.ImageFormat;
import android.net.Uri;

import androidx.core.util.Preconditions;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.OcrMetadata;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.IOException;
import java.util.ArrayList;

import app.util.SharedHelpers;

public class CardSaveFilterStep extends FilterStep<CardScanResult> {

    public static final String TAG = CardSaveFilterStep.class.getName();

    /**
     * Read in the success listener to get the person id that the OCR metadata is stored under.
     */
    public Uri mUri;
    /**
     * Null until setScanSide is called. process compares it with each stored scan's side, and
     * finished starts recognition only when it is FRONT.
     */
    public CardScanInfo.Side mCurrentSide;

    /* Id of the scan session this step saves into */
    public String mCurrentSessionId;

    /* True when scanning an insurance card; enables text recognition on the front side */
    public final boolean mIsInsuranceScanMode;

    /**
     * Looked up by the name "scanner" in the constructor and cast, so a settings object of another
     * type throws ClassCastException there.
     */
    public ScannerLocalSettings mScannerLocalSettings;

    public final FirebaseVisionTextRecognizer mTextRecognizer;
    /**
     * The same NV21, rotation 0, preview-size description is applied to every frame passed to the
     * recognizer.
     */
    public final FirebaseVisionImageMetadata mImageMetadata;

    /**
     * Never null after construction, because a null callback is replaced by Callback.FALLBACK.
     */
    public Callback mCallback;

    public static CardSaveFilterStep builder(Uri careDroidUri, BaseScanCameraHost baseScanCameraHost, boolean isInsuranceScanMode, Callback pictureCallback) {
        return new CardSaveFilterStep(careDroidUri, baseScanCameraHost, isInsuranceScanMode, pictureCallback);
    }

    public CardSaveFilterStep(Uri careDroidUri, BaseScanCameraHost cameraHost, boolean isInsuranceScanMode, Callback callback) {
        super(cameraHost);

        mUri = careDroidUri;
        // The session id is captured once here. process, by contrast, asks the session manager for
        // the current session on every call, so OCR metadata stays filed under this id.
        mCurrentSessionId = cameraHost.getScanSessionManager().getSession().getId();
        mIsInsuranceScanMode = isInsuranceScanMode;
        mScannerLocalSettings = (ScannerLocalSettings) SharedHelpers.getModuleSettingsByName("scanner");
        mTextRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();

        int rotation = 0;
        Preconditions.checkArgument(true);
        @FirebaseVisionImageMetadata.ImageFormat int imagetype = ImageFormat.NV21;
        int imageWidth = mCameraHost.getPreviewSize().width();
        // Throws IllegalArgumentException when the preview width is not positive, so the host must
        // already know its preview size.
        Preconditions.checkArgument(imageWidth > 0, "Image buffer width should be positive.");
        int imageHeight = mCameraHost.getPreviewSize().height();
        Preconditions.checkArgument(imageHeight > 0, "Image buffer height should be positive.");
        mImageMetadata = new FirebaseVisionImageMetadata(imageWidth, imageHeight, rotation, imagetype, null);

        if (callback == null) {
            callback = Callback.FALLBACK;
        }
        mCallback = callback;
    }

    @Override
    public void cancelled() {
        mCallback.onSavePictureCancelled();
    }

    public CardScanInfo.Side getScanSide() {
        return mCurrentSide;
    }

    public void setScanSide(CardScanInfo.Side side) {
        mCurrentSide = side;
    }

    @Override
    public void terminate() {
        // An IOException from close is swallowed.
        try {
            mTextRecognizer.close();
        } catch (IOException e) {
            // Do nothing
        }
    }

    @Override
    public void finished(final CardScanResult result) {
        try {
            // Example: insurance mode with side FRONT starts recognition. Insurance mode with
            // BACK, or any side outside insurance mode, goes straight to onSavePictureDone.
            if (mIsInsuranceScanMode && (mCurrentSide == CardScanInfo.Side.FRONT)) {

                FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(result.mCurrentFrame, mImageMetadata);

                final Task<FirebaseVisionText> task = mTextRecognizer.processImage(image);
                // Runs on success and failure alike, so onSavePictureDone is called even when
                // recognition fails, and on failure onSavePictureFailed is called as well.
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<FirebaseVisionText>() {
                    @Override
                    public void onComplete(Task<FirebaseVisionText> task) {
                        /* Notify controller that the text recognition completed */
                        mCallback.onSavePictureDone(result);
                    }
                });
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText text) {
                        /* Set insurance card metadata of the scanned insurance card, only on front side. Remark: We don't care about callback here */
                        final OcrMetadata ocrMetadata = new OcrMetadata(text);
                        // The metadata is keyed by the person id from mUri, the session id
                        // captured at construction, and the front side.
                        mScannerLocalSettings.setOcrCardMetadata(ModuleUri.getPersonId(mUri), mCurrentSessionId, CardScanInfo.Side.FRONT, ocrMetadata);
                    }
                });
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CareDroidBugReport.report("Text recognizer (processImage) failed:", e);
                        mCallback.onSavePictureFailed(e);
                    }
                });
            } else {
                // No recognition is needed here, so the result is reported synchronously.
                mCallback.onSavePictureDone(result);
            }
        } catch (Exception e) {
            // Reached only when building the image or starting recognition throws synchronously,
            // and the result is then reported as cancelled rather than failed.
            CareDroidBugReport.report("Failed to invoke the text recognizer", e);
            mCallback.onSavePictureCancelled();
        }
    }

    @Override
    public CardScanResult process(byte[] frameData) {
        // A new result is made for each frame. When there is no session, it comes back with no
        // frame, no scan info and no error set.
        CardScanResult cardScanResult = new CardScanResult();

        try {
            ScanSession scanSession = mCameraHost.getScanSessionManager().getSession();
            if (scanSession != null) {

                /* Remove the previous scan of the current side if it exists */
                ArrayList<ScanInfo> scanInfoList = scanSession.getScanInfoList();
                if (scanInfoList != null) {
                    // The break means only the first scan with a matching side is removed. Every
                    // entry is cast to CardScanInfo, and a ClassCastException from another
                    // ScanInfo type is caught below and stored in mError.
                    for (ScanInfo scanInfo : scanInfoList) {
                        CardScanInfo cardScanInfo = (CardScanInfo) scanInfo;
                        if (mCurrentSide == cardScanInfo.getSide()) {
                            scanSession.removeScan(cardScanInfo);
                            break;
                        }
                    }
                }

                // Set before addInsuranceScan, which receives this result.
                cardScanResult.mCurrentFrame = frameData;
                /* Add the new scan infos and also include the current frame */
                cardScanResult.mScanInfo = scanSession.addInsuranceScan(mCameraHost, mCurrentSide, cardScanResult);
            }
        } catch (Exception e) {
            // Any exception from removing or adding the scan is returned in the result instead of
            // being thrown, with mScanInfo cleared so callers can check mError or a null
            // mScanInfo.
            cardScanResult.mError = e;
            cardScanResult.mScanInfo = null;
        }

        return cardScanResult;
    }

    /**
     * This callback allows a party to be notified when the card picture has been saved
     */
    public interface Callback {

        /**
         * This callback is called when a picture is available
         *
         * @param result the picture process model
         */
        void onSavePictureDone(CardScanResult result);

        /**
         * This callback is called when the saving is cancelled or the text recognizer could not be invoked
         */
        void onSavePictureCancelled();

        /**
         * This callback is called when the text recognition of the picture failed
         */
        void onSavePictureFailed(Exception exception);

        /**
         * Used when the step is built with a null callback, and every one of its methods ignores
         * the call.
         */
        Callback FALLBACK = new Callback() {
            @Override
            public void onSavePictureDone(CardScanResult result) {
                // Do nothing
            }

            @Override
            public void onSavePictureCancelled() {
                // Do nothing
            }

            @Override
            public void onSavePictureFailed(Exception exception) {
                // Do nothing
            }
        };

    }

}
