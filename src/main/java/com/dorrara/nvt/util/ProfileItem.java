/*
 * Fetches the camera's menu through NvtSDK and spreads it into static lists that any screen can
 * read, so all ProfileItem objects share the same data and the latest get_pofile call wins. Each
 * menu key is split into its command digits and its name, and the command then decides which
 * static lists receive the option Ids and the option indexes. Creating a ProfileItem fetches at
 * once, and calling get_pofile again fetches anew.
 */
package com.dorrara.nvt.util;

import com.dorrara.nvt.NvtSDK;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera's settings menu (cmd 3031). menuList maps each menu's Cmd to its Name. For each
 * command with choices, the plain list holds the option Ids to show and the _index list the
 * zero-padded option indexes ("00", "01", ... "10") that are sent back, both in index order, so
 * a position in one matches the same position in the other.
 */
public class ProfileItem {

    /**
     * A TreeMap, so menus are iterated in ascending order of the Cmd text, e.g. "1002" before
     * "2002".
     */
    public static Map<String, String> menuList = new TreeMap<>();
    public static ArrayList<String> list_capturesize = new ArrayList<>();               // 1002
    public static ArrayList<String> list_capturesize_index = new ArrayList<>();
    /**
     * Filled with Ids only; there is no index list for 2002.
     */
    public static ArrayList<String> list_movie_rec_size = new ArrayList<>();            // 2002
    public static ArrayList<String> list_cyclic_rec = new ArrayList<>();                // 2003
    public static ArrayList<String> list_cyclic_rec_index = new ArrayList<>();
    public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<>();        // 2011
    public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<>();
    public static ArrayList<String> list_parkgsensor = new ArrayList<>();               // 8005
    public static ArrayList<String> list_parkgsensor_index = new ArrayList<>();
    /**
     * For 8010, 3101, 9967 and 9968 only the indexes are kept, not the Ids.
     */
    public static ArrayList<String> list_shiqu_index = new ArrayList<>();               // 8010
    public static ArrayList<String> list_movie_parking_grard_index = new ArrayList<>(); // 3101
    public static ArrayList<String> list_movie_timelapse_frame_index = new ArrayList<>(); // 9967
    public static ArrayList<String> list_movie_timelapse_time_index = new ArrayList<>();  // 9968

    // a menu key is the Cmd digits followed by the Name
    private static final Pattern KEY = Pattern.compile("^(\\d+)(.*)$", Pattern.DOTALL);

    /**
     * Fetches immediately, so creating one has the same cost and effect as calling get_pofile.
     */
    public ProfileItem() {
        get_pofile();
    }

    /**
     * Reloads the menu from the camera. Without a reply the lists keep what they held.
     */
    public void get_pofile() {
        Map<String, Map<String, String>> menu = NvtSDK.Instance().qryMenuItemList();
        if (menu == null) return;

        // Everything is cleared before the loop, so a menu that the camera no longer reports does
        // not linger from an earlier fetch and addAll below never appends onto old options.
        menuList.clear();
        list_capturesize.clear();
        list_capturesize_index.clear();
        list_movie_rec_size.clear();
        list_cyclic_rec.clear();
        list_cyclic_rec_index.clear();
        list_movie_gsensor_sens.clear();
        list_movie_gsensor_sens_index.clear();
        list_parkgsensor.clear();
        list_parkgsensor_index.clear();
        list_shiqu_index.clear();
        list_movie_parking_grard_index.clear();
        list_movie_timelapse_frame_index.clear();
        list_movie_timelapse_time_index.clear();

        for (Map.Entry<String, Map<String, String>> entry : menu.entrySet()) {
            Matcher m = KEY.matcher(entry.getKey());
            // A key that does not begin with digits gives no Cmd and is skipped, so it is not
            // added to menuList either.
            if (!m.matches()) continue;
            // The digits are matched greedily: "2003Loop" gives cmd "2003" and name "Loop", while
            // "20024K" gives cmd "20024" and name "K".
            String cmd = m.group(1);
            // Two keys with the same leading digits share one entry here: the later name replaces
            // the earlier one, and both sets of options are appended to the same lists.
            menuList.put(cmd, m.group(2));
            // index -> Id, sorted by the padded index
            Map<String, String> options = entry.getValue();
            // Commands not listed fall to default: they appear in menuList but fill no option
            // list.
            switch (cmd) {
                case "1002":
                    // values() and keySet() of the same unmodified map iterate in the same order,
                    // which keeps each plain list aligned with its _index list.
                    list_capturesize.addAll(options.values());
                    list_capturesize_index.addAll(options.keySet());
                    break;
                case "2002":
                    list_movie_rec_size.addAll(options.values());
                    break;
                case "2003":
                    list_cyclic_rec.addAll(options.values());
                    list_cyclic_rec_index.addAll(options.keySet());
                    break;
                case "2011":
                    list_movie_gsensor_sens.addAll(options.values());
                    list_movie_gsensor_sens_index.addAll(options.keySet());
                    break;
                case "8005":
                    list_parkgsensor.addAll(options.values());
                    list_parkgsensor_index.addAll(options.keySet());
                    break;
                case "8010":
                    list_shiqu_index.addAll(options.keySet());
                    break;
                case "3101":
                    list_movie_parking_grard_index.addAll(options.keySet());
                    break;
                case "9967":
                    list_movie_timelapse_frame_index.addAll(options.keySet());
                    break;
                case "9968":
                    list_movie_timelapse_time_index.addAll(options.keySet());
                    break;
                default:
                    break;
            }
        }
    }
}
