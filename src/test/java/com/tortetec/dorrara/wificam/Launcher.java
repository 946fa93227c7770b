/*
 * Runs the app against a CameraStandIn serving a card folder and replays steps read one per line
 * from the taps system property. Each step is handled by its prefix: back, type:, event: (a number
 * the camera pushes), open:, or otherwise a view found by Host.find, where switch: and long:
 * change what is clicked and how. After each step the phone may turn, local media copies are
 * registered for durations and demuxing, and show prints the screen, its texts and new toasts. The
 * camera is stopped in a finally block whatever the steps do.
 */
package com.tortetec.dorrara.wificam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.activity.WifiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import camera.CameraStandIn;

/**
 * The start: Robolectric is the phone. Starts the camera stand-in on {@code device.ip}, puts the
 * phone on a camera's Wi-Fi, opens WifiMainActivity and performs the taps given in {@code taps}
 * (view id names or visible texts, also in dialogs; "back" presses back; type:, switch:, long:,
 * event: and open: as the README tells), one a line. After each step it turns the phone if the
 * screen asks for it, prints the visible texts and the toasts shown, and, with NATIVE graphics,
 * saves target/screens/step-N.png.
 * Run it with ./start.sh [tap ...].
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Paths already given a track, so localMedia adds each video once even though it runs after
     * every step.
     */
    private static final Set<String> TRACKED = new HashSet<>();
    /**
     * Count of toasts already printed; show prints only those beyond it.
     */
    private static int shownToasts;

    @Test
    public void run() throws Exception {
        // The card system property picks the folder the camera serves, defaulting to target/card.
        File card = new File(System.getProperty("card", "target/card"));
        card.mkdirs();
        CameraStandIn camera = new CameraStandIn(Util.getDeciceIP(), card);
        camera.start();
        try {
            // native graphics look up java.nio's buffer classes once, at first use: here, on the main
            // thread, as an image loader's thread may be interrupted in the middle and abort the run
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            // The SSID is wrapped in double quotes, the form in which WifiInfo reports a UTF-8
            // name.
            Host.phone("\"" + System.getProperty("ssid", "M3000_CAM") + "\"");
            Host host = new Host();
            host.start(WifiMainActivity.class, null);
            String taps = System.getProperty("taps", "").trim();
            // An empty property gives zero steps rather than one empty step that would be looked
            // up as a tap.
            String[] steps = taps.isEmpty() ? new String[0] : taps.split("\n");
            // Registered after the start screen opens, from the card folders as they are at this
            // point.
            cameraDurations(card);
            show(host, 0, "start");
            for (int i = 0; i < steps.length; i++) {
                String step = steps[i];
                if (step.equals("back")) {
                    host.back();
                } else if (step.startsWith("type:")) {
                    type(host, step.substring("type:".length()));
                } else if (step.startsWith("event:")) {
                    // A non-numeric event number throws NumberFormatException and ends the run.
                    camera.pushEvent(Integer.parseInt(step.substring("event:".length())));
                    host.settle();
                } else if (step.startsWith("open:")) {
                    open(host, step.substring("open:".length()));
                } else {
                    // Strips one switch: or long: prefix so the rest is looked up like a plain
                    // tap.
                    String what = step.replaceFirst("^(switch|long):", "");
                    View target = host.find(what);
                    if (target != null && step.startsWith("switch:")) {
                        // switchIn searches the found view and then its ancestors, so a row's
                        // label leads to the switch in the same row.
                        target = switchIn(target);
                    }
                    if (target == null) {
                        System.out.println("!! nothing to tap for '" + step + "'");
                    } else {
                        if (step.startsWith("long:")) {
                            target.performLongClick();
                        } else {
                            target.performClick();
                        }
                        host.settle();
                    }
                }
                // Runs after every step, so an orientation a screen asks for is applied before its
                // texts are printed.
                host.turn();
                localMedia();
                show(host, i + 1, step);
            }
        } finally {
            camera.stop();
        }
    }

    /** The keyboard: puts {@code text} into the text field of the top window. */
    private static void type(Host host, String text) {
        List<View> roots = host.roots();
        // The last root is the top window, so a dialog's field wins over the screen below. Within
        // it, the first EditText in depth-first order is filled.
        EditText field = first(roots.get(roots.size() - 1), EditText.class);
        if (field == null) {
            System.out.println("!! no text field for '" + text + "'");
        } else {
            field.setText(text);
            host.settle();
        }
    }

    /** The switch in the row that holds {@code view}, or null. */
    private static View switchIn(View view) {
        View found = null;
        // Moves up one parent per pass until a CompoundButton is found or the parent is no longer
        // a View.
        for (View row = view; found == null && row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            found = first(row, CompoundButton.class);
        }
        return found;
    }

    /**
     * Depth-first, parent before children: returns view itself when it is of type, else the first
     * match among its children in order, or null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** As am start: opens the app's activity {@code Name} of "Name=url" with the extra url. */
    private static void open(Host host, String what) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = what.substring(0, what.indexOf('='));
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Matches on the end of the class name after a dot, so the first manifest activity
            // ending in .Name is started.
            if (info.name.endsWith("." + name)) {
                @SuppressWarnings("unchecked")
                Class<Activity> cls = (Class<Activity>) Class.forName(info.name);
                host.start(cls, new Intent(app, cls).putExtra("url", what.substring(name.length() + 1)));
                return;
            }
        }
        System.out.println("!! no activity " + name);
    }

    /** A phone's decoder tells the duration of every file on the camera's card, opened by its URL. */
    private static void cameraDurations(File card) {
        File[] dirs = card.listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            for (File f : dir.listFiles()) {
                ShadowMediaMetadataRetriever.addMetadata("http://" + Util.getDeciceIP() + "/CARDV/" + dir.getName() + "/" + f.getName(),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Host.MEDIA_DURATION_MS));
            }
        }
    }

    /** The local copies: their durations, and one track holding the bytes of each video for a demuxer. */
    private static void localMedia() throws Exception {
        // Runs after every step, as the local copies can appear at any step.
        File movies = new File(Util.local_movie_path);
        Host.mediaDurations(movies);
        File[] videos = movies.listFiles();
        for (File f : videos == null ? new File[0] : videos) {
            if (f.isFile() && TRACKED.add(f.getPath())) {
                // Each whole file becomes the sample data of a single 320×180 video/avc track.
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()),
                        MediaFormat.createVideoFormat("video/avc", 320, 180), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static void show(Host host, int step, String what) throws Exception {
        Activity current = host.current();
        System.out.println("== step " + step + " (" + what + "): " + (current == null ? "no screen" : current.getClass().getSimpleName()));
        List<String> texts = new ArrayList<>();
        for (View root : host.roots()) {
            collect(root, texts);
        }
        System.out.println("   " + String.join(" | ", texts));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Starts from shownToasts, so each toast is printed once across all steps. The text is
        // read from the shadow's text field by reflection.
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(shownToasts)), "text"));
        }
        // A picture is drawn only when robolectric.graphicsMode is NATIVE and a screen is open.
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode")) && current != null) {
            View decor = current.getWindow().getDecorView();
            // The bitmap is at least 1×1, since a decor not yet laid out has a width or height of
            // 0 and createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : host.roots()) {
                canvas.save();
                // Windows other than the decor are centred both ways; the decor is drawn at the
                // top. E.g. a 1080-wide decor and a 900-wide window give an x offset of 90.
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            File png = new File("target/screens/step-" + step + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }

    /**
     * Gathers the non-empty texts of shown views depth-first. Newlines become spaces so each text
     * stays on the printed line.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
