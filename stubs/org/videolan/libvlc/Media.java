package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's Media (native): the location of a file or stream, which the stand-in
 * MediaPlayer hands to android.media.MediaPlayer as its data source.
 */
public class Media {
    final String location;

    /**
     * The LibVLC argument is ignored.
     */
    public Media(LibVLC libVLC, String path) {
        location = path;
    }

    public Media(LibVLC libVLC, Uri uri) {
        location = uri.toString();
    }
}
