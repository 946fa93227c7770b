/*
 * Checks the four playback activities, each started with nothing but a "url" extra. The url points
 * at an empty file in the local movie folder, whose durations Host.mediaDurations registers. The
 * tests cover playing and the length label, teardown that happens before asynchronous reads
 * finish, VLC surface relayout, GSY scaling, and a source that fails to open. Wherever a test
 * swaps RxJava schedulers, it resets RxJavaPlugins in a finally block so later tests get the real
 * ones back.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrara.nvt.VLCPlayer;
import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The phone network is set here so every test that calls video() gets it. createNewFile is
     * asserted so that a leftover file fails at once. The file holds no bytes; its length comes
     * from the durations Host registers for the folder.
     */
    private static String video() throws Exception {
        Host.phone("\"M3000_CAM\"");
        File video = new File(Util.local_movie_path, "2024_0115_103045_001F.MP4");
        assertTrue(video.createNewFile());
        Host.mediaDurations(video.getParentFile());
        return video.getPath();
    }

    private static <T extends Activity> T open(Class<T> cls, String url) {
        // A fresh Host per screen keeps activities from different players apart.
        return new Host().start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url));
    }

    // Each player opened by an explicit intent with a "url" plays that url and shows its length.
    @Test
    public void eachPlayerPlaysItsUrl() throws Exception {
        String url = video();
        // The array is typed Class<?> and cast one element at a time, because Host.start wants a
        // Class<T extends Activity>.
        Class<?>[] players = {PlaybackActivity.class, PlaybackGsyActivity.class, PlaybackVlcActivity.class, PlaybackIjkActivity.class};
        for (Class<?> c : players) {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) c;
            Activity a = new Host().start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url));
            assertEquals(c.getSimpleName(), "00:10", text(a, R.id.textView_length));
            // The GSY player drives a platform VideoView, so it is checked through ShadowVideoView
            // for the path and START state; the others are checked by their time label having
            // moved off 00:00.
            if (a instanceof PlaybackGsyActivity) {
                ShadowVideoView view = shadowOf((VideoView) a.findViewById(R.id.video_player));
                assertEquals(url, view.getVideoPath());
                assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            } else {
                assertNotEquals(c.getSimpleName(), "00:00", text(a, R.id.textView_time));
            }
            if (a instanceof PlaybackIjkActivity) {
                // The Ijk player must also report isPlaying on its own view.
                assertTrue(((IjkVideoView) a.findViewById(R.id.ijkVideoView)).isPlaying());
            }
        }
    }

    // A player left before its duration read lands starts nothing again; a VLC player left is released.
    @Test
    public void leftPlayersStayStopped() throws Exception {
        String url = video();
        // Handing every new-thread scheduler to a TestScheduler holds the duration reads until
        // triggerActions, which runs them only after the screen is destroyed.
        TestScheduler reads = new TestScheduler();
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> reads);
        try {
            for (Class<? extends Activity> c : Arrays.asList(PlaybackGsyActivity.class, PlaybackIjkActivity.class, PlaybackVlcActivity.class)) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(c,
                        new Intent(RuntimeEnvironment.getApplication(), c).putExtra("url", url)).setup();
                // The screen is paused, stopped and destroyed before the held reads are let
                // through.
                screen.pause().stop().destroy();
                reads.triggerActions();
                // Idling two seconds runs any delayed main-thread work. A next task time of ZERO
                // then means nothing was scheduled again, such as a repeating time update.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals(c.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
                if (c == PlaybackGsyActivity.class) {
                    // The GSY player's VideoView must also end in STOP.
                    assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) screen.get().findViewById(R.id.video_player)).getCurrentVideoState());
                }
            }
        } finally {
            RxJavaPlugins.reset();
        }
        // vlcPlayer is read by reflection from a player opened normally; after Host.closeAll
        // finishes the activities, its media player must report released.
        VLCPlayer vlc = ReflectionHelpers.getField(open(PlaybackVlcActivity.class, url), "vlcPlayer");
        Host.closeAll();
        assertTrue(vlc.mMediaPlayer.isReleased());
    }

    // A layout change of the VLC screen (turning to full screen) lays the video surfaces out again.
    @Test
    public void vlcLayoutChangeUpdatesSurfaces() throws Exception {
        PlaybackVlcActivity a = open(PlaybackVlcActivity.class, video());
        View frame = a.findViewById(R.id.video_surface_frame);
        // Swapping width and height in layout imitates turning to full screen; the VLC layout must
        // then have asked for a new layout pass.
        frame.layout(0, 0, frame.getHeight(), frame.getWidth());
        assertTrue(a.findViewById(R.id.vlc_videolayout).isLayoutRequested());
    }

    // A small recording, which the VideoView already fits into its frame, is scaled only by the proportions to fill the frame, not by its pixels.
    @Test
    public void gsySmallVideoFillsItsFrame() throws Exception {
        PlaybackGsyActivity a = open(PlaybackGsyActivity.class, video());
        VideoView view = a.findViewById(R.id.video_player);
        View frame = a.findViewById(R.id.video_surface_frame);
        // Video aspect over frame aspect: 320/180 ≈ 1.778, so a frame of 1.5 would give about
        // 1.185.
        float fill = (320f / 180) / ((float) frame.getWidth() / frame.getHeight());
        // Only the size getters are overridden; the prepared listener is called directly with this
        // player, so no real decoding happens.
        MediaPlayer small = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 320;
            }

            @Override
            public int getVideoHeight() {
                return 180;
            }
        };
        shadowOf(view).getOnPreparedListener().onPrepared(small);
        // The range check makes sure the frame is narrower than the video but close to it, so the
        // expected scale is a real enlargement.
        assertTrue(fill > 1 && fill < 1.5f);
        assertEquals(fill, view.getScaleX(), 0.001f);
        assertEquals(fill, view.getScaleY(), 0.001f);
    }

    // An address that cannot be opened is told and closes the player.
    @Test
    public void unopenableAddressIsTold() throws Exception {
        String url = video();
        // addException makes setDataSource for this url throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open"));
        Activity a = open(PlaybackActivity.class, url);
        // The player must finish itself and show tip_failed as its latest toast.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.tip_failed), ShadowToast.getTextOfLatestToast());
    }
}
