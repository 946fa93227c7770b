package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Job 9: each player opened by an explicit intent with a "url" plays that url and shows its length.
    @Test
    public void eachPlayerPlaysItsUrl() throws Exception {
        Host.phone("\"M3000_CAM\"");
        File video = new File(Util.local_movie_path, "2024_0115_103045_001F.MP4");
        assertTrue(video.createNewFile());
        Host.mediaDurations(video.getParentFile());
        String url = video.getPath();
        Class<?>[] players = {PlaybackActivity.class, PlaybackGsyActivity.class, PlaybackVlcActivity.class, PlaybackIjkActivity.class};
        for (Class<?> c : players) {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) c;
            Activity a = new Host().start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url));
            assertEquals(c.getSimpleName(), "00:10", text(a, R.id.textView_length));
            if (a instanceof PlaybackGsyActivity) {
                ShadowVideoView view = shadowOf((VideoView) a.findViewById(R.id.video_player));
                assertEquals(url, view.getVideoPath());
                assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            } else {
                assertNotEquals(c.getSimpleName(), "00:00", text(a, R.id.textView_time));
            }
            if (a instanceof PlaybackIjkActivity) {
                assertTrue(((IjkVideoView) a.findViewById(R.id.ijkVideoView)).isPlaying());
            }
        }
    }
}
