/*
 * Uploads native crash reports left in the SDK's native crash directory and arms a native crash
 * interceptor that writes the next crash into a file there. processCrashFiles sends every
 * non-empty file through uploadNativeCrashFiles, then picks an empty file, or creates one, as the
 * target and, when asked, hands its path to startInterception. The interceptor is loaded by class
 * name and driven through reflection. Its instance and method handles are static fields guarded by
 * LOCK, so hasNdkCrashed and markJavaCodeFinished only reach it after startInterception has filled
 * them.
 */
package com.jalvibex.library.crash;

import android.text.TextUtils;
import android.util.Log;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.FileHelper;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.NumberUtils2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class NativeCrashHandler
{

    public static final String TAG        = "a";
    /**
     * Guards nativeInterceptor, the two Method fields and gotSignalFailed across threads.
     */
    public static final Object LOCK       = new Object();
    public static Object       nativeInterceptor;
    public static Method       ndkCrashedMethod;
    public static Method       setJavaCodeFinishedMethod;
    /**
     * Set once a call to ndkCrashed fails; from then on hasNdkCrashed returns false without
     * calling into the interceptor again.
     */
    public static boolean      gotSignalFailed;


    /**
     * Returns true only if at least one crash file was read and uploaded. If anything throws, it
     * logs and returns false, and interception may not have been started.
     */
    public static boolean processCrashFiles( final boolean replaceIfExists, final String sdkName )
    {
        try
        {
            String nativeCrashPath = Jalvibex2.getInstance().getStorage().getNativeCrashDirectoryPath();
            File nativeCrashDirectory = new File( nativeCrashPath );

            // Zero-length files are left out here because they are prepared targets with no crash
            // written yet; they are picked up below.
            boolean hasCrashes = uploadNativeCrashFiles( nativeCrashDirectory.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    return pathname.length() > 0;
                }
            } ) );

            File[] emptyFilesList = nativeCrashDirectory.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    return pathname.length() == 0;
                }
            } );

            String crashFilePath;

            // Reusing an existing empty file keeps repeated starts from piling up empty files;
            // otherwise a new file named crashInfo_ plus the current millisecond time is created.
            if ( CollectionUtils.isEmpty( emptyFilesList ) )
            {
                crashFilePath = FilenameUtils.concat( nativeCrashPath, "crashInfo_" + System.currentTimeMillis() );
                File crashFile = new File( crashFilePath );
                FileHelper.createFile( crashFile, true );
            }
            else
            {
                // When several empty files exist, only the first one listed is used and the rest
                // stay on disk.
                crashFilePath = emptyFilesList[ 0 ].getPath();
            }

            // Uploading happens whatever replaceIfExists is; the flag only decides whether the
            // interceptor is started on the target file.
            if ( replaceIfExists )
            {
                startInterception( crashFilePath, sdkName );
            }

            return hasCrashes;
        }
        catch ( Exception e )
        {
            Logger2.error( TAG, "NativeCrashHandler failed", e );
        }

        return false;
    }

    /**
     * Returns false when interception was never started, a method lookup failed, or an earlier
     * call failed. A null boxed result would throw on unboxing, which is caught and counted as a
     * failure.
     */
    public static boolean hasNdkCrashed()
    {
        synchronized ( LOCK )
        {
            if ( nativeInterceptor != null && ndkCrashedMethod != null && !gotSignalFailed )
            {
                try
                {
                    return (Boolean) ndkCrashedMethod.invoke( nativeInterceptor );
                }
                catch ( Exception | UnsatisfiedLinkError e )
                {
                    Logger2.error( TAG, "Failed to call gotSignal() method", e );
                    gotSignalFailed = true;
                }
            }
        }

        return false;
    }

    /**
     * Failures are only logged here and, unlike in hasNdkCrashed, do not stop later calls.
     */
    public static void markJavaCodeFinished()
    {
        synchronized ( LOCK )
        {
            if ( nativeInterceptor != null && setJavaCodeFinishedMethod != null )
            {
                try
                {
                    setJavaCodeFinishedMethod.invoke( nativeInterceptor );
                }
                catch ( Exception | UnsatisfiedLinkError e )
                {
                    Logger2.error(
                            TAG,
                            "Failed to call setJavaCodeFinishedRecording() method",
                            e
                    );
                }
            }
        }
    }

    /**
     * A null array, as listFiles gives for a directory it cannot list, yields false.
     */
    public static boolean uploadNativeCrashFiles( File[] crashFiles )
    {
        if ( crashFiles == null )
        {
            return false;
        }

        boolean hasCrashes = false;
        // Sorts the caller's array in place by last-modified time, so upload order follows the
        // file times.
        Arrays.sort( crashFiles, new Comparator<File>()
        {
            @Override
            public int compare( File lhs, File rhs )
            {
                return NumberUtils2.compare( lhs.lastModified(), rhs.lastModified() );
            }
        } );

        for ( int i = 0; i < crashFiles.length; i++ )
        {
            File crashFile = crashFiles[ i ];

            List<String> lines;

            try
            {
                // A file that cannot be read is logged and skipped, and it stays on disk for a
                // later run.
                lines = FileUtils.readLines( crashFile, Charset.defaultCharset() );
            }
            catch ( IOException e )
            {
                Logger2.error( TAG, "Failed to read crash file with path: " + crashFile.getPath(), e );
                continue;
            }

            // A file with no lines is warned about and is not deleted.
            if ( CollectionUtils.isEmpty( lines ) )
            {
                Logger2.warning( TAG, "Got empty crash info from crash file with path: " + crashFile.getPath() );
            }
            else
            {
                CrashInfo crashInfo = new CrashInfo();
                crashInfo.isNdkCrash = true;
                crashInfo.uuid = Jalvibex2.getInstance().getUuid();
                crashInfo.timestamp = System.currentTimeMillis();
                // The first line becomes the title and all lines joined by newlines become the
                // body; for the lines "A" and "B" the title is "Native crash: A" and the body is
                // "A\nB".
                SendBundleInfo info = new SendBundleInfo(
                        Jalvibex2.getInstance().getSessionInfo(),
                        "Native crash: " + lines.get( 0 ),
                        TextUtils.join( "\n", lines ),
                        Jalvibex2.getInstance().getReportSettings().getBundleData()
                );
                info.Type_2 = Report.Type.Error;
                info.CrashInfo_2 = crashInfo;
                info.Email = Jalvibex2.getInstance().getUserEmail();

                // The second argument is true only for the last file in the sorted array; if that
                // file is skipped, no upload gets true.
                JalvibexInternalAdapter.uploadNativeCrash( info, i == crashFiles.length - 1 );
                hasCrashes = true;

                // The file is deleted only after its upload is handed off. If the delete fails,
                // the file remains and can be uploaded again on a later run.
                if ( !FileHelper.deleteFile( crashFile ) )
                {
                    Logger2.warning( TAG, "Failed to remove native crash file with path: " + crashFile.getPath() );
                }
            }
        }

        return hasCrashes;
    }

    /**
     * Any failure, including a missing interceptor class or native library, is caught and logged
     * as a warning under both sdkName and TAG.
     */
    public static void startInterception( String crashFilePath, String sdkName )
    {
        try
        {
            Class<?> interceptorClass = Class.forName( "com.jalvibex.library.ndk.NativeCrashInterceptor" );

            synchronized ( LOCK )
            {
                // Creation, initialize and the method lookups run under LOCK, so hasNdkCrashed and
                // markJavaCodeFinished never run while these fields are being replaced.
                nativeInterceptor = interceptorClass.newInstance();
                Method launchNdkHandler = interceptorClass.getMethod( "initialize", String.class, boolean.class );
                // initialize receives the target file path and whether debug logging is on.
                launchNdkHandler.invoke(nativeInterceptor, crashFilePath, Logger2.debugEnabled);
                ndkCrashedMethod = interceptorClass.getMethod( "ndkCrashed" );
                setJavaCodeFinishedMethod = interceptorClass.getMethod( "setJavaCodeFinishedRecording" );
            }

        }
        catch ( Exception | UnsatisfiedLinkError e )
        {
            Log.w(
                    sdkName,
                    "Can't start NDK crashes interception. Is \"jalvibex-android-ndk\" library added to the app's dependency list?"
            );
            Logger2.warning(
                    TAG,
                    "Can't start NDK crashes interception. Is \"jalvibex-android-ndk\" library added to the app's dependency list?"
            );
        }
    }
}
