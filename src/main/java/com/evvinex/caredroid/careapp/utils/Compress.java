package com.evvinex.caredroid.careapp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes every path in mFiles into a single zip archive at mOutputZipFile, with each entry named
 * only by the file name.
 */
public class Compress {

    public List<String> mFiles;
    public String mOutputZipFile;

    public Compress(List<String> files, String zipOutPutFile) {
        mFiles = files;
        mOutputZipFile = zipOutPutFile;
    }

    public void zip() {
        FileOutputStream dest = null;
        try {
            BufferedInputStream origin = null;
            dest = new FileOutputStream(mOutputZipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[2048];

            // Two paths with the same file name produce a duplicate entry name, which
            // ZipOutputStream rejects with an exception. That ends the whole run, and the
            // partial archive is removed and the error passed on.
            for (int i = 0; i < mFiles.size(); i++) {

                String file = mFiles.get(i);

                FileInputStream fi = new FileInputStream(mFiles.get(i));
                origin = new BufferedInputStream(fi, 2048);

                // Entries are stored flat, by file name only
                ZipEntry entry = new ZipEntry(mFiles.get(i).substring(
                        mFiles.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // read() may return fewer than 2048 bytes, so only the first count bytes are
                // written. A return of -1 marks the end of the file.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the central directory. Without it the archive cannot
            // be read.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (dest != null) {
                try {
                    dest.close();
                } catch (Exception ignored) {
                }
                new File(mOutputZipFile).delete();
            }
            // Passed on, so the caller does not take the failed run for a finished archive.
            throw new RuntimeException(e);
        }

    }

}
