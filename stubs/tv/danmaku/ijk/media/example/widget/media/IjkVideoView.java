package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the ijkplayer example's IjkVideoView (its player is native): a FrameLayout with a
 * SurfaceView that plays a file or stream through android.media.MediaPlayer. As in the original,
 * start() before the media is prepared starts it once prepared.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "IjkVideoView";

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private String path;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public long getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface fills the view, so the video is stretched to it, whereas ijkplayer's view
        // sizes its render view to keep the aspect ratio.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        seekWhenPrepared = 0;
        openVideo();
    }

    /** Opens the current path again, keeping whether it should play. */
    public void resume() {
        openVideo();
    }

    private void openVideo() {
        release();
        if (path == null) {
            return;
        }
        // Always the platform player: the player type and MediaCodec switch in Settings are not
        // read, unlike ijkplayer's view, which picks its player from them.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
            if (startWhenPrepared && mp == mediaPlayer) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        });
        // Errors are only logged: no dialog appears and no error listener can be set, unlike
        // ijkplayer's view, which shows an alert when no listener handles the error.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + "/" + extra + " playing " + path);
            prepared = false;
            startWhenPrepared = false;
            return true;
        });
        try {
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            release();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
