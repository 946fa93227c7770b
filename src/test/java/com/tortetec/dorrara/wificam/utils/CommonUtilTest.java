/*
 * Checks that CommonUtil.changeAppLanguage applies the language index stored in MMKV to the
 * application's configuration, with "0" meaning the JVM default locale.
 */
package com.tortetec.dorrara.wificam.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    // The language stored in MMKV is applied: "1" zh_CN, "2" zh_TW, "3" en_US, "0" the system's.
    @Test
    public void storedLanguageApplied() {
        Context app = RuntimeEnvironment.getApplication();
        Locale system = Locale.getDefault();
        // Germany is set so the "0" case gives a locale none of the fixed choices could produce;
        // the finally block restores the default for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            String[][] cases = {{"1", "zh_CN"}, {"2", "zh_TW"}, {"3", "en_US"}, {"0", "de_DE"}};
            for (String[] c : cases) {
                MMKV.defaultMMKV().encode("launguage_index", c[0]);
                CommonUtil.changeAppLanguage(app);
                // The stored index is the failure message, so a mismatch names its case.
                assertEquals(c[0], c[1], app.getResources().getConfiguration().getLocales().get(0).toString());
            }
        } finally {
            Locale.setDefault(system);
        }
    }
}
