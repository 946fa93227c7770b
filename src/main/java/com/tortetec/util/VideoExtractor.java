/*
 * Pulls the NMEA RMC sentences out of a camera video file by matching text in its raw bytes, one
 * chunk at a time.
 */
package com.tortetec.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the GPS track that the camera writes into its video files as NMEA text.
 */
public class VideoExtractor {

    /**
     * '$G', 'P' or 'N', 'RMC', then 0 to 120 characters other than '*', '$', CR, LF and NUL, then
     * '*' and two hex digits; the checksum is matched, not verified.
     */
    private static final Pattern RMC = Pattern.compile("\\$G[PN]RMC[^*$\\r\\n\\x00]{0,120}\\*[0-9A-Fa-f]{2}");

    /**
     * Returns every $GPRMC / $GNRMC sentence of the file, up to and including its checksum, joined
     * with ";", or "" when there is none. The file is scanned in chunks, never loaded whole.
     */
    public static String getGpsFromTSVideo(String path) throws IOException {
        StringBuilder result = new StringBuilder();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[1024 * 1024];
            String carry = "";
            int count;
            while ((count = in.read(buffer)) != -1) {
                // ISO-8859-1 maps each byte to exactly one char, so binary data always decodes.
                String text = carry + new String(buffer, 0, count, "ISO-8859-1");
                Matcher matcher = RMC.matcher(text);
                // A sentence is at most 129 characters, so a 160-character tail holds any cut one;
                // starting the tail at lastEnd when that is later keeps a found sentence from
                // being reported twice.
                int lastEnd = 0;
                while (matcher.find()) {
                    if (result.length() > 0) result.append(';');
                    result.append(matcher.group());
                    lastEnd = matcher.end();
                }
                // A sentence cut by the chunk end is found again with the next chunk.
                carry = text.substring(Math.max(lastEnd, text.length() - 160));
            }
        } finally {
            in.close();
        }
        return result.toString();
    }
}
