package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;

import java.io.File;

/**
 * Shows a captured card image at a given spot and lets the user accept it or retake it.
 */
public class CardScanPreviewFragment extends BaseFragment {

    public static final String TAG = CardScanPreviewFragment.class.getCanonicalName();

    /** The callback fragment to call on event */
    public interface Callback {

        /** Call by the preview if the user accept this scan image */
        void onImageAccepted();

        /** Call by the preview if the user rejects this scan image */
        void onImageRejected();

        /** A fallback that can be used instead of null to avoid null check */
        Callback FALLBACK = new Callback() {
            @Override
            public void onImageAccepted() {
            }

            @Override
            public void onImageRejected() {
            }
        };
    }

    /**
     * Return a new preview page.
     *
     * @param scanImageUri The uri of the image to be load
     */
    public static CardScanPreviewFragment newInstance(Uri scanImageUri) {
        final CardScanPreviewFragment cardScanPreviewFragment = new CardScanPreviewFragment();
        final Bundle args = new Bundle();
        // KEY_FRAGMENT_URI_ARG is defined outside this class. Nothing in this class reads the
        // argument back.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, scanImageUri);
        cardScanPreviewFragment.setArguments(args);
        return cardScanPreviewFragment;
    }

    public Unbinder mUnbinder;
    public String mDescription;

    @BindView(R.id.preview_scan_view_image) public ImageView mScanImageView;
    @BindView(R.id.preview_scan_image_description) public TextView mImageDescription;

    public ScanInfo mScanInfo;
    public Rect mScanImageRect;

    /** The callback to inform on parent */
    public Callback mCallback;

    /**
     * Constructor.
     */
    public CardScanPreviewFragment() {
        mCallback = Callback.FALLBACK;
    }

    /** Triggered when the retake button is clicked */
    private void onRetakeButtonClicked() {
        ScanLog.v("onRetakeButtonClicked()");

        final ScanSessionManager scanSessionManager = ScanSessionManager.get(getActivity());
        scanSessionManager.getSession().removeScan(mScanInfo);
        mCallback.onImageRejected();
    }

    /** Update the description and other views */
    private void updateText() {
        mImageDescription.setText(mDescription);
    }

    /** Triggered when the accept button is clicked */
    @OnClick(R.id.preview_scan_accept_btn) public void onAcceptClick() {
        mCallback.onImageAccepted();
    }

    /**
     * @see Fragment#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScanLog.v("onCreate()");
        super.onCreate(savedInstanceState);
    }

    /**
     * @see Fragment#onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params in the XML root are ignored.
        final View layout = inflater.inflate(R.layout.fragment_preview_scan_id, null);
        mUnbinder = ButterKnife.bind(this, layout);

        // setScanImageRect and setScanInfo must be called before the view is created, or these
        // lines throw a NullPointerException.
        mScanImageView.setLayoutParams(new AbsoluteLayoutCompat.LayoutParams(mScanImageRect.width(), mScanImageRect.height(), mScanImageRect.left, mScanImageRect.top));
        final File scanFile = ScanCache.get(getActivity()).getImageFile(mScanInfo);

        // Loads the cached image file into the image view.
        CareDroidPicasso.with(getActivity()).load(scanFile).into(mScanImageView, null);

        updateText();

        return layout;
    }

    /**
     * @see BaseFragment#onDestroyView
     */
    @Override
    public void onDestroyView() {
        // The check covers the case where onCreateView never ran.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    /** Triggered when the retake button is clicked */
    @OnClick(R.id.preview_scan_retake_btn) public void onRetakeClick() {
        onRetakeButtonClicked();
    }

    /**
     * Set the callback of this fragment.
     *
     * @param cb The new callback
     */
    public void setCallback(Callback cb) {
        ScanLog.v("setCallback()");
        // Passing null resets the callback to the no-op fallback.
        mCallback = cb == null ? Callback.FALLBACK : cb;
    }

    /**
     * Set the description that will be pushed on the text view.
     *
     * @param description The symbole description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Define the size and position of the scan image in the view.
     *
     * @param scanImageRectInPreview The scan image rect
     */
    public void setScanImageRect(Rect scanImageRectInPreview) {
        mScanImageRect = scanImageRectInPreview;
    }

    /**
     * Set the scan info whose image is previewed.
     *
     * @param scanInfo The scan info object
     */
    public void setScanInfo(ScanInfo scanInfo) {
        mScanInfo = scanInfo;
    }
}
