/*
 * Checks how the DeviceSerivce singleton turns camera replies into its public fields. Each test
 * first puts values on the camera with raw HTTP commands that bypass the service. It then calls
 * getSettingValue or check_deviceStatus and compares the fields the service filled in. Because the
 * instance is shared, tests that depend on a starting value set that field themselves.
 */
package com.tortetec.dorrara.wificam.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.CameraRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceSerivceTest {
    @Rule
    public CameraRule rule = new CameraRule();
    /**
     * getInstance returns one shared object, so fields left by one test are still there in the
     * next.
     */
    private final DeviceSerivce device = DeviceSerivce.getInstance();

    /**
     * Sends one command straight to the camera's HTTP endpoint and discards the XML reply, so
     * state is set without going through the service under test.
     */
    private static void camera(int cmd, String par) throws Exception {
        new URL("http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd + "&par=" + par).openStream().close();
    }

    /** 3014 sets the resolution's position in the 3030 list, the padded loop index, the switches and the choice indexes. */
    @Test
    public void settingValuesFromStatus() throws Exception {
        // Each value is placed on the camera first, so the 3014 status read by getSettingValue
        // reports exactly these.
        camera(2002, "2");
        camera(2003, "3");
        camera(2004, "0");
        camera(2007, "0");
        camera(2008, "1");
        camera(2011, "3");
        camera(8005, "1");
        camera(1002, "2");
        assertTrue(device.getSettingValue().blockingFirst());
        assertEquals(Arrays.asList("1080P", "720P", "WVGA", "VGA"), device.movie_res_infoList);
        // Resolution value "2" becomes position 2 of the four-entry list checked above.
        assertEquals(2, (int) device.movie_rec_size_index);
        assertEquals(3, (int) device.cyclicRecord);
        assertFalse(device.isWDR);
        assertFalse(device.isAudio);
        assertTrue(device.isTime);
        assertEquals(3, (int) device.gSensor);
        assertEquals(1, (int) device.partGsonsorIndex);
        assertEquals(2, (int) device.captureSizeIndex);
        assertEquals("DASHCAM-STANDIN-1.0", device.fmVersion);
    }

    /** A resolution missing from 3030 keeps the previous position; a loop value outside the menu clamps to 0. */
    @Test
    public void unknownValuesKeepOrClamp() throws Exception {
        // Values are preset so the checks can tell "kept" (3) apart from "reset".
        device.movie_rec_size_index = 3;
        device.cyclicRecord = 2;
        // 9 is past the end of the four resolutions, and 7 is outside the loop menu.
        camera(2002, "9");
        camera(2003, "7");
        device.getSettingValue().blockingFirst();
        assertEquals(3, (int) device.movie_rec_size_index);
        assertEquals(0, (int) device.cyclicRecord);
    }

    /** Card, live link, battery and recording flag come from 3024, 2019, 3019 and 3014; no camera clears the card flag. */
    @Test
    public void deviceStatus() throws Exception {
        camera(2001, "1");
        // Fields are cleared first, so each assertion proves that check_deviceStatus wrote the
        // value.
        device.isRecAble = false;
        device.battery = null;
        Util.movie_url = null;
        device.check_deviceStatus();
        assertTrue(device.isRecAble);
        assertEquals("rtsp://" + Util.getDeciceIP() + "/xxx.mov", Util.movie_url);
        assertEquals("5", device.battery);
        assertTrue(device.isRecording);
        // Stopping the recording on the camera must clear isRecording on the next check.
        camera(2001, "0");
        device.check_deviceStatus();
        assertFalse(device.isRecording);
        // With the camera stopped no request gets an answer, and the card flag must drop to false.
        rule.camera.stop();
        device.check_deviceStatus();
        assertFalse(device.isRecAble);
    }

    /** The photo size goes out as 1002, leaving the resolution; a password with a space, & and # arrives whole. */
    @Test
    public void photoSizeAndPassword() throws Exception {
        device.getSettingValue().blockingFirst();
        // Index 3 must go out as par of 1002 and leave the resolution (2002) at its previous
        // value.
        device.captureSizeIndex = 3;
        assertTrue(device.setPictureReSolution().blockingFirst());
        assertEquals("3", rule.camera.setting(1002));
        assertEquals("0", rule.camera.setting(2002));
        // A space, & and # would split or cut the query if sent raw, so receiving the whole string
        // proves it was URL-encoded.
        assertTrue(device.resetWifiPassword("my pass&word#1").blockingFirst());
        assertEquals("my pass&word#1", rule.camera.setting(3004));
    }
}
