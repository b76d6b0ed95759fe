package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class FileUtilsExt {

    /**
     * generate a file in the given directory with a timestamp name.
     *
     * @param pDirectory       directory where file must be generate.
     * @param pExtensionSuffix file extension suffix without the first dot (e.g. "jpg").
     * @return the generated file.
     */
    public static File generateFileName(String pDirectory, final String pExtensionSuffix) {
        // Names come from the millisecond clock, so two calls in the same millisecond give the
        // same file.
        String timeStampName = Calendar.getInstance().getTimeInMillis() + "." + pExtensionSuffix;
        return new File(ensureDirectory(pDirectory), timeStampName);
    }

    /**
     * Makes sure the provided directory path actually exists. If not, this method creates it.
     *
     * @param pDirectory the directory to make sure exists.
     * @return the directory.
     */
    public static File ensureDirectory(final String pDirectory) {
        File directoryFile = new File(pDirectory);

        if (!directoryFile.exists()) {
            // The result of mkdirs is ignored, so the returned directory may not exist.
            directoryFile.mkdirs();
        }

        return directoryFile;
    }

    /**
     * @param pFlurryFileName the file name
     * @return the file extension, if any
     */
    public static String getFileExtension(String pFlurryFileName) {
        try {
            // With no dot, lastIndexOf gives -1, so the whole name is returned; a null name ends
            // in the catch and gives "".
            int dotIndex = pFlurryFileName.lastIndexOf(".");
            return pFlurryFileName.substring(dotIndex + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            // bad input
        }
        return "";
    }

    /**
     * Deletes all the files into the given folder or folders recursively
     *
     * @param pCurrentFile    the file or directory to delete
     * @param pDeleteItToo    whether the given file or directory itself is deleted too
     * @return {@code true} if all files are deleted, {@code false} otherwise.
     */
    public static boolean deleteFiles(File pCurrentFile, boolean pDeleteItToo) {

        boolean solution = true;

        if (pCurrentFile.isDirectory()) {
            File[] children = pCurrentFile.listFiles();

            if (children != null) {
                for (File child : children) {
                    // Children are always deleted, so a failure anywhere only clears the result
                    // and does not stop the walk.
                    solution &= deleteFiles(child, true);
                }
            }
        }

        if (pDeleteItToo) {
            // A directory deletes only once it is empty, so children must go first.
            solution &= pCurrentFile.delete();
        }

        return solution;
    }

    /**
     * Deletes the contents of {@code directory}. Throws an IOException if any file could not
     * be deleted, or if {@code directory} is not a readable directory.
     */
    public static void deleteContents(File directory) throws IOException {
        deleteContents(directory, null);
    }

    public static void deleteContents(File dir, FileFilter filter) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an unreadable directory.
        if (files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (filter != null && !filter.accept(file)) {
                continue;
            }
            if (file.isDirectory()) {
                // Rejected entries are skipped above, so only accepted directories are emptied.
                deleteContents(file, filter);
            }

            // Only entries accepted by the filter reach this point and are deleted.
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    public static void listFiles(File directory, List<File> pFiles, String pExcludeString) {
        // Directories whose name starts with the exclude prefix are skipped along with their whole
        // subtree.
        if (directory.isDirectory() && (TextUtils.isEmpty(pExcludeString) || !directory.getName().startsWith(pExcludeString))) {
            File[] sons = directory.listFiles();
            if (sons != null) {
                for (File son : sons) {
                    if (!son.isDirectory() && (TextUtils.isEmpty(pExcludeString) || !son.getName().startsWith(pExcludeString))) {
                        pFiles.add(son);
                    }
                    // Recursing on plain files does nothing, because the isDirectory check fails.
                    listFiles(son, pFiles, pExcludeString);
                }
            }
        }
    }
}
