/*
 * Checks VideoExtractor.getGpsFromTSVideo on zero-filled files in which NMEA text is written at
 * chosen offsets, so the positions of the sentences relative to the read chunks are exact.
 */
package com.tortetec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoExtractorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * at holds pairs of offset and text; each text is written as ASCII at its offset into size
     * zero bytes before the file is parsed.
     */
    private String extract(int size, Object... at) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < at.length; i += 2) {
            byte[] s = ((String) at[i + 1]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, data, (Integer) at[i], s.length);
        }
        File f = folder.newFile();
        Files.write(f.toPath(), data);
        return VideoExtractor.getGpsFromTSVideo(f.getPath());
    }

    // RMC sentences up to their checksum, joined by ';', also across the 1 MiB read chunks, each once; other or unfinished sentences are skipped.
    @Test
    public void rmcSentencesJoined() throws Exception {
        // The third sentence starts 6 bytes before the 1 MiB boundary, so it is split across two
        // reads. "$GPRMC,cut" has no checksum and the GGA line is not RMC, so both are left out.
        int chunk = 1024 * 1024;
        assertEquals("$GPRMC,0,A*3C;$GPRMC,1,A*3D;$GNRMC,2,A*3F",
                extract(chunk + 100, 10, "$GPRMC,0,A*3C\r\n$GPGGA,1*2D\r\n$GPRMC,cut\r\n",
                        chunk - 40, "$GPRMC,1,A*3D", chunk - 6, "$GNRMC,2,A*3F"));
        // A file with no RMC sentence gives an empty string rather than null.
        assertEquals("", extract(500, 10, "$GPGGA,1*2D\r\n"));
    }
}
