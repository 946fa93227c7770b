package org.videolan.libvlc;

import android.content.Context;

/**
 * Stand-in for libVLC's LibVLC instance (native). The stand-in MediaPlayer hands playback to
 * android.media.MediaPlayer, so there is no engine to set up here.
 */
public class LibVLC {

    /**
     * The context is ignored.
     */
    public LibVLC(Context context) {
    }
}
