/*
 * Checks Util's handling of the camera's XML replies. parseRes and parseResFile fill a
 * ParseResult, getPhotoMap and parseUrlMap give keyed values, and isContainExactWord matches whole
 * words. Each test feeds literal reply strings and asserts on the returned getters or map
 * contents. The tests share no state and can run in any order.
 */
package com.dorrara.nvt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** A plain reply gives its first Cmd, Status, Value, String, and 3029 its SSID and passphrase. */
    @Test
    public void plainReplies() {
        // The spaces around the String text must be trimmed, and the absent Value element must
        // read as null, as the asserts below require.
        ParseResult r = Util.parseRes("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3012</Cmd>\n"
                + "<Status>0</Status>\n<String> FW-1 </String>\n</Function>\n");
        assertEquals("3012", r.getCmd());
        assertEquals("0", r.getStatus());
        assertEquals("FW-1", r.getString());
        assertNull(r.getValue());
        // The same call covers a negative Status, which must come back as the text "-1" rather
        // than be rejected.
        r = Util.parseRes("<Function><Cmd>3029</Cmd><Status>-1</Status><Value>5</Value>"
                + "<SSID>CAM_1</SSID><PASSPHRASE>12345678</PASSPHRASE></Function>");
        assertEquals("-1", r.getStatus());
        assertEquals("5", r.getValue());
        assertEquals("CAM_1", r.getSSID());
        assertEquals("12345678", r.getPASSPHRASE());
    }

    /** 3014 pairs every Cmd with its Status; 3030 lists Index and Name of complete Items only. */
    @Test
    public void statusMapAndRecSizeList() {
        // Map.equals compares entries regardless of order, so this checks pairing rather than
        // order: each Cmd must map to the Status that follows it.
        ParseResult r = Util.parseRes("<Function><Cmd>2002</Cmd><Status>3</Status><Cmd>2007</Cmd><Status>0</Status>"
                + "<Cmd>2016</Cmd><Status>1</Status></Function>");
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("2002", "3");
        expected.put("2007", "0");
        expected.put("2016", "1");
        assertEquals(expected, r.getDeviceStatusMap());
        // The middle Item has a Name but no Index, so it must be dropped from both lists. That
        // keeps the two lists aligned: index 0 with 1080P and index 1 with 720P.
        r = Util.parseRes("<Function><Cmd>3030</Cmd><Status>0</Status><Item><Name>1080P</Name><Index>0</Index></Item>"
                + "<Item><Name>BAD</Name></Item><Item><Name>720P</Name><Index>1</Index></Item></Function>");
        assertEquals(Arrays.asList("0", "1"), r.getRecIndexList());
        assertEquals(Arrays.asList("1080P", "720P"), r.getRecInfoList());
    }

    /** 3015 gives one item per File with NAME, FPATH, SIZE and TIME; 1001 the NAME and FPATH of the photo. */
    @Test
    public void fileListAndPhoto() {
        // Two ALLFile groups of one File each must flatten into a single list of two items in
        // document order. Each doubled backslash in the Java literal is one backslash in the
        // reply.
        ParseResult r = Util.parseResFile("<LIST><ALLFile><File><NAME>2024_0115_103045_001F.MP4</NAME>"
                + "<FPATH>A:\\CARDV\\MOVIE\\2024_0115_103045_001F.MP4</FPATH><SIZE>40960</SIZE><TIME>2024/01/15 10:30:45</TIME>"
                + "</File></ALLFile><ALLFile><File><NAME>2024_0116_091700_007.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\2024_0116_091700_007.JPG</FPATH>"
                + "<SIZE>12</SIZE><TIME>2024/01/16 09:17:00</TIME></File></ALLFile></LIST>");
        assertEquals(2, r.getFileItemList().size());
        ParseResult.FileItem f = r.getFileItemList().get(0);
        assertEquals("2024_0115_103045_001F.MP4", f.NAME);
        assertEquals("A:\\CARDV\\MOVIE\\2024_0115_103045_001F.MP4", f.FPATH);
        assertEquals("40960", f.SIZE);
        assertEquals("2024/01/15 10:30:45", f.TIME);
        assertEquals("2024_0116_091700_007.JPG", r.getFileItemList().get(1).NAME);
        // getPhotoMap must take NAME and FPATH from inside File, while a sibling element such as
        // FREEPICNUM is not among the keys checked.
        Map<String, String> photo = Util.getPhotoMap("<Function><Cmd>1001</Cmd><Status>0</Status><File><NAME>a.JPG</NAME>"
                + "<FPATH>A:\\CARDV\\PHOTO\\a.JPG</FPATH></File><FREEPICNUM>9</FREEPICNUM></Function>");
        assertEquals("a.JPG", photo.get("NAME"));
        assertEquals("A:\\CARDV\\PHOTO\\a.JPG", photo.get("FPATH"));
    }

    /** 2019 gives each live link only when its flag says the reply has it. */
    @Test
    public void liveViewLinks() {
        String reply = "<Function><Cmd>2019</Cmd><Status>0</Status><MovieLiveViewLink>rtsp://cam/m.mov</MovieLiveViewLink>"
                + "<PhotoLiveViewLink>rtsp://cam/p.mov</PhotoLiveViewLink></Function>";
        // The two booleans choose which links are read. With the second one false, only the movie
        // link's key is present rather than a key with a null value, as the keySet equality shows.
        Map<String, String> both = Util.parseUrlMap(reply, true, true);
        assertEquals("rtsp://cam/m.mov", both.get("MovieLiveViewLink"));
        assertEquals("rtsp://cam/p.mov", both.get("PhotoLiveViewLink"));
        assertEquals(Collections.singleton("MovieLiveViewLink"), Util.parseUrlMap(reply, true, false).keySet());
    }

    /** A reply that is not XML gives null from the parsers and empty maps. */
    @Test
    public void notXml() {
        // Null, empty, blank, non-XML text and a truncated document all count as failure: the
        // parsers give null and the map helpers give an empty map, without throwing.
        for (String bad : new String[]{null, "", "  ", "404 Not Found", "<Function><Cmd>3016</Cmd>"}) {
            assertNull(Util.parseRes(bad));
            assertNull(Util.parseResFile(bad));
            assertTrue(Util.getPhotoMap(bad).isEmpty());
            assertTrue(Util.parseUrlMap(bad, true, true).isEmpty());
        }
    }

    /** Only a whole word matches, taken literally. */
    @Test
    public void exactWord() {
        // JPG after a dot at the end matches, while JPG inside _JPG1 and AutoTest inside AutoTests
        // do not. The dot in a.b is taken literally, so aXb fails.
        assertTrue(Util.isContainExactWord("2024_0116_091700_007.JPG", "JPG"));
        assertTrue(Util.isContainExactWord("<Cmd>AutoTest</Cmd>", "AutoTest"));
        assertFalse(Util.isContainExactWord("2024_0115_103045_001F.MP4", "JPG"));
        assertFalse(Util.isContainExactWord("2024_0115_103045_JPG1.MP4", "JPG"));
        assertFalse(Util.isContainExactWord("<AutoTests/>", "AutoTest"));
        assertFalse(Util.isContainExactWord("aXb", "a.b"));
        // A null text gives false rather than an exception.
        assertFalse(Util.isContainExactWord(null, "JPG"));
    }
}
