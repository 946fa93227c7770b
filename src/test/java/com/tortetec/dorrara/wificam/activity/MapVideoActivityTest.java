/*
 * Tests MapVideoActivity under Robolectric against the card fixture that CameraRule provides. A
 * recording is first copied into the local movie folder, and the activity is then started with
 * that file's path and name. The Page shadow catches the JavaScript the activity sends to its
 * WebView, so the tests can check the map track without running a page. Host starts each activity,
 * settles queued work and reports the screen on top. The static script list is shared by every
 * WebView and is cleared before each test.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.CameraRule;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.activity.crop.VideoTrimmerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapVideoActivityTest.Page.class)
public class MapVideoActivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    private final Host host = new Host();

    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * The list is static because Robolectric builds one shadow per WebView, and the test reads
         * the scripts without reaching the view; setUp clears it so scripts from one test never
         * reach the next.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Only javascript: URLs are recorded instead of run; any other URL goes on to
            // ShadowWebView so it is still tracked as the loaded page.
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            } else {
                super.loadUrl(url);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Host.phone takes the network name in the quoted form that Android reports an SSID in.
        Host.phone("\"M3000_CAM\"");
        Page.scripts.clear();
    }

    private File copy(String name) throws Exception {
        File f = new File(Util.local_movie_path, name);
        // Files.copy throws if the target already exists, so each name can be copied only once per
        // test.
        Files.copy(new File(rule.card, "MOVIE/" + name).toPath(), f.toPath());
        return f;
    }

    private MapVideoActivity open(File video) {
        // The player is given both the full path as "url" and the bare file name as "name".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapVideoActivity.class)
                .putExtra("url", video.getPath()).putExtra("name", video.getName());
        return host.start(MapVideoActivity.class, intent);
    }

    /**
     * Returns the first recorded mapInit call, or null when the page got none; the second test
     * relies on that null.
     */
    private String mapInit() {
        for (String s : Page.scripts) {
            if (s.startsWith("javascript:mapInit('")) return s;
        }
        return null;
    }

    private static String text(MapVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The TS file's GPS reaches the map page, the video plays, pauses and seeks, share returns a trimmed file.
    @Test
    public void playsTsWithMapAndSharesTrimmedFile() throws Exception {
        File ts = copy("2024_0116_091800_008F.TS");
        MapVideoActivity a = open(ts);
        String init = mapInit();
        // The script itself is the failure message, so a mismatch shows exactly what was sent.
        assertTrue(init, init.startsWith("javascript:mapInit('$GPRMC,091800.000,A,3723.2475,N,12158.3416,W,30.0,45.0,160124,,,A*"));
        // Splitting "javascript:mapInit('$GPRMC..." on $GPRMC gives the leading prefix plus one
        // piece per sentence, so 21 pieces means a track of 20 sentences.
        assertEquals(21, init.split("\\$GPRMC").length);
        assertEquals("00:10", text(a, R.id.textView_length));
        // The video is already playing when opened, so this first click pauses it; the time read
        // after one settle must not move after another.
        a.findViewById(R.id.button_play).performClick();
        host.settle();
        String paused = text(a, R.id.textView_time);
        host.settle();
        assertEquals(paused, text(a, R.id.textView_time));

        SeekBar bar = a.findViewById(R.id.seekBar_videotime);
        // setProgress alone does not seek, so onStopTrackingTouch is called by hand as a finger
        // release would; play then resumes and the time must reach at least 00:06 of the 00:10
        // clip.
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        a.findViewById(R.id.button_play).performClick();
        host.settle();
        // A plain string comparison is enough because both values are zero-padded mm:ss.
        assertTrue(text(a, R.id.textView_time).compareTo("00:06") >= 0);

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 180);
        // The shadow extractor knows no tracks for a path until one is added; one AVC track of
        // 320x180 with 4096 sample bytes gives the trimmer something to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(ts.getPath()), format, new byte[4096]);
        a.findViewById(R.id.qmui_topbar_item_right_id).performClick();
        host.settle();
        VideoTrimmerActivity trimmer = (VideoTrimmerActivity) host.current();
        ArrayList<View> buttons = new ArrayList<>();
        // The confirm button is found by its visible text through the decor view, so the test does
        // not depend on its id.
        trimmer.getWindow().getDecorView().findViewsWithText(buttons, trimmer.getString(R.string.action_confirm), View.FIND_VIEWS_WITH_TEXT);
        ((Button) buttons.get(0)).performClick();
        host.settle();
        // Confirming closes the trimmer and returns to the map player.
        assertEquals(a, host.current());
        // Exactly one non-empty file with the trim_ prefix must appear in the temp folder.
        File[] trimmed = new File(Util.local_temp_path).listFiles((d, n) -> n.startsWith("trim_"));
        assertEquals(1, trimmed.length);
        assertTrue(trimmed[0].length() > 0);
    }

    // Without GPS in the video the page gets the track from the video's .txt, and nothing when there is none.
    @Test
    public void gpsFromTxtWhenVideoHasNone() throws Exception {
        File mp4 = copy("2024_0115_103045_001F.MP4");
        open(mp4);
        // This MP4 carries no GPS and no .txt exists yet, so no mapInit is sent at all.
        assertEquals(null, mapInit());
        String track = "$GPRMC,103045.000,A,3723.2475,N,12158.3416,W,30.0,45.0,150124,,,A*6A;";
        // The .txt is named after the video with its extension replaced and placed in the GPS list
        // folder.
        Files.write(new File(Util.gps_list_path, "2024_0115_103045_001F.txt").toPath(), track.getBytes());
        // A second Host restarts the activity from the same intent, so the .txt is read on
        // creation; because the first open sent no mapInit, the first match now comes from this
        // start.
        new Host().start(MapVideoActivity.class, host.current().getIntent());
        // The file's text, trailing ';' included, must reach mapInit unchanged inside the quotes.
        assertEquals("javascript:mapInit('" + track + "')", mapInit());
    }
}
