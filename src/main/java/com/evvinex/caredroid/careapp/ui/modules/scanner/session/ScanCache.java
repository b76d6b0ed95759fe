/*
 * Stores scan results on disk under a scan_cache folder in the app's files directory, with one
 * subfolder per session holding a session info file named after the session id, one info file per
 * scan and one image per scan. get lazily creates a shared instance under sLock, and the
 * constructor creates the root folder or throws. migrateScanCacheDirectory moves sessions from a
 * folder of the same name under the app's cache directory: the inner migrator queries sessions by
 * state, stamps each scan info with its session id, rebuilds the session's scan list, then copies
 * the files. Every path helper derives from getScanSessionFolderPath.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;

import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility to manage a local scanning results cache. The cache is a root folder where the scanned images
 * and their info files are saved.
 */
public class ScanCache
{
    public static final String TAG = ScanCache.class.getCanonicalName();

    /**
     * Dotted extensions build file names; the undotted INFO and JPG are the filters passed to
     * FileUtils.listFiles, which adds the dot itself.
     */
    public static final String IMAGE_FILE_EXT = ".jpg";
    public static final String INFO_FILE_EXT = ".info";
    public static final String JPG = "jpg";
    public static final String INFO = "info";

    /**
     * Folder under which all scans are saved.
     */
    public static final String SCAN_CACHE_PATH = "scan_cache";

    /**
     * Both roots are computed once in the constructor: the new one under getFilesDir, the old one
     * under getCacheDir.
     */
    public final Context mContext;
    public final String mRootScanCachePath;
    public final String mOldRootScanCachePath;

