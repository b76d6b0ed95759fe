package com.evvinex.caredroid.careapp.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bounded cache on disk. Each entry is a key with a fixed number of values, stored as the files
 * "key.0" .. "key.(n-1)" of the cache directory. Writes go to ".tmp" files that a commit renames,
 * so a reader never sees a half-written entry. When the values take more than maxSize bytes the
 * least recently used entries are removed. Entries written by an earlier run are found again on
 * open, unless the app version stored in the directory differs (then the cache starts empty).
 */
public final class DiskLruCache implements Closeable {

    private static final String VERSION_FILE = "cache.version";
    private static final String TMP = ".tmp";

    private final File mDirectory;
    private final int mValueCount;
    private final long mMaxSize;
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<>(0, 0.75f, true);
    private long mSize;
    private boolean mClosed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        mDirectory = directory;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        final File versionFile = new File(directory, VERSION_FILE);
        final String version = appVersion + " " + valueCount;
        if (!version.equals(readLine(versionFile))) {
            deleteContents(directory);
            final Writer writer = new FileWriter(versionFile);
            try {
                writer.write(version);
            } finally {
                writer.close();
            }
        }
        final DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    private static String readLine(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void deleteContents(File directory) {
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /** Finds the complete entries on disk, oldest first; leftovers of unfinished edits go. */
    private void readEntries() {
        final File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        final List<File> firstValues = new ArrayList<>();
        for (File file : files) {
            if (file.getName().endsWith(TMP)) {
                file.delete();
            } else if (file.getName().endsWith(".0")) {
                firstValues.add(file);
            }
        }
        final File[] sorted = firstValues.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File first : sorted) {
            final String name = first.getName();
            final Entry entry = new Entry(name.substring(0, name.length() - 2));
            boolean complete = true;
            for (int i = 0; i < mValueCount; i++) {
                complete &= entry.cleanFile(i).exists();
            }
            if (complete) {
                entry.mReadable = true;
                mEntries.put(entry.mKey, entry);
                mSize += entry.length();
            }
        }
    }

    public synchronized File getDirectory() {
        return mDirectory;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    private void checkNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (key == null || key.isEmpty() || !key.matches("[a-z0-9_-]{1,120}")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** The current values of the entry, or null when there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        final Entry entry = mEntries.get(key);
        if (entry == null || !entry.mReadable) {
            return null;
        }
        final InputStream[] ins = new InputStream[mValueCount];
        try {
            for (int i = 0; i < mValueCount; i++) {
                ins[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (IOException e) {
            for (InputStream in : ins) {
                IOUtils.closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(ins);
    }

    /**
     * Starts an edit of the entry; null while another edit of it is open, or when
     * expectedSequenceNumber is not -1 and the entry has changed since.
     */
    public synchronized Editor edit(String key, long expectedSequenceNumber) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mEntries.get(key);
        if (expectedSequenceNumber != -1 && (entry == null || entry.mSequenceNumber != expectedSequenceNumber)) {
            return null;
        }
        if (entry == null) {
            entry = new Entry(key);
            mEntries.put(key, entry);
        } else if (entry.mEditor != null) {
            return null;
        }
        final Editor editor = new Editor(entry);
        entry.mEditor = editor;
        return editor;
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        final Entry entry = mEntries.get(key);
        if (entry == null || entry.mEditor != null) {
            return false;
        }
        mSize -= entry.length();
        for (int i = 0; i < mValueCount; i++) {
            final File file = entry.cleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
        mEntries.remove(key);
        return true;
    }

    /** Values are written straight to their files, so there is nothing buffered to write out. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    @Override
    public synchronized void close() throws IOException {
        if (mClosed) {
            return;
        }
        for (Entry entry : new ArrayList<>(mEntries.values())) {
            if (entry.mEditor != null) {
                entry.mEditor.abort();
            }
        }
        trimToSize();
        mClosed = true;
    }

    /** Closes the cache and deletes everything it stored. */
    public void delete() throws IOException {
        close();
        deleteContents(mDirectory);
    }

    private void trimToSize() {
        final Iterator<Map.Entry<String, Entry>> it = mEntries.entrySet().iterator();
        while (mSize > mMaxSize && it.hasNext()) {
            final Entry entry = it.next().getValue();
            if (entry.mEditor != null) {
                continue;
            }
            mSize -= entry.length();
            for (int i = 0; i < mValueCount; i++) {
                entry.cleanFile(i).delete();
            }
            it.remove();
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        final Entry entry = editor.mEntry;
        if (entry.mEditor != editor) {
            throw new IllegalStateException();
        }
        if (success && !entry.mReadable) {
            for (int i = 0; i < mValueCount; i++) {
                if (!entry.dirtyFile(i).exists()) {
                    editor.abort();
                    throw new IllegalStateException("Newly created entry didn't create value for index " + i);
                }
            }
        }
        for (int i = 0; i < mValueCount; i++) {
            final File dirty = entry.dirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    final File clean = entry.cleanFile(i);
                    final long oldLength = clean.length();
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("failed to commit " + clean);
                    }
                    mSize += clean.length() - oldLength;
                }
            } else {
                dirty.delete();
            }
        }
        entry.mEditor = null;
        if (success) {
            entry.mReadable = true;
            entry.mSequenceNumber++;
        } else if (!entry.mReadable) {
            mEntries.remove(entry.mKey);
        }
        trimToSize();
    }

    private final class Entry {
        final String mKey;
        boolean mReadable;
        Editor mEditor;
        long mSequenceNumber;

        Entry(String key) {
            mKey = key;
        }

        File cleanFile(int i) {
            return new File(mDirectory, mKey + "." + i);
        }

        File dirtyFile(int i) {
            return new File(mDirectory, mKey + "." + i + TMP);
        }

        long length() {
            long length = 0;
            for (int i = 0; i < mValueCount; i++) {
                length += cleanFile(i).length();
            }
            return length;
        }
    }

    /** The values of an entry as they were when it was read. Close it when done. */
    public final class Snapshot implements Closeable {
        private final InputStream[] mIns;

        private Snapshot(InputStream[] ins) {
            mIns = ins;
        }

        public InputStream getInputStream(int index) {
            return mIns[index];
        }

        @Override
        public void close() {
            for (InputStream in : mIns) {
                IOUtils.closeQuietly(in);
            }
        }
    }

    /** Writes new values of an entry; nothing is visible until {@link #commit()}. */
    public final class Editor {
        private final Entry mEntry;
        public boolean committed;

        private Editor(Entry entry) {
            mEntry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (mEntry.mEditor != this) {
                    throw new IllegalStateException();
                }
                return new FileOutputStream(mEntry.dirtyFile(index));
            }
        }

        /** Sets the value to the text, in UTF-8. */
        public void set(int index, String value) throws IOException {
            final Writer writer = new OutputStreamWriter(newOutputStream(index), Charsets.UTF_8);
            try {
                writer.write(value != null ? value : "");
            } finally {
                writer.close();
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
            committed = true;
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
