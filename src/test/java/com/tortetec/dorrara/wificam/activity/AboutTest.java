/*
 * Walks the about screens from WifiMainActivity with one Host. The list item tagged 15 toggles a
 * switch stored in Settings, tag 13 opens a WebView on an asset page, and tag 14 opens
 * AboutActivity, whose bt1 button shows the privacy agreement.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.example.application.Settings;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Made with each test instance, so it joins Host's OPEN list for closeAll.
     */
    private final Host host = new Host();

    private QMUICommonListItemView item(int tag) {
        // List rows are found by integer tag inside groupListView of the current screen.
        return host.current().findViewById(R.id.groupListView).findViewWithTag(tag);
    }

    /**
     * An exact, case-sensitive match on the whole text, searching all children whether shown or
     * not.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // The decoding switch is stored in the ijk Settings and shown again, help shows the FAQ page, version shows the version and the agreement.
    @Test
    public void aboutSwitchHelpAndVersion() throws Exception {
        Host.phone("\"M3000_CAM\"");
        Activity main = host.start(WifiMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), WifiMainActivity.class));
        main.findViewById(R.id.tv_about).performClick();
        host.settle();
        assertFalse(item(15).getSwitch().isChecked());
        item(15).getSwitch().performClick();
        // The click alone stores the value, which is read back through a new Settings object.
        assertTrue(new Settings(RuntimeEnvironment.getApplication()).getUsingMediaCodec());
        host.back();
        main.findViewById(R.id.tv_about).performClick();
        host.settle();
        // Reopening the screen after back must show the stored state, not just the old view's
        // checked flag.
        assertTrue(item(15).getSwitch().isChecked());

        item(13).performClick();
        host.settle();
        WebView page = host.current().findViewById(R.id.webview);
        // trim() allows spaces around the URL string.
        assertEquals("file:///android_asset/question_enus.html", page.getUrl().trim());
        assertFalse(CommonUtil.readAssetsFile(page.getContext(), "question_enus.html").isEmpty());
        host.back();

        item(14).performClick();
        host.settle();
        Activity about = host.current();
        assertTrue(about instanceof AboutActivity);
        assertEquals("1.6.7", ((TextView) about.findViewById(R.id.app_tv)).getText().toString());
        about.findViewById(R.id.bt1).performClick();
        host.settle();
        String agreement = CommonUtil.readAssetsFile(about, "privacy.txt");
        assertTrue(agreement.startsWith("User agreement"));
        // The whole agreement text must appear in the last of the current screen's windows, the
        // one bt1 opened on top.
        assertTrue(shows(host.roots().get(host.roots().size() - 1), agreement));
    }
}
