/*
 * Checks that constructing ProfileItem fills its static menu and option lists from the camera held
 * by CameraRule, then that a second construction with the camera stopped leaves them as they were.
 */
package com.dorrara.nvt.util;

import static org.junit.Assert.assertEquals;

import com.tortetec.dorrara.wificam.CameraRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileItemTest {
    @Rule
    public CameraRule rule = new CameraRule();

    /** The 3031 menu replaces the lists with Ids and zero-padded indexes in index order; no reply keeps them. */
    @Test
    public void listsFromMenu() {
        // A leftover entry added first, so the equality check below shows the list is replaced
        // rather than appended to.
        ProfileItem.list_capturesize.add("stale");
        new ProfileItem();
        List<String> padded = Arrays.asList("00", "01", "02", "03");
        List<String> sens = Arrays.asList("OFF", "LOW", "MEDIUM", "HIGH");
        assertEquals("Resolution", ProfileItem.menuList.get("2002"));
        // Eight menu entries, and the same count again after the failed reload.
        assertEquals(8, ProfileItem.menuList.size());
        assertEquals(Arrays.asList("12M", "8M", "5M", "3M"), ProfileItem.list_capturesize);
        assertEquals(padded, ProfileItem.list_capturesize_index);
        assertEquals(Arrays.asList("1080P", "720P", "WVGA", "VGA"), ProfileItem.list_movie_rec_size);
        assertEquals(Arrays.asList("OFF", "1MIN", "3MIN", "5MIN"), ProfileItem.list_cyclic_rec);
        assertEquals(padded, ProfileItem.list_cyclic_rec_index);
        assertEquals(sens, ProfileItem.list_movie_gsensor_sens);
        assertEquals(padded, ProfileItem.list_movie_gsensor_sens_index);
        assertEquals(sens, ProfileItem.list_parkgsensor);
        assertEquals(padded, ProfileItem.list_parkgsensor_index);
        // Stopping the camera makes the next construction get no reply.
        rule.camera.stop();
        new ProfileItem();
        assertEquals(8, ProfileItem.menuList.size());
        assertEquals(padded, ProfileItem.list_cyclic_rec_index);
    }
}
