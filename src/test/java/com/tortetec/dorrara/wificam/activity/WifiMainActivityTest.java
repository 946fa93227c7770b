/*
 * Tests app start-up and WifiMainActivity: the defaults and folders made at start, the main
 * screen's entries and its permission request. It also tests the connect flow, which checks the
 * phone's network name, sends 3016 to the camera from CameraRule and opens WifiActivity when it
 * gets an answer. Prompts are counted by their text across all window roots through the recursive
 * texts(). The last test holds the heartbeat on a blocked single-thread executor to show that a
 * destroyed screen starts nothing.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrara.nvt.util.Util;
import com.tencent.mmkv.MMKV;
import com.tortetec.dorrara.wificam.CameraRule;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class WifiMainActivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    private final Host host = new Host();

    // Start: language "3", map 3 and the local folders are set up; the main screen shows its entries and asks for permissions.
    @Test
    public void startSetsUpAppAndAsksPermissions() {
        Context app = RuntimeEnvironment.getApplication();
        // Read with defaults that differ from the expected values, so a setting left unwritten
        // fails; the key is spelled as stored.
        assertEquals("3", MMKV.defaultMMKV().decodeString("launguage_index", "0"));
        assertEquals(3, app.getSharedPreferences("MAP", Context.MODE_PRIVATE).getInt("type", 0));
        // Each Util folder must already exist as a directory before any screen opens.
        for (String dir : new String[]{Util.local_movie_path, Util.local_photo_path, Util.local_temp_path, Util.gps_list_path}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        Activity main = host.start(WifiMainActivity.class, null);
        // The English labels follow Robolectric's default locale.
        assertEquals("Connect", ((TextView) main.findViewById(R.id.tv_connect)).getText().toString());
        assertEquals("Local album", ((TextView) main.findViewById(R.id.tv_album)).getText().toString());
        assertEquals("About", ((TextView) main.findViewById(R.id.tv_about)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.iv_video)).getDrawable());
        // The last permission request must include fine location among the permissions it asks
        // for.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    // Connect: on a camera's Wi-Fi the heartbeat is answered and the live view opens.
    @Test
    public void knownSsidOpensLiveView() throws Exception {
        Host.phone("\"M3000_CAM\"");
        host.start(WifiMainActivity.class, null).findViewById(R.id.tv_connect).performClick();
        host.settle();
        assertTrue(host.current() instanceof WifiActivity);
        assertTrue(rule.camera.commands().contains("3016"));
    }

    // Connect: an unknown network (nothing sent), then a camera that does not answer, each show the prompt.
    @Test
    public void unknownSsidOrSilentCameraShowsPrompt() throws Exception {
        Host.phone("\"HomeNet\"");
        // An unknown network name must show one prompt and send no 3016 at all.
        host.start(WifiMainActivity.class, null).findViewById(R.id.tv_connect).performClick();
        host.settle();
        assertEquals(1, prompts());
        assertFalse(rule.camera.commands().contains("3016"));
        Host.phone("\"M3000_CAM\"");
        // With the camera stopped, the second attempt through iv_video gets no answer. The count
        // reaches 2 because the first prompt's window is still there.
        rule.camera.stop();
        host.current().findViewById(R.id.iv_video).performClick();
        host.settle();
        assertEquals(2, prompts());
        assertTrue(host.current() instanceof WifiMainActivity);
    }

    // Connect: a main screen closed while the heartbeat is pending opens nothing when the answer comes.
    @Test
    public void closedScreenOpensNothingLater() throws Exception {
        Host.phone("\"M3000_CAM\"");
        // the heartbeat waits until the screen is gone
        CountDownLatch gone = new CountDownLatch(1);
        // The single thread is blocked on the latch first, so any task given to this executor
        // waits behind it until countDown.
        ExecutorService io = Executors.newSingleThreadExecutor();
        io.execute(() -> {
            try {
                gone.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Routing RxJava's io scheduler to that executor holds the connect work there.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            ActivityController<WifiMainActivity> main = Robolectric.buildActivity(WifiMainActivity.class).setup();
            main.get().findViewById(R.id.tv_connect).performClick();
            // The screen is destroyed before the latch is released, so the answer always comes
            // after it is gone.
            main.pause().stop().destroy();
            gone.countDown();
            io.shutdown();
            // Waiting for termination makes sure the held work really ran, within a 20 second
            // limit.
            assertTrue(io.awaitTermination(20, TimeUnit.SECONDS));
            // Idling the main looper runs any callbacks the finished work posted.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private int prompts() {
        int n = 0;
        for (View root : host.roots()) {
            // A root counts once however many times the prompt text appears in it.
            n += texts(root).contains(host.current().getString(R.string.connect_dvr2)) ? 1 : 0;
        }
        return n;
    }

    private static String texts(View v) {
        // Walks depth first and puts each TextView's text on its own line. The loop checks for
        // ViewGroup on every pass, so a plain view adds no children.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
