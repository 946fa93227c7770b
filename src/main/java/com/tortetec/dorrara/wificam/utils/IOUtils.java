/*
 * Reads a file or stream to its end into memory and decodes it as UTF-8; read always closes the
 * file it opens, readStream leaves closing to its caller.
 */
package com.tortetec.dorrara.wificam.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads a whole file as UTF-8 text.
     */
    public static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // A short read is normal; only the count bytes filled are copied, and -1 marks the end.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
