package com.xyw.ffmpeglib;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for the FFmpeg helper library (native FFmpeg): reads a video's duration with the
 * platform's MediaMetadataRetriever.
 */
public class FFmpegHelp {

    /**
     * Duration of a local file or a network URL in milliseconds, 0 when the container does not
     * say. Throws IllegalArgumentException when the media cannot be opened.
     */
    public static float getFileDuration(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.contains("://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Float.parseFloat(duration);
        } finally {
            retriever.release();
        }
    }
}
