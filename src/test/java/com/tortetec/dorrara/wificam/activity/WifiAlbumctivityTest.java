/*
 * Exercises the camera album WifiAlbumctivity against the card in CameraRule. Its RecyclerView
 * mixes day header rows, which are plain TextViews, with file rows that carry item_tv_title.
 * rows() reads the bound children in screen order, and row() fetches an item by adapter position,
 * headers counted. tap() works on whichever screen is on top, and confirm() finds a dialog button
 * by its text in every window. The tests cover listing, downloading, deleting around a locked
 * file, opening viewers, progress, a failed download in a queue, and the photo list after a
 * delete.
 */
package com.tortetec.dorrara.wificam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.CameraRule;
import com.tortetec.dorrara.wificam.Host;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.FileInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiAlbumctivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    private final Host host = new Host();
    private WifiAlbumctivity album;

    @Before
    public void setUp() throws Exception {
        Host.phone("\"M3000_CAM\"");
        // Glide keeps one process-wide instance, so it is torn down to avoid carrying one built
        // for the previous test's application.
        Glide.tearDown();
    }

    private void openAlbum() {
        album = host.start(WifiAlbumctivity.class, null);
        // Settling lets the card listing arrive before any row is read.
        host.settle();
    }

    private void tap(int id) {
        host.current().findViewById(id).performClick();
        host.settle();
    }

    private RecyclerView list() {
        return album.findViewById(R.id.recyclerview);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are TextViews themselves, while file rows hold their title in
            // item_tv_title.
            TextView title = row instanceof TextView ? (TextView) row : row.findViewById(R.id.item_tv_title);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    private View row(int position) {
        // Positions count headers. On the two-day list, 0 is the first day's header, 1 to 3 are
        // its files, 4 is the second header and 5 to 7 are its files.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm(String text) {
        // Dialogs sit in their own windows, so every root is searched; only the first clickable
        // match is clicked, and finding none fails the test.
        for (View root : host.roots()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v.isClickable()) {
                    v.performClick();
                    host.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + text);
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    // btFileList stops recording, switches to mode 2 and lists the card by day, newest first
    @Test
    public void fileListOpensGroupedByDay() {
        host.start(WifiActivity.class, null);
        tap(R.id.btFileList);
        // btFileList asks for confirmation before it leaves the live view.
        confirm(host.current().getString(R.string.action_confirm));
        assertTrue(host.current() instanceof WifiAlbumctivity);
        album = (WifiAlbumctivity) host.current();
        assertFalse(rule.camera.recording());
        assertEquals("2", rule.camera.setting(3001));
        // Newest day first with later times first; the repeated time is two files whose names
        // carry the same time.
        assertEquals(Arrays.asList("2024-01-16", "09:18:00", "09:15:00", "09:15:00",
                "2024-01-15", "10:40:45", "10:30:45", "10:30:45"), rows());
        // The whole log is turned into one string, so a 4001 listing of the MOVIE folder is found
        // whatever other parameters surround it.
        assertTrue(rule.camera.commands().toString().contains("4001&str=/CARDV/MOVIE/"));
    }

    // A selected video downloads whole into the local movie folder, then opens in MapVideoActivity
    @Test
    public void downloadArrivesWhole() throws Exception {
        openAlbum();
        tap(R.id.tv_select);
        // Position 6 is the second day's second file, the one whose name is checked below.
        row(6).performClick();
        tap(R.id.tv_download);
        String name = "2024_0115_103045_002R.MP4";
        File local = new File(Util.local_movie_path, name);
        // Comparing all bytes proves the download arrived whole, not just that a file was made.
        assertArrayEquals(bytes(new File(rule.card, "MOVIE/" + name)), bytes(local));
        assertEquals(View.VISIBLE, row(6).findViewById(R.id.isDownloadComplete).getVisibility());
        // The same row, now downloaded, opens the local MapVideoActivity instead of the streaming
        // player.
        row(6).performClick();
        host.settle();
        assertTrue(host.current() instanceof MapVideoActivity);
    }

    // Select all and delete removes every video on the card but the locked one in RO
    @Test
    public void deleteAllSkipsLocked() {
        openAlbum();
        tap(R.id.tv_select);
        tap(R.id.tv_select_all);
        tap(R.id.tv_delete);
        confirm(album.getString(R.string.action_confirm));
        // The filter ignores .JPG files, so MOVIE must keep no video while RO keeps its one file
        // and PHOTO keeps both photos.
        assertEquals(0, new File(rule.card, "MOVIE").listFiles(f -> !f.getName().endsWith(".JPG")).length);
        assertEquals(1, new File(rule.card, "RO").list().length);
        assertEquals(2, new File(rule.card, "PHOTO").list().length);
        // Only the locked file's row is left under its day's header.
        assertEquals(Arrays.asList("2024-01-15", "10:40:45"), rows());
        assertEquals(album.getString(R.string.skip_readonly_file), ShadowToast.getTextOfLatestToast());
    }

    // a tap opens a photo in PlayPictureActivity and a video that is not downloaded in the streaming player
    @Test
    public void tapsOpenViewers() {
        openAlbum();
        row(1).performClick();
        host.settle();
        // Position 1 is the newest file, a TS not yet downloaded, so it streams in
        // PlaybackIjkActivity over http from the device IP.
        assertTrue(host.current() instanceof PlaybackIjkActivity);
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/MOVIE/2024_0116_091800_008F.TS",
                host.current().getIntent().getStringExtra("url"));
        host.back();
        // cktv_back switches the list to photos, one per day in the rows asserted next.
        tap(R.id.cktv_back);
        assertEquals(Arrays.asList("2024-01-16", "09:17:00", "2024-01-15", "10:32:00"), rows());
        // Position 3 is the second day's photo; the viewer gets the full photo list plus an index
        // into it.
        row(3).performClick();
        host.settle();
        Activity viewer = host.current();
        assertTrue(viewer instanceof PlayPictureActivity);
        List<?> pics = (List<?>) viewer.getIntent().getSerializableExtra("picList");
        assertEquals("2024_0115_103200_004.JPG",
                ((FileInfo) pics.get(viewer.getIntent().getIntExtra("position", -1))).getName());
    }

    // progress of a file in a later day lands on that file's row, past the headers before it
    @Test
    public void progressHitsItsRow() {
        openAlbum();
        // Group 1 is the second day and child 1 its second file.
        FileInfo file = album.wifiAlbumHeaderAdapter.getmList().get(1).getList().get(1);
        file.isDownloading = true;
        file.downloadProgress = 42;
        // The expected row is 6: four rows for the first day (header plus three files), plus the
        // second header, plus child index 1.
        album.wifiAlbumHeaderAdapter.notifyItemChange(1, 1);
        host.settle();
        assertEquals("42%", ((TextView) row(6).findViewById(R.id.download_progress_num)).getText().toString());
    }

    // a file whose download fails is reported and no longer marked, and the rest of the queue still downloads
    @Test
    public void failedDownloadLetsTheRestFollow() throws Exception {
        openAlbum();
        // Removing this card file makes the download of row 2 fail while row 6 is still queued
        // behind it.
        new File(rule.card, "MOVIE/2024_0116_091500_006R.MP4").delete();
        tap(R.id.tv_select);
        row(2).performClick();
        row(6).performClick();
        tap(R.id.tv_download);
        String name = "2024_0115_103045_002R.MP4";
        assertArrayEquals(bytes(new File(rule.card, "MOVIE/" + name)), bytes(new File(Util.local_movie_path, name)));
        assertEquals(album.getString(R.string.tip_failed), ShadowToast.getTextOfLatestToast());
        // The failed row's progress number is hidden again.
        assertEquals(View.GONE, row(2).findViewById(R.id.download_progress_num).getVisibility());
    }

    // after a photo is deleted the viewer of another photo gets only the photos left
    @Test
    public void viewerGetsNoDeletedPhoto() {
        openAlbum();
        tap(R.id.cktv_back);
        tap(R.id.tv_select);
        // Row 1 is the newest day's only photo; deleting it leaves one photo, which becomes row 1
        // after the list shrinks.
        row(1).performClick();
        tap(R.id.tv_delete);
        confirm(album.getString(R.string.action_confirm));
        // Turning select mode off makes the next tap open the viewer rather than select.
        tap(R.id.tv_select);
        row(1).performClick();
        host.settle();
        Activity viewer = host.current();
        List<?> pics = (List<?>) viewer.getIntent().getSerializableExtra("picList");
        assertEquals(1, pics.size());
        assertEquals("2024_0115_103200_004.JPG",
                ((FileInfo) pics.get(viewer.getIntent().getIntExtra("position", -1))).getName());
    }
}
