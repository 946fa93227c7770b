/*
 * Checks the remote file list and media downloads of ReplayService against the camera's card
 * folder. It also uses a small HttpServer of its own that answers with an error or a truncated
 * body. fileList and find fetch the list and pick one entry by name. That entry's URL is then
 * handed to downloadMediaFile, whose progress percentages are collected and compared with the
 * files that end up in the local temp and movie folders.
 */
package com.tortetec.dorrara.wificam.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.CameraRule;
import com.sun.net.httpserver.HttpServer;
import com.tortetec.dorrara.wificam.entity.FileInfo;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReplayServiceTest {
    @Rule
    public CameraRule rule = new CameraRule();

    /**
     * Linear search by name; on a miss it throws an AssertionError that prints the whole list, so
     * the failure shows what came back.
     */
    private static FileInfo find(List<FileInfo> list, String name) {
        for (FileInfo f : list) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new AssertionError("no " + name + " in " + list);
    }

    /**
     * The 20-second timeout makes a missing reply fail the test instead of hanging it.
     */
    private Map<String, List<FileInfo>> fileList() {
        return ReplayService.getRemoteFileList().timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    // sizes show whole MB above 1 MiB and whole KB up to it; JPG files go to the photo list with their camera URL
    @Test
    public void fileListSizesAndKinds() throws Exception {
        String[] names = {"2024_0201_100000_010F.MP4", "2024_0201_100000_011F.MP4", "2024_0201_100000_012F.MP4"};
        // Traced sizes: 1023 bytes truncates to 0KB; 1048576 bytes is exactly 1 MiB and still
        // shows as 1024KB; 3500000 / 1048576 ≈ 3.34, which shows as 3M.
        int[] sizes = {1023, 1024 * 1024, 3500000};
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(rule.card, "MOVIE/" + names[i]).toPath(), new byte[sizes[i]]);
        }
        Map<String, List<FileInfo>> map = fileList();
        assertEquals("0KB", find(map.get("movie"), names[0]).getSize());
        assertEquals("1024KB", find(map.get("movie"), names[1]).getSize());
        assertEquals("3M", find(map.get("movie"), names[2]).getSize());
        assertEquals(2, map.get("photo").size());
        // The nine movies include the files already on the card besides the three written here.
        assertEquals(9, map.get("movie").size());
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/2024_0115_103200_004.JPG",
                find(map.get("photo"), "2024_0115_103200_004.JPG").getUrl());
    }

    // a partial file in the temp folder is continued from its length and the movie file ends whole; a downloaded file reports 100 at once
    @Test
    public void downloadResumesPartialFile() throws Exception {
        String name = "2024_0115_103045_001F.MP4";
        byte[] whole = Files.readAllBytes(new File(rule.card, "MOVIE/" + name).toPath());
        File temp = new File(Util.local_temp_path, name);
        // The first 30000 bytes are put in the temp folder, as if an earlier download had stopped
        // there.
        Files.write(temp.toPath(), Arrays.copyOf(whole, 30000));
        FileInfo file = find(fileList().get("movie"), name);
        List<Integer> progress = ReplayService.downloadMediaFile(file).toList().timeout(20, TimeUnit.SECONDS).blockingGet();
        // The first percentage must already count the kept 30000 bytes; a download that restarted
        // from zero would begin far lower.
        assertTrue(progress.toString(), progress.get(0) >= 73);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(whole, Files.readAllBytes(new File(Util.local_movie_path, name).toPath()));
        // On success the temp copy is moved or removed, leaving only the finished movie file.
        assertFalse(temp.exists());
        // A file already downloaded is not fetched again; only 100 is emitted.
        assertEquals(Collections.singletonList(100), ReplayService.downloadMediaFile(file).toList().blockingGet());
    }

    // a missing file and a file cut short end in an error, never in 100
    @Test
    public void failedDownloadsEndInError() throws Exception {
        // Port 0 lets the system pick a free port on the device address, so the URLs below reach
        // this server instead of the camera.
        HttpServer http = HttpServer.create(new InetSocketAddress(Util.getDeciceIP(), 0), 0);
        http.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().contains("SHORT")) {
                // The header announces 5000 bytes but only 100 are written, so the body ends
                // early.
                ex.sendResponseHeaders(200, 5000);
                ex.getResponseBody().write(new byte[100]);
            } else {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        http.start();
        try {
            for (String name : new String[]{"2024_0301_100000_001F.MP4", "2024_0301_100000_SHORT.MP4"}) {
                FileInfo file = new FileInfo();
                file.setName(name);
                file.setUrl("http://" + Util.getDeciceIP() + ":" + http.getAddress().getPort() + "/CARDV/MOVIE/" + name);
                TestObserver<Integer> download = ReplayService.downloadMediaFile(file).test();
                download.awaitTerminalEvent(10, TimeUnit.SECONDS);
                download.assertError(IOException.class);
                // Neither failure may report 100, and no partial movie file may be left behind.
                download.assertNever(100);
                assertFalse(new File(Util.local_movie_path, name).exists());
            }
        } finally {
            http.stop(0);
        }
    }
}
