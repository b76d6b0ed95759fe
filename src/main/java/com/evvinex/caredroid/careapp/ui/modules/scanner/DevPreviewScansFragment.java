/*
 * Shows a developer view of the current scan session. A ViewPager holds one DevScanFragment per
 * scan, and each page lists the scan's type and id; medication scans also show their image, size
 * and quality grades. The OK button forwards to a Callback, which defaults to the do-nothing
 * Fallback so it can be called at any time. The export button starts an ExportSession task. That
 * task zips the cached image and info files of the session into the downloads folder, then opens a
 * share chooser for the archive. mExportSession and mProgress are shared between the fragment and
 * the task and must be set up in that order.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.evvinex.caredroid.CareDroidPicasso;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.Compress;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.carevision.CareVision;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DevPreviewScansFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = DevPreviewScansFragment.class.getCanonicalName();

    public Callback mCallback;

    public ProgressDialog mProgress;
    public ExportSession mExportSession;

    public ViewPager mScansPager;
    public ScansPagerAdapter mScansPagerAdapter;

    public DevPreviewScansFragment() {
        mCallback = Fallback.INSTANCE;
    }

    /**
     * Starts an export only when none is in progress; mExportSession is cleared in
     * ExportSession.onSuccess, so repeated clicks while zipping are ignored. The dialog must exist
     * before the task is built, because the ExportSession constructor calls mProgress.show().
     */
    private void exportScanSession() {
        if (mExportSession == null) {
            mProgress = new ProgressDialog(getActivity());

            mProgress.setCancelable(false);
            mProgress.setMessage("Exporting session...");
            mProgress.setIndeterminate(true);

            mExportSession = new ExportSession(getActivity());
            mExportSession.executeParallel(new Void[0]);
        }
    }

    /**
     * Creates a new instance of DevPreviewScansFragment.
     */
    public static DevPreviewScansFragment newInstance() {
        DevPreviewScansFragment fragment = new DevPreviewScansFragment();
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this fragment as their listener, so the action is chosen by view id,
        // and any other id is ignored.
        switch (view.getId()) {
            case R.id.dev_scans_ok_bton:
                mCallback.onFinishPreviewScansViewAsked();
                break;

            case R.id.dev_scans_export:
                exportScanSession();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScanLog.v("onCreateView()");

        // Inflated without a parent, so layout params declared on the root in the XML are not
        // applied.
        View fragmentView = inflater.inflate(R.layout.fragment_dev_scans, null);

        fragmentView.findViewById(R.id.dev_scans_ok_bton).setOnClickListener(this);
        fragmentView.findViewById(R.id.dev_scans_export).setOnClickListener(this);

        mScansPager = (ViewPager) fragmentView.findViewById(R.id.dev_scans_pager);
        // The adapter takes the scan list of the session that is current when the view is created;
        // each page later looks its scan up again by id.
        mScansPagerAdapter = new ScansPagerAdapter(getChildFragmentManager(), ScanSessionManager.get(getActivity()).getSession());
        mScansPager.setAdapter(mScansPagerAdapter);

        return fragmentView;
    }

    public void setCallback(Callback callback) {
        ScanLog.v("setCallback()");
        // Null falls back to Fallback.INSTANCE, so mCallback is never null when onClick uses it.
        mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    /**
     * Background task that builds the archive. It holds the activity only weakly so a destroyed
     * activity is not kept alive, and it skips work and UI updates once the activity is gone.
     */
    public class ExportSession extends EnhancedAsyncTask {

        public final String mOutputFile;

        public WeakReference<Activity> mActivityRef;

        public ExportSession(Activity activity) {
            super(null);
            mActivityRef = new WeakReference<Activity>(activity);

            // The archive is named after the session id: a session with id abc becomes abc.zip in
            // the downloads folder, and the same name is reused as the share subject.
            String sessionFileName = ScanSessionManager.get(activity).getSession().getId() + ".zip";
            File exportFile = new File(DownloadManager.getDownloadsFolder(activity), sessionFileName);
            mOutputFile = exportFile.getAbsolutePath();

            // Relies on exportScanSession having created mProgress first.
            mProgress.show();
        }

        /**
         * For each scan in the session, collects the cached image file and info file that exist on
         * disk, then zips them into mOutputFile. Any exception during collection or zipping leaves
         * result false, which onSuccess reports with a toast. If the activity is no longer
         * available, the zip step is skipped.
         */
        @Override
        public Object doInBackground(Object[] params) {
            boolean result = false;

            try {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    final ScanSessionManager sessionManager = ScanSessionManager.get(activity);
                    final ScanCache scanCache = ScanCache.get(activity);

                    // The 10 is only an initial capacity; the list grows as needed, by at most two
                    // entries per scan.
                    ArrayList<String> files = new ArrayList<String>(10);

                    ArrayList<ScanInfo> scans = sessionManager.getSession().getScanInfoList();
                    if (scans != null) {
                        for (ScanInfo scanInfo : scans) {
                            final File imageFile = scanCache.getImageFile(scanInfo);
                            final File infoFile = scanCache.getInfoFile(scanInfo);

                            // Each file is checked on its own, so a scan with only one of its two
                            // cached files still exports the file that exists.
                            if (imageFile.exists()) {
                                files.add(imageFile.toString());
                            }
                            if (infoFile.exists()) {
                                files.add(infoFile.toString());
                            }
                        }
                    }

                    (new Compress(files, mOutputFile)).zip();
                }

                result = true;
            } catch (Exception ex) {
            }

            return result;
        }

        @Override
        public void onSuccess(Object o) {
            // doInBackground returns a boxed boolean on every path, so this cast holds.
            final Boolean success = (Boolean) o;

            final Activity activity = mActivityRef.get();
            if (activity != null) {
                if (success) {
                    final ScanSessionManager sessionManager = ScanSessionManager.get(activity);
                    // A share URI from PlatformUtils is used instead of the raw path, and
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
                    final Uri uri = PlatformUtils.getShareUri(DevPreviewScansFragment.this.getContext(), new File(mOutputFile));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/zip");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, sessionManager.getSession().getId() + ".zip");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share scan session"));
                } else {
                    Toast.makeText(activity, "Failed to export the scan session", Toast.LENGTH_LONG).show();
                }

                // Clearing the task lets the export button start a new one.
                mExportSession = null;
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        }
    }

    /**
     * No-op callback used as the default, so callers need no null checks.
     */
    public static class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onFinishPreviewScansViewAsked() {
            // Ignore
        }
    }

    public interface Callback {
        void onFinishPreviewScansViewAsked();
    }

    public static class ScansPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<ScanInfo> mInfos;

        public ScansPagerAdapter(FragmentManager fm, ScanSession session) {
            super(fm);

            mInfos = session.getScanInfoList();
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return DevScanFragment.newInstance(mInfos.get(position).getScanId());
        }
    }

    /**
     * Shows one scan, identified by the id in its arguments rather than by an object reference, so
     * the fragment can be rebuilt from its Bundle.
     */
    public static class DevScanFragment extends Fragment {

        public static final String TAG = DevScanFragment.class.getCanonicalName();

        /**
         * The value stored under this key is the scan id passed to newInstance.
         */
        public static final String KEY_SCAN_ID = TAG + ".scanPosition";

        public ScanInfo mScanInfo;

        public static DevScanFragment newInstance(String scanId) {
            DevScanFragment fragment = new DevScanFragment();

            // Args
            Bundle args = new Bundle();
            args.putString(KEY_SCAN_ID, scanId);
            fragment.setArguments(args);

            return fragment;
        }

        public DevScanFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            ScanLog.v("onCreate()");

            super.onCreate(savedInstanceState);

        }

        @Override
        @SuppressLint("DefaultLocale")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScanLog.v("onCreateView()");

            View fragmentView = inflater.inflate(R.layout.fragment_dev_scan, container, false);

            ImageView qualityView = (ImageView) fragmentView.findViewById(R.id.preview_scan_good_bad);
            ImageView scanImageView = (ImageView) fragmentView.findViewById(R.id.preview_scan_image);
            TextView paramView = (TextView) fragmentView.findViewById(R.id.preview_scan_params);

            // Hidden by default and shown only for medication scans below.
            qualityView.setVisibility(View.GONE);

            final ScanSessionManager sessionManager = ScanSessionManager.get(getActivity());
            final ScanCache scanCache = ScanCache.get(getActivity());

            // The scan is looked up by id in the current session; the code below assumes the
            // lookup finds it.
            mScanInfo = sessionManager.getSession().getScan(getArguments().getString(KEY_SCAN_ID));

            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Type: %s", mScanInfo.getScanType().name())).append("\n\n");
            sb.append(String.format("ID: %s", mScanInfo.getScanId())).append("\n\n");

            // Only medication scans get an image and quality data here; other types show just
            // their type and id.
            if (mScanInfo.getScanType() == ScanInfo.ScanType.MEDICATION_SCAN) {
                MedicationScanInfo scanInfo = (MedicationScanInfo) mScanInfo;

                CareDroidPicasso.with(getActivity())
                        .load(scanCache.getImageFile(scanInfo))
                        .into(scanImageView, null);

                qualityView.setVisibility(View.VISIBLE);
                // Good only when both the focus and light estimations are good; for example, good
                // focus with poor light shows dev_scan_bad.
                qualityView.setBackgroundResource(scanInfo.isFocusEstimationIsGood()
                ? scanInfo.isLightEstimationIsGood()
                ? R.drawable.dev_scan_good : R.drawable.dev_scan_bad
                        : R.drawable.dev_scan_bad);

                sb.append(String.format("Original size: %d x %d", scanInfo.getOriginalHeight(), scanInfo.getOriginalWidth())).append("\n\n");
                // Each grade is printed next to the CareVision threshold it is judged against.
                sb.append(String.format("Sharpness grade: %d (threshold=%d)", scanInfo.getSharpnessGrade(), CareVision.ImageQuality.getSharpnessGradeThreshold())).append("\n\n");
                sb.append(String.format("Luminance grade: %d (threshold=%d)", scanInfo.getLuminanceGrade(), CareVision.ImageQuality.getLuminanceGradeThreshold())).append("\n\n");
            }

            paramView.setText(sb.toString());

            return fragmentView;
        }
    }
}
