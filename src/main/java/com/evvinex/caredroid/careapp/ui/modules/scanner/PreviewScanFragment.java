/*
 * Shows one captured scan for review. The image is loaded from the scan cache into a rectangle
 * given by the caller, and a message explains whether the light or the focus was insufficient. The
 * caller must call setScanInfo, setScanImageRect and setFailureCount before the view is created,
 * because onCreateView and updateUiFromScanState read those values. Retaking removes the scan from
 * the current session and hands control back through the Callback, which defaults to a no-op.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

import java.io.File;

public class PreviewScanFragment extends Fragment {

    public static final String TAG = PreviewScanFragment.class.getCanonicalName();

    @BindView(R.id.preview_scan_view_image)
    public ImageView mScanImageView;
    @BindView(R.id.preview_scan_quality_message)
    public SpannableTextView mQualityMsgView;

    public ScanInfo mScanInfo;
    public Rect mScanImageRect;

    /**
     * Number of failed attempts so far; it selects which out-of-focus message
     * updateUiFromScanState shows.
     */
    public int mFailureCount;

    public Callback mCallback;
    public Unbinder mUnbinder;

    public static PreviewScanFragment newInstance() {
        PreviewScanFragment fragment = new PreviewScanFragment();
        return fragment;
    }

    public PreviewScanFragment() {
        mCallback = Callback.FALLBACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        View fragmentView = CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_preview_scan, container, false);
        mUnbinder = ButterKnife.bind(this, fragmentView);

        // Places the image at the absolute rectangle given by setScanImageRect; for example, a
        // rect from (10,20) to (110,220) yields a 100 x 200 view at left 10, top 20.
        mScanImageView.setLayoutParams(new AbsoluteLayoutCompat.LayoutParams(mScanImageRect.width(), mScanImageRect.height(),
                mScanImageRect.left, mScanImageRect.top));


        final File imageFile = ScanCache.get(getActivity()).getImageFile(mScanInfo);
        CareDroidPicasso.with(getActivity())
                .load(imageFile)
                .into(mScanImageView, null);

        updateUiFromScanState();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the unbinder is set only once onCreateView has run.
        if(mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    @OnClick(R.id.preview_scan_retake_bton)
    public void onRetakeButtonClickAsked() {
        // The scan is dropped from the session before the callback, so the caller resumes without
        // it.
        ScanSessionManager.get(getActivity()).getSession().removeScan(mScanInfo);
        mCallback.onFinishPreviewScanViewAsked();
    }

    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? Callback.FALLBACK : callback;
    }

    public void setFailureCount(int count) {
        mFailureCount = count;
    }

    public void setScanImageRect(Rect rect) {
        mScanImageRect = rect;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        mScanInfo = scanInfo;
    }

    /**
     * Expects a MedicationScanInfo; the cast fails for other scan types. Light is checked first,
     * so a scan poor in both light and focus shows only the light message. For poor focus, a
     * failure count of 1 shows the first message. A count above 1 shows the second message, whose
     * clickable part asks the callback to switch to typing instead. A count of 0 or less leaves
     * the text unchanged but still records the focus retake event.
     */
    public void updateUiFromScanState() {
        MedicationScanInfo scanInfo = (MedicationScanInfo)mScanInfo;
        String strTypeInsteadPart = getString(R.string.preview_scan_quality_message_out_of_focus_experience_2_clickable_part);

        if (!scanInfo.isLightEstimationIsGood()) {
            mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_not_enough_light));
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (light)");
        } else if (!scanInfo.isFocusEstimationIsGood()) {

            if (mFailureCount == 1) {
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_1));
            } else if (mFailureCount > 1) {
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_2, strTypeInsteadPart));
                mQualityMsgView.clickify(CareDroidTheme.getInstance().getColorAccent(), new SpannableTextView.ClickifyListener() {
                    @Override
                    public void onClick(View view, int index, String text) {
                        mCallback.onFinishPreviewScanViewAndTypeInsteadAsked();
                    }
                }, new String[]{strTypeInsteadPart});
            }
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (focus)");
        }
    }

    /**
     * FALLBACK ignores both requests; it is what the constructor and setCallback(null) install, so
     * mCallback can always be called.
     */
    public interface Callback {
        public static final Callback FALLBACK = new Callback() {
            @Override
            public void onFinishPreviewScanViewAsked() {
                // Ignore
            }

            @Override
            public void onFinishPreviewScanViewAndTypeInsteadAsked() {

            }
        };

        public void onFinishPreviewScanViewAsked();

        void onFinishPreviewScanViewAndTypeInsteadAsked();
    }
}
