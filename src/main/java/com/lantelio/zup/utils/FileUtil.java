/*
 * Helpers for files in the app's private files folder: one frees a name for a fresh write, and the
 * other reads a whole file back as UTF-8 text.
 */
package com.lantelio.zup.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files of the app's own storage.
 */
public class FileUtil {

    /** A new, empty file of that name in the app's files folder. */
    public static File createNewFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            // The old file is deleted, not truncated, so the returned File does not exist yet and
            // the caller must create or write it.
            file.delete();
        }
        return file;
    }

    public static String getStringFromFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }
}
