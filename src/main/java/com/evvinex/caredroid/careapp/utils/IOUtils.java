package com.evvinex.caredroid.careapp.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing more to do
            }
        }
    }

    /** Deletes the file, or the folder with its content when recursive; true when it is gone. */
    public static boolean delete(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (recursive && file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
        }
        return file.delete();
    }
}
