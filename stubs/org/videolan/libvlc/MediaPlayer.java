package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Stand-in for libVLC's MediaPlayer (native): plays its Media through android.media.MediaPlayer
 * and reports libVLC-style events (Opening, Buffering, LengthChanged, Playing, PositionChanged
 * every 250 ms while playing, Paused, Stopped, EndReached, EncounteredError) on the main thread.
 * After stop() a play() opens the media again from the start.
 */
public class MediaPlayer {
    private static final String TAG = "VLCMediaPlayer";
    private static final long POSITION_INTERVAL_MS = 250;

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int PositionChanged = 0x10c;
        public static final int LengthChanged = 0x111;

        public final int type;
        private final float value;

        Event(int type, float value) {
            this.type = type;
            this.value = value;
        }

        /** Played fraction, 0 to 1, of a PositionChanged event. */
        public float getPositionChanged() {
            return value;
        }

        /** Buffered percentage of a Buffering event. */
        public float getBuffering() {
            return value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int duration = player.getDuration();
                float position = duration > 0 ? (float) player.getCurrentPosition() / duration : 0f;
                send(Event.PositionChanged, position);
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    private android.media.MediaPlayer player;
    private Media media;
    private VLCVideoLayout videoLayout;
    private EventListener eventListener;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean released;

    /**
     * The LibVLC argument is ignored.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Takes only the layout; libVLC's attachViews also takes a display manager and the subtitle
     * and texture-view switches.
     */
    public void attachViews(VLCVideoLayout layout) {
        videoLayout = layout;
        layout.setPlayer(player);
    }

    /** The layout's SurfaceView fills it, so there is nothing to resize: lay it out again. */
    public void updateVideoSurfaces() {
        // The platform player scales the video to the whole surface, so the picture is stretched
        // to the layout rather than fitted by aspect ratio as libVLC does.
        if (videoLayout != null) {
            videoLayout.requestLayout();
        }
    }

    public void play() {
        if (released || media == null) {
            return;
        }
        playWhenPrepared = true;
        if (player == null) {
            open();
        } else if (prepared && !player.isPlaying()) {
            startPlayback();
        }
    }

    private void open() {
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // This LengthChanged carries 0 instead of the length, and there is no getLength() to
            // read it, unlike libVLC's MediaPlayer.
            send(Event.LengthChanged, 0);
            if (playWhenPrepared) {
                startPlayback();
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> send(Event.Buffering, percent));
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionTicker);
            playWhenPrepared = false;
            send(Event.EndReached, 0);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + "/" + extra + " playing " + media.location);
            closePlayer();
            send(Event.EncounteredError, 0);
            return true;
        });
        if (videoLayout != null) {
            videoLayout.setPlayer(player);
        }
        send(Event.Opening, 0);
        try {
            player.setDataSource(media.location);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + media.location, e);
            closePlayer();
            send(Event.EncounteredError, 0);
        }
    }

    private void startPlayback() {
        player.start();
        send(Event.Playing, 0);
        handler.removeCallbacks(positionTicker);
        handler.post(positionTicker);
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(positionTicker);
            send(Event.Paused, 0);
        }
    }

    public void stop() {
        playWhenPrepared = false;
        if (player != null) {
            closePlayer();
            send(Event.Stopped, 0);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Seeks to a fraction, 0 to 1, of the length. */
    public void setPosition(float position) {
        if (prepared) {
            player.seekTo((int) (position * player.getDuration()));
        }
    }

    /** Current time in milliseconds. */
    public long getTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        playWhenPrepared = false;
        closePlayer();
        released = true;
    }

    private void closePlayer() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            if (videoLayout != null) {
                videoLayout.setPlayer(null);
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void send(int type, float value) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type, value));
        }
    }
}
