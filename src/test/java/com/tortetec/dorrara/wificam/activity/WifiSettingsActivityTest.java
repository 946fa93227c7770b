/*
 * Drives the Wi-Fi settings screen through Host taps and checks the result by reading back the
 * commands and settings the CameraRule's camera has recorded. The one test runs a single long
 * sequence because each step starts from the screen the previous step left. The sequence is a
 * choice, a switch, a refused password, a reset and then a valid password. The two edit helpers
 * find the password field of the dialog that is open at that moment.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.tortetec.dorrara.wificam.CameraRule;
import com.tortetec.dorrara.wificam.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsActivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    private final Host host = new Host();

    /** A choice and a switch reach the camera, a short password is refused, reset returns to the main screen, stop saves, a valid password is sent. */
    @Test
    public void settingsReachTheCamera() throws Exception {
        Host.phone("\"M3000_CAM\"");
        // The main screen is started first; after a reset or a password change the test expects to
        // be back on it as the current activity.
        host.start(WifiMainActivity.class, null);
        host.start(WifiSettingsActivity.class, null);
        host.tap("Video resolution");
        // 720P is the second option, so the camera stores its zero-based index 1 under 2002.
        host.tap("720P");
        assertEquals("1", rule.camera.setting(2002));
        ((QMUICommonListItemView) host.find("Record audio")).getSwitch().performClick();
        host.settle();
        // One click flips the audio switch, so expecting 0 under 2007 means the switch started on.
        assertEquals("0", rule.camera.setting(2007));

        host.tap("Wi-Fi password");
        EditText edit = edit();
        edit.setText("1234567");
        // The command count is taken before OK so the next check can prove the seven-character
        // password sent nothing and the dialog stayed open.
        int sent = rule.camera.commands().size();
        host.tap("OK");
        assertTrue(edit.isShown());
        assertEquals(sent, rule.camera.commands().size());
        host.tap("Cancel");

        host.tap("Reset to defaults");
        // The reset command must not go out until the confirmation dialog's OK is tapped.
        assertFalse(rule.camera.commands().contains("3011"));
        host.tap("OK");
        List<String> commands = rule.camera.commands();
        // 3011 must come before the last 3021, so the settings are saved after the reset, which
        // also brings 2002 back to index 0.
        assertTrue(commands.indexOf("3011") < commands.lastIndexOf("3021"));
        assertEquals("0", rule.camera.setting(2002));
        assertTrue(host.current() instanceof WifiMainActivity);

        host.start(WifiSettingsActivity.class, null);
        host.tap("Wi-Fi password");
        (edit()).setText("abcd1234");
        host.tap("OK");
        commands = rule.camera.commands();
        // The new password, sent as 3004 with str, must reach the camera before the last 3018
        // command.
        assertTrue(commands.indexOf("3004&str=abcd1234") < commands.lastIndexOf("3018&par=0"));
        assertEquals("abcd1234", rule.camera.setting(3004));
        assertTrue(host.current() instanceof WifiMainActivity);
    }

    /**
     * Searches the last root Host reports, where an open dialog's window is expected.
     */
    private EditText edit() {
        List<View> roots = host.roots();
        return edit(roots.get(roots.size() - 1));
    }

    /**
     * Depth-first search that tries the children before v itself and returns null when no EditText
     * is found below v.
     */
    private static EditText edit(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
