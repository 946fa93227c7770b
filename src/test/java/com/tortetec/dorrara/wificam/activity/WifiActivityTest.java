/*
 * Tests the live view in WifiActivity against the simulated camera in CameraRule. That camera logs
 * every command string it gets, keeps settings and a recording state, and can push events. Before
 * each test the phone network is set, Util.movie_url is cleared and NvtSDK.isRecAble is set true.
 * The tests act on the screen, settle Host so queued and main-thread work finishes, and then read
 * the camera's log or state.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.dorrara.nvt.NvtSDK;
import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.CameraRule;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.network.DeviceSerivce;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    private final Host host = new Host();

    @Before
    public void phone() throws Exception {
        Host.phone("\"M3000_CAM\"");
        // movie_url is static and would otherwise keep the last test's value, hiding whether this
        // screen set it.
        Util.movie_url = null;
        // NvtSDK.isRecAble is static too, so it is set before every test.
        NvtSDK.isRecAble = true;
    }

    // Live view: resume sets mode 1 and recording, reads status, links, date, time and language; event 2 stops the record clock.
    @Test
    public void liveViewReadsCameraAndEvent2StopsClock() {
        WifiActivity a = host.start(WifiActivity.class, null);
        List<String> cmds = rule.camera.commands();
        // Each string must appear at least once in any order, compared exactly, parameters
        // included.
        for (String c : new String[]{"3001&par=1", "2001&par=1", "3024", "2019", "3019", "2009", "1003", "3014", "8008&par=0&str=en_US"}) {
            assertTrue(c, cmds.contains(c));
        }
        // 3005 and 3006 carry a str value that varies between runs, so only their prefixes are
        // matched.
        assertTrue(cmds.stream().anyMatch(c -> c.startsWith("3005&str=")) && cmds.stream().anyMatch(c -> c.startsWith("3006&str=")));
        // The stream address is built from the device IP that Util reports.
        assertEquals("rtsp://" + Util.getDeciceIP() + "/xxx.mov", Util.movie_url);
        assertTrue(rule.camera.recording());
        TextView clock = a.findViewById(R.id.record_time);
        // Settles at most six times, stopping as soon as the clock leaves 00:00, so a slow start
        // still passes but a clock that never runs fails below.
        for (int i = 0; i < 6 && clock.getText().toString().equals("00:00"); i++) {
            host.settle();
        }
        assertNotEquals("00:00", clock.getText().toString());
        assertEquals(View.VISIBLE, clock.getVisibility());
        rule.camera.pushEvent(2);
        // Settling twice lets the pushed event and the work it queues both finish before the clock
        // is read.
        host.settle();
        host.settle();
        assertEquals("00:00", clock.getText().toString());
        assertEquals(View.INVISIBLE, clock.getVisibility());
        // The DeviceSerivce singleton must also show recording off.
        assertFalse(DeviceSerivce.getInstance().isRecording);
    }

    // Event -1001 (socket time-out) from the camera goes up to the main screen.
    @Test
    public void timeOutEventGoesBackToMainScreen() throws Exception {
        // Going through WifiMainActivity's connect builds a real back stack, so the time-out has a
        // screen to return to.
        host.start(WifiMainActivity.class, null).findViewById(R.id.tv_connect).performClick();
        host.settle();
        assertTrue(host.current() instanceof WifiActivity);
        rule.camera.pushEvent(-1001);
        host.settle();
        assertTrue(host.current() instanceof WifiMainActivity);
    }

    // Record stops and starts the camera, both photo buttons send 2017, switch sends 3028, zoom goes landscape and back.
    @Test
    public void recordPhotoSwitchAndZoom() {
        WifiActivity a = host.start(WifiActivity.class, null);
        // The screen starts recording on resume, so the first click stops it and the second starts
        // it again.
        click(a, R.id.btRecord);
        assertFalse(rule.camera.recording());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.record_time).getVisibility());
        click(a, R.id.btRecord);
        assertTrue(rule.camera.recording());
        click(a, R.id.btPhoto);
        assertEquals(a.getString(R.string.tip_success), ShadowToast.getTextOfLatestToast());
        click(a, R.id.btPhoto_land);
        // The count covers the whole command log, so both photo buttons together must give exactly
        // two 2017 commands.
        assertEquals(2, Collections.frequency(rule.camera.commands(), "2017"));
        click(a, R.id.btSwitch);
        assertEquals("1", rule.camera.setting(3028));
        click(a, R.id.video_zoom);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.topbar).getVisibility());
        click(a, R.id.video_zoom_land);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.topbar).getVisibility());
    }

    /**
     * Clicks a view on the given screen and settles so the camera has the command before the next
     * assertion.
     */
    private void click(WifiActivity a, int id) {
        a.findViewById(id).performClick();
        host.settle();
    }
}
