/*
 * Stores URL responses on disk in a DiskLruCache keyed by the MD5 of the URL, each entry holding a
 * content type, an ETag and a body in slots 0, 1 and 2. Writers take an EditEntry, fill its output
 * stream, commit and close it; readers take a ReadEntry and must close it to release the snapshot.
 * One static lock guards every instance, and get and editEntry wait on it while mDiskCacheStarting
 * is true, until initDiskCache clears the flag and calls notifyAll. init builds default parameters
 * and lets FileCacheController create or reuse the cache registered under the same unique name.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

import com.evvinex.caredroid.careapp.utils.DiskLruCache.Editor;
import com.evvinex.caredroid.careapp.utils.DiskLruCache.Snapshot;

public class FileCache {

    /**
     * The parameter of the cache are used to assign values such as <li>the unique
     * name, used by the {@link com.evvinex.caredroid.careapp.utils.FileCache}
     * diskCacheDir.</li>
     */
    public static class FileCacheParams {

    	/**
    	 * Also serves as the key under which FileCacheController stores this cache.
    	 */
    	public String  mUniqueName    = null;
        public File    mDiskCacheDir  = null;
        /**
         * 100 MiB, i.e. 104,857,600 bytes; used both as the cache's size limit and as the free
         * space initDiskCache requires.
         */
        public int     mDiskCacheSize = 1024 * 1024 * 100; // 100MB

        /**
         * Creates the default parameter
         * @param context
         * @param uniqueName Unique identifier to differentiate per instance.
         */
        public FileCacheParams(Context context, String uniqueName) {
            // Resolves to <filesDir>/files/<uniqueName>; if getFilesDir returns null the directory
            // stays null and initDiskCache returns false.
            final File dir = context.getFilesDir();
            File path = null;
            if (dir != null) {
            	path = new File(new File(dir.getPath(), "files"), uniqueName);
            }
        	mDiskCacheDir = path;
            mUniqueName   = uniqueName;
        }
    }

    /**
     * Intended order is write to mOutputStream, then commit, then close; closing without a commit
     * aborts the edit.
     */
    public class EditEntry implements Closeable {

        public final String TAG = EditEntry.class.getSimpleName();
        // diskcache
        public Editor mEditor       = null;
        // cache
        public OutputStream mOutputStream = null;

        public EditEntry(String contentType, String eTag, Editor editor)
                throws IOException {
            mEditor = editor;
            // Both metadata slots are written before the body stream for slot 2 is opened.
            mEditor.set(INDEX_CONTENT_TYPE, contentType);
            mEditor.set(INDEX_ETAG, eTag);
            mOutputStream = mEditor.newOutputStream(INDEX_BODY);
        }

        @Override
        public void close() {
            // The stream is closed first; abort runs only while the editor's committed flag is
            // false, and a failed abort is ignored.
            IOUtils.closeQuietly(mOutputStream);
            if (mEditor != null && !mEditor.committed) {
                try {
                    mEditor.abort();
                } catch (IOException e) {
                    // Nothing more to do on a failed abort
                }
            }
        }

        /**
         * Flushing and closing the body stream before mEditor.commit ensures all body bytes are
         * written first; an IOException is only logged, so the caller gets no failure signal.
         */
        public void commit() {
            if (mEditor != null) {
                try {
                    if (mOutputStream != null) {
                        mOutputStream.flush();
                        IOUtils.closeQuietly(mOutputStream);
                    }
                    mEditor.commit();
                } catch (IOException e) {
                    Log.e(TAG, "commit - " + e);
                }
            }
        }
    }

    /**
     * Holds the snapshot open from construction until close, so the caller owns it and must close
     * it.
     */
    public class ReadEntry implements Closeable {

        public final String TAG = ReadEntry.class.getSimpleName();
        // diskcache
        public Snapshot mSnapshot    = null;
        // cache
        public String   mETag        = null;
        public String   mContentType = null;

        /**
         * Both metadata slots are read eagerly; either becomes null if reading fails.
         */
        public ReadEntry(Snapshot snapshot) {
            mSnapshot    = snapshot;
            mContentType = getValue(INDEX_CONTENT_TYPE);
            mETag        = getValue(INDEX_ETAG);
        }

        @Override
        public void close() {
            if (mSnapshot != null) {
                mSnapshot.close();
            }
        }

        /**
         * Reads the whole stream at the given slot as UTF-8 text in 1024-character chunks; slot 2
         * returns the body as text. The reader is closed in finally even when reading fails, and
         * null is returned when there is no snapshot or on IOException.
         */
        public final String getValue(int index) {
            try {
                if (mSnapshot != null) {
                    final InputStream in = mSnapshot.getInputStream(index);
                    final Reader reader = new InputStreamReader(in, Charsets.UTF_8);
                    try {
                        final StringWriter writer = new StringWriter();
                        final char[] buffer = new char[1024];
                        int count;
                        while ((count = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, count);
                        }
                        return writer.toString();
                    } finally {
                        reader.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "getValue - " + e);
            }
            return null;
        }
    }

    /// Constants
    public final static String  TAG           = FileCache.class.getSimpleName();

    /**
     * Slot layout shared by EditEntry and ReadEntry.
     */
    protected final static int INDEX_CONTENT_TYPE = 0;
    protected final static int INDEX_ETAG         = 1;
    protected final static int INDEX_BODY         = 2;
    private   final static int DISK_CACHE_VERSION = 1;
    /**
     * Equals the number of INDEX_ slots (0, 1 and 2) and is passed to DiskLruCache.open.
     */
    private   final static int MAX_ENTRIES        = 3;

    /// Static members
    public static final Object sDiskCacheLock   = new Object();
    /**
     * Parameters from the most recent init call; each call overwrites them.
     */
    public static FileCacheParams sFileCacheParams;

    /// Instance members
    public FileCacheParams mCacheParams = null;
    /**
     * Starts true so that get and editEntry block until initDiskCache finishes; delete and flush
     * do not wait on it. The lock is static, so notifyAll wakes waiters of every instance, and
     * each one rechecks its own flag.
     */
    public boolean        mDiskCacheStarting = true;
    /**
     * Stays null when initialisation failed, which every method checks before use.
     */
    public DiskLruCache   mDiskLruCache = null;

    /**
     * Creates a disk cache with the given parameters
     */
    public FileCache(FileCacheParams params) {
        super();
        mCacheParams = params;
        // Runs synchronously, so the starting flag is already false when the constructor returns.
        initDiskCache();
    }

    /**
     * Remove all entries from the cache
     */
    public void clearCache() {
        synchronized (sDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                // The flag is raised and cleared again by initDiskCache inside the same
                // synchronized block, so no other thread sees it set; if the cache is null or
                // closed, nothing is cleared or reopened.
                mDiskCacheStarting = true;
                try {
                    mDiskLruCache.delete();
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "clearCache - OK");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                mDiskLruCache = null;
                initDiskCache();
            }
        }
    }

    public void delete(String url) {
        synchronized (sDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    // Uses the same MD5 key as get and editEntry, so the same URL addresses the
                    // same entry.
                    String key = StringExt.generateMD5(url);
                    mDiskLruCache.remove(key);
                } catch (IOException e) {
                    Log.e(TAG, "delete - " + e);
                }
            }
        }
    }

    public EditEntry editEntry(String url, String contentType, String eTag) {
        EditEntry editEntry = null;
        synchronized (sDiskCacheLock) {
            // An interruption is only logged and the loop waits again; it exits only once
            // initDiskCache has cleared the flag.
            while (mDiskCacheStarting) {
                try {
                    sDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "editEntry - " + e.getMessage());
                    }
                }
            }
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    String   key    = StringExt.generateMD5(url);
                    Editor   editor = mDiskLruCache.edit(key, -1L);
                    // On IOException the method returns null, so callers must check the result
                    // before writing.
                    editEntry = new EditEntry(contentType, eTag, editor);
                } catch (IOException e) {
                    Log.e(TAG, "editEntry - " + e);
                }
            } else {
                if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                    Log.d(TAG, "editEntry - FAILED: disk cache not initialized");
                }
            }
        }
        return editEntry;
    }

    public void flush() {
        synchronized (sDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.flush();
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "flush - OK");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    /**
     * Returns null on a miss, an uninitialised cache or an IOException; a non-null ReadEntry keeps
     * the snapshot open until the caller closes it.
     */
    public ReadEntry get(String url) {
        ReadEntry readEntry = null;
        synchronized (sDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    sDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "get - " + e.getMessage());
                    }
                }
            }
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    // Make the md5 of the url request
                    String key = StringExt.generateMD5(url);
                    // Check if we have a valid snapshot cache for the given url
                    // We could retrieve content with the corresponding content-type and etag
                    Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                    	// File name of the cached body for the given url
                        new File(mDiskLruCache.getDirectory().getPath(), key + "." + 2).getPath();
                        readEntry = new ReadEntry(snapshot);
                        if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                            Log.d(TAG, "get - OK: found in cache");
                        }
                    } else {
                        if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                            Log.d(TAG, "get - OK: not found in cache");
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "get - " + e);
                }
            } else {
                if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                    Log.d(TAG, "get - FAILED: disk cache not initialized");
                }
            }
        }
        return readEntry;
    }

    /**
     * Creates the default cache parameters for the given unique name and
     * registers the matching cache in the
     * {@link com.evvinex.caredroid.careapp.utils.FileCacheController}.
     */
    public static void init(Context context, String uniqueName) {
        // FileCacheController.createInstance must have run first, or getInstance throws
        // IllegalStateException; a second call with the same name reuses the registered cache
        // instead of opening another.
        sFileCacheParams = new FileCacheParams(context, uniqueName);
        FileCacheController.getInstance()
                           .findOrCreateCache(sFileCacheParams);
    }

    /**
     * Creates a disk cache. This should not be performed on the main thread
     * since it will block.
     */
    public final boolean initDiskCache() {
        // When the cache is already open, this only releases waiters and returns true.
        boolean status = true;
        synchronized (sDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                final File diskCacheDir = mCacheParams.mDiskCacheDir;
                if (diskCacheDir != null) {
                	 boolean f = true;
                     if (!diskCacheDir.exists()) {
                         f = diskCacheDir.mkdirs();
                     }
                     if (f == false) {
                         Log.e(TAG, "initDiskCache - unable to create cache directory");
                         status = false;
                     }
                     // Check if rooms for the cache
                     if (diskCacheDir.getUsableSpace() > mCacheParams.mDiskCacheSize) {
                         try {
                             mDiskLruCache = DiskLruCache.open(diskCacheDir, DISK_CACHE_VERSION,
                                     MAX_ENTRIES, mCacheParams.mDiskCacheSize);
                             if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                                 Log.d(TAG, "initDiskCache - OK" );
                             }
                         } catch (final IOException e) {
                             status = false;
                             Log.e(TAG, "initDiskCache - " + e );
                         }
                     } else {
                         status = false;
                         Log.e(TAG, "initDiskCache - not enough disk space left to initialize the cache");
                     }
                } else {
                    Log.e(TAG, "initDiskCache - diskCacheDir is null");
                    status = false;
                }
            }
            // Runs on every path, success or failure, so blocked callers always wake; after a
            // failure they find mDiskLruCache null and return null.
            mDiskCacheStarting = false;
            sDiskCacheLock.notifyAll();
        }
        return status;
    }
}