    /**
     * Guards creation of sInstance in get and the recursive delete in deleteCache.
     */
    public static final Object sLock = new Object();
    public static ScanCache sInstance;

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity.
     */
    public static ScanCache get(Context context)
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new ScanCache(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Throws IllegalStateException when the root folder is missing and mkdirs fails; an existing
     * root is left as is.
     */
    public ScanCache(Context context)
    {
        // Must be assigned before the next lines, because getNewCacheDirectory and
        // getOldCacheDirectory read mContext.
        mContext = context;
        mRootScanCachePath = new File(getNewCacheDirectory(), SCAN_CACHE_PATH).getAbsolutePath();
        mOldRootScanCachePath = new File(getOldCacheDirectory(), SCAN_CACHE_PATH).getAbsolutePath();

        File rootScanCacheDir = new File(mRootScanCachePath);
        if (!rootScanCacheDir.exists())
        {
            if (rootScanCacheDir.mkdirs())
            {
                ScanLog.d("Root scans cache has been created in: " + mRootScanCachePath);
            }
            else
            {
                throw new IllegalStateException("Failed to create root scans cache directory");
            }
        }
    }

    /**
     * Only sessions returned by the state query are copied, and only if their old folder exists;
     * the old root is then deleted only when every copy succeeded.
     */
    public void migrateScanCacheDirectory()
    {
        // Once the old root has been deleted this check fails, so later calls do nothing.
        if (isOldScanCacheDirExists())
        {
            Jalvibex.log("Migrating scan cache", JalvibexLogLevel.Debug);
            ScanCacheMigrator migrator = new ScanCacheMigrator();
            try
            {
                final List<ScansSession> scanSessions = migrator.getPendingMedicationScans();
                if (scanSessions != null)
                {
                    for (final ScansSession scanSession : scanSessions)
                    {
                        String folderPath = migrator.getOldScanSessionFolderPath(scanSession.mScanSessionId);
                        // Sessions without an old folder are skipped rather than treated as a
                        // failure.
                        if (new File(folderPath).exists())
                        {
                            migrator.copyScanSessionFiles(scanSession.mScanSessionId);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // One failing session stops the loop; sessions already copied stay in the new
                // root, and the next call starts again from the first session.
                CareDroidBugReport.report("Failure when migrating scan cache", e);
                return;
            }

            // Delete the old cache once migrated
            File oldFolder = new File(mOldRootScanCachePath);
            // Skipped after a caught failure, so the old cache stays for a later attempt.
            FileUtilsExt.deleteFiles(oldFolder, true);
        }
    }

    /**
     * Inner rather than static, so it can read mOldRootScanCachePath and getScanSessionFolderPath
     * of the enclosing cache.
     */
    public class ScanCacheMigrator
    {
        public final List<ScansSession> getPendingMedicationScans() throws Exception
        {
            // The cast assumes the DAO registered for ScansSession is a ScansSessionDao.
            ScansSessionDao sessionDao = (ScansSessionDao) Content.get().getBaseDao(ScansSession.class);

            QueryBuilder qb = sessionDao.queryBuilder();
            // Matches sessions whose state column equals 0, 5 or 4, joined with OR.
            final Where where = qb.where();
            where.eq("state", 0).or().eq("state", 5).or()
                    .eq("state", 4);
            return sessionDao.query(qb.prepare());
        }

        public final void copyScanSessionFiles(String scanSessionId) throws Exception
        {
            // For session "abc" this is <old root>/abc/abc.info; its path string is compared with
            // the listed files to tell the session file from scan files.
            String sessionInfoFile = new File(getOldScanSessionFolderPath(scanSessionId), scanSessionId + INFO_FILE_EXT).getAbsolutePath();
            String sessionInfoFileName = new File(sessionInfoFile).getPath();

            File imageSourceDir = new File(getOldScanSessionFolderPath(scanSessionId));
            File imageDestinationDir = new File(getScanSessionFolderPath(scanSessionId));

            Collection<File> infoFiles = new ArrayList<File>();
            Collection<File> imagesFiles = new ArrayList<File>();

            if (imageSourceDir.exists())
            {
                // Non-recursive listing; with a missing source folder both lists stay empty and
                // nothing is copied.
                infoFiles.addAll(FileUtils.listFiles(imageSourceDir, new String[]{INFO}, false));
                imagesFiles.addAll(FileUtils.listFiles(imageSourceDir, new String[]{JPG}, false));
            }

            List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();
            File sessionInfoFileFile = null;
            // Every info file other than the session file is read as a scan info.
            for (File sourcePath : infoFiles)
            {
                if (!sourcePath.getPath().equals(sessionInfoFileName))
                {
                    ScanInfo scanInfo;
                    InputStreamReader reader = null;
                    try
                    {
                        reader = new InputStreamReader(new FileInputStream(sourcePath));
                        // A deserialization exception propagates after the reader is closed and
                        // aborts the whole migration.
                        scanInfo = ScanInfo.deserialize(reader);
                    }
                    finally
                    {
                        IOUtils.closeQuietly(reader);
                    }

                    if (scanInfo != null)
                    {
                        // The info is rewritten in place in the old folder, which is why the copy
                        // loops run last: the destination receives the updated contents.
                        scanInfo.mSessionId = scanSessionId;

                        FileOutputStream writer = null;
                        try
                        {
                            writer = new FileOutputStream(sourcePath);
                            writer.write(scanInfo.serialize().getBytes());
                        }
                        finally
                        {
                            IOUtils.closeQuietly(writer);
                        }
                    }

                    // Infos that deserialize to null are left out of the session list but their
                    // files are still copied.
                    if (scanInfo != null)
                    {
                        scanInfos.add(scanInfo);
                    }
                }
                else
                {
                    sessionInfoFileFile = sourcePath;
                }
            }

            // Without a session info file the scan infos are still rewritten, but no session list
            // is rebuilt.
            if (sessionInfoFileFile != null)
            {
                InputStreamReader sessionInfoReader = null;
                ScanSession scanSession = null;
                try
                {
                    sessionInfoReader = new InputStreamReader(new FileInputStream(sessionInfoFileFile));
                    scanSession = ScanSession.deserialize(sessionInfoReader);
                }
                finally
                {
                    IOUtils.closeQuietly(sessionInfoReader);
                }

                if (scanSession != null)
                {
                    // After this the session lists exactly the scan infos that deserialized,
                    // replacing whatever it listed before.
                    scanSession.getScanInfoList().clear();
                    scanSession.getScanInfoList().addAll(scanInfos);
                    FileOutputStream sessionInfoWriter = null;
                    try
                    {
                        sessionInfoWriter = new FileOutputStream(sessionInfoFileFile);
                        sessionInfoWriter.write(scanSession.serialize().getBytes());
                    }
                    catch (Exception e)
                    {
                        // A failed write is reported but not rethrown, so copying still proceeds.
                        CareDroidBugReport.report("Failed to update scan session when migrating", e);
                    }
                    finally
                    {
                        IOUtils.closeQuietly(sessionInfoWriter);
                    }
                }
            }

            for (File sourcePath : infoFiles)
            {
                // copyFileToDirectory creates the destination folder when needed.
                FileUtils.copyFileToDirectory(sourcePath, imageDestinationDir);
            }

            for (File sourcePath : imagesFiles)
            {
                FileUtils.copyFileToDirectory(sourcePath, imageDestinationDir);
            }
        }

        /**
         * Same layout as getScanSessionFolderPath, rooted at the old cache directory.
         */
        public final String getOldScanSessionFolderPath(String sessionId)
        {
            return new File(mOldRootScanCachePath, sessionId).getAbsolutePath();
        }
    }

    private boolean isOldScanCacheDirExists()
    {
        return new File(mOldRootScanCachePath).exists();
    }

    private File getNewCacheDirectory()
    {
        // Unlike the cache directory, the files directory is not cleared by the system when
        // storage runs low.
        return mContext.getApplicationContext().getFilesDir();
    }

    private File getOldCacheDirectory()
    {
        return mContext.getApplicationContext().getCacheDir();
    }

    public void deleteCache()
    {
        synchronized (sLock)
        {
            try
            {
                // Removes every session folder; failures are reported and swallowed, so callers
                // cannot tell whether deletion worked.
                FileUtilsExt.deleteFiles(new File(mRootScanCachePath), true);
            }
            catch (Exception e)
            {
                // Just report as can't do anything else...
                CareDroidBugReport.report("Failed to delete the session manager root cache " + mRootScanCachePath, e);
            }
        }
    }

    /**
     * For session "s1" this gives <files dir>/scan_cache/s1.
     */
    public String getScanSessionFolderPath(String scanSessionId)
    {
        return new File(mRootScanCachePath, scanSessionId).getAbsolutePath();
    }

    public File getInfoFile(ScanInfo scanInfo)
    {
        return getInfoFile(scanInfo.getSessionId(), scanInfo.getScanId());
    }

    public String getInfoFilePath(String scanSessionId, String scanId)
    {
        return new File(getScanSessionFolderPath(scanSessionId), scanId + INFO_FILE_EXT).getAbsolutePath();
    }

    /**
     * Shares the folder and extension with the per-scan info files, so a scan whose id equals its
     * session id maps to the same file.
     */
    public String getScanSessionInfoFilePath(String scanSessionId)
    {
        return new File(getScanSessionFolderPath(scanSessionId), scanSessionId + INFO_FILE_EXT).getAbsolutePath();
    }

    public File getInfoFile(String scanSessionId, String scanId)
    {
        return new File(getInfoFilePath(scanSessionId, scanId));
    }

    public File getImageFile(ScanInfo scanInfo)
    {
        return getImageFile(scanInfo.getSessionId(), scanInfo.getScanId());
    }

    /**
     * Same text as getImageFilePath for the same ids, reached through File.toString.
     */
    public String getImageFileName(String scanSessionId, String scanId)
    {
        return getImageFile(scanSessionId, scanId).toString();
    }

    public File getImageFile(String scanSessionId, String scanId)
    {
        return new File(getImageFilePath(scanSessionId, scanId));
    }

    public String getImageFilePath(String scanSessionId, String scanId)
    {
        // For session "s1" and scan "7" this gives <files dir>/scan_cache/s1/7.jpg.
        return new File(getScanSessionFolderPath(scanSessionId), scanId + IMAGE_FILE_EXT).getAbsolutePath();
    }
}
