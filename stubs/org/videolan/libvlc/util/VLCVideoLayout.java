package org.videolan.libvlc.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for libVLC's VLCVideoLayout: a FrameLayout holding the SurfaceView that shows the
 * video of the platform player the stand-in org.videolan.libvlc.MediaPlayer attaches.
 */
public class VLCVideoLayout extends FrameLayout implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;

    public VLCVideoLayout(Context context) {
        this(context, null);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One SurfaceView only, without the subtitles surface or texture view that libVLC's layout
        // holds.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows this player's video once the surface exists; null detaches. */
    public void setPlayer(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
        if (player != null && surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
