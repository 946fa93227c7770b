/*
 * Tests the local album WifiMyphotoActivity on files written into the app's movie and photo
 * folders. Three videos hold bytes, one video is empty and one photo holds three bytes. The list
 * helpers read header rows and file rows in the same way as the camera album tests. The tests
 * cover grouping, deleting and playing, the photo tab with and without videos, viewing and sharing
 * through a FileProvider, an empty photo tab, and names too short to date.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiMyphotoActivityTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Host.phone("\"M3000_CAM\"");
        for (String name : new String[]{"2024_0115_103045_001F.MP4", "2024_0115_110000_002R.MP4", "2024_0116_091500_005F.MP4"}) {
            // Each video's content is its own name, so every file is non-empty and distinct.
            Files.write(new File(Util.local_movie_path, name).toPath(), name.getBytes());
        }
        // This empty video never shows in the asserted rows, yet it is counted among the four
        // files left later.
        new File(Util.local_movie_path, "2024_0117_080000_009F.MP4").createNewFile();
        // Three bytes, matched later against the SIZE column from the provider.
        Files.write(new File(Util.local_photo_path, "2024_0116_091700_007.JPG").toPath(), new byte[]{1, 2, 3});
    }

    private void tap(int id) {
        host.current().findViewById(id).performClick();
        host.settle();
    }

    private RecyclerView list() {
        return host.current().findViewById(R.id.recyclerview);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            // Header rows are plain TextViews; file rows hold their title in item_tv_title.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.item_tv_title))).getText().toString());
        }
        return rows;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    // tv_album groups local videos by the date in their names, deletes a selected one, and a tap plays one in MapVideoActivity
    @Test
    public void localAlbumListsDeletesAndPlays() {
        host.start(WifiMainActivity.class, null);
        tap(R.id.tv_album);
        assertTrue(host.current() instanceof WifiMyphotoActivity);
        // Newest day first, later times first within a day, with the empty video absent.
        assertEquals(Arrays.asList("2024-01-16", "09:15:00", "2024-01-15", "11:00:00", "10:30:45"), rows());
        tap(R.id.tv_select);
        // Position 4 is the last row, the earliest video of the older day, which the asserts below
        // expect to be deleted.
        row(4).performClick();
        host.settle();
        tap(R.id.tv_delete);
        // Unlike the camera album test, this confirm clicks every matching view in every root, and
        // it settles only here.
        confirm();
        host.settle();
        assertFalse(new File(Util.local_movie_path, "2024_0115_103045_001F.MP4").exists());
        assertTrue(new File(Util.local_movie_path, "2024_0115_110000_002R.MP4").exists());
        assertEquals(Arrays.asList("2024-01-16", "09:15:00", "2024-01-15", "11:00:00"), rows());
        // Leaving select mode makes the next tap play rather than select.
        tap(R.id.tv_select);
        row(1).performClick();
        host.settle();
        assertTrue(host.current() instanceof MapVideoActivity);
        // The player gets the absolute path of the local file as its url.
        assertEquals(new File(Util.local_movie_path, "2024_0116_091500_005F.MP4").getAbsolutePath(),
                host.current().getIntent().getStringExtra("url"));
    }

    // with no local video the photo tab still lists the photos
    @Test
    public void photoTabListsPhotosWithoutVideos() {
        // Every movie is removed, the empty one included.
        for (File f : new File(Util.local_movie_path).listFiles()) {
            f.delete();
        }
        host.start(WifiMyphotoActivity.class, null);
        tap(R.id.cktv_back);
        assertEquals(Arrays.asList("2024-01-16", "09:17:00"), rows());
    }

    // the photo tab opens a photo in a viewer through the FileProvider and a long press shares it
    @Test
    public void photoTabViewsAndShares() throws Exception {
        host.start(WifiMyphotoActivity.class, null);
        tap(R.id.cktv_back);
        assertEquals(Arrays.asList("2024-01-16", "09:17:00"), rows());
        Application app = RuntimeEnvironment.getApplication();
        row(1).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver must return the real photo's name and its
        // three-byte size.
        try (Cursor c = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("2024_0116_091700_007.JPG", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        row(1).performLongClick();
        // A long press starts a chooser, so the SEND intent is read from its EXTRA_INTENT and must
        // share the same URI.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(view.getData(), (Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // with no local photo the photo tab lists nothing, and select all and delete there leave the videos
    @Test
    public void emptyPhotoTabKeepsVideos() {
        new File(Util.local_photo_path, "2024_0116_091700_007.JPG").delete();
        host.start(WifiMyphotoActivity.class, null);
        tap(R.id.cktv_back);
        assertEquals(Arrays.asList(), rows());
        tap(R.id.tv_select);
        tap(R.id.tv_select_all);
        tap(R.id.tv_delete);
        confirm();
        host.settle();
        // All four videos remain, the empty one included, because only the empty photo tab was
        // selected.
        assertEquals(4, new File(Util.local_movie_path).list().length);
    }

    // a name too short to carry a date is left out, and the rest of each folder is listed
    @Test
    public void shortNamesAreLeftOut() throws Exception {
        // Both names are too short to hold a full date, so neither appears in its tab while the
        // other files still do.
        Files.write(new File(Util.local_movie_path, "clip.MP4").toPath(), new byte[]{1});
        Files.write(new File(Util.local_photo_path, "2024_0116.JPG").toPath(), new byte[]{1});
        host.start(WifiMyphotoActivity.class, null);
        assertEquals(Arrays.asList("2024-01-16", "09:15:00", "2024-01-15", "11:00:00", "10:30:45"), rows());
        tap(R.id.cktv_back);
        assertEquals(Arrays.asList("2024-01-16", "09:17:00"), rows());
    }

    private void confirm() {
        for (View root : host.roots()) {
            ArrayList<View> ok = new ArrayList<>();
            root.findViewsWithText(ok, host.current().getString(R.string.action_confirm), View.FIND_VIEWS_WITH_TEXT);
            for (View v : ok) {
                v.performClick();
            }
        }
    }
}
