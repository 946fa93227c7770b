package com.tortetec.dorrara.wificam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrara.nvt.util.Util;
import com.tortetec.dorrara.wificam.activity.WifiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;

/**
 * The start: Robolectric is the phone. Starts the camera stand-in on {@code device.ip}, puts the
 * phone on a camera's Wi-Fi, opens WifiMainActivity and performs the taps given in {@code taps}
 * (view id names or visible texts, also in dialogs; "back" presses back). After each step it
 * prints the visible texts and, with NATIVE graphics, saves target/screens/step-N.png.
 * Run it with ./start.sh [tap ...].
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        File card = new File(System.getProperty("card", "target/card"));
        card.mkdirs();
        CameraStandIn camera = new CameraStandIn(Util.getDeciceIP(), card);
        camera.start();
        try {
            Host.phone("\"" + System.getProperty("ssid", "M3000_CAM") + "\"");
            Host host = new Host();
            host.start(WifiMainActivity.class, null);
            String taps = System.getProperty("taps", "").trim();
            String[] steps = taps.isEmpty() ? new String[0] : taps.split("\\s+");
            show(host, 0, "start");
            for (int i = 0; i < steps.length; i++) {
                if (steps[i].equals("back")) {
                    host.back();
                } else {
                    View target = host.find(steps[i]);
                    if (target == null) {
                        System.out.println("!! nothing to tap for '" + steps[i] + "'");
                    } else {
                        target.performClick();
                        host.settle();
                    }
                }
                Host.mediaDurations(card);
                show(host, i + 1, steps[i]);
            }
        } finally {
            camera.stop();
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
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode")) && current != null) {
            View decor = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : host.roots()) {
                canvas.save();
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
