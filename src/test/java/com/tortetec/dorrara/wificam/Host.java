/*
 * Drives the app's activities under Robolectric as a phone would. phone() and mediaDurations() set
 * global shadow state, while each Host keeps its own stack of activity controllers with a parallel
 * stack of request codes. start() pushes a screen, and settle() repeatedly idles the main looper,
 * calls follow() to open started activities or close finished ones, and hosts TextureViews and
 * WebViews in the current windows. find(), tap() and roots() locate views in the current screen's
 * windows. Every Host registers in OPEN so closeAll() can end leftover screens, and upTo is static
 * so NavigateUpShadow can set it.
 */
package com.tortetec.dorrara.wificam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The phone's part of a run under Robolectric, shared by the launcher and the tests: a Wi-Fi
 * network with a camera-like name, granted permissions, media that reports a duration, surfaces
 * for TextureViews, finished page loads, and an activity stack that follows startActivity.
 */
public class Host {
    /**
     * Duration in milliseconds reported for every media source, by the MediaPlayer provider and by
     * retriever metadata alike.
     */
    public static final int MEDIA_DURATION_MS = 10000;
    /** The screen that navigateUpTo goes back to, while the ones above it close. */
    static String upTo;

    /**
     * Every Host created since the last closeAll, in creation order.
     */
    private static final List<Host> OPEN = new ArrayList<>();
    /**
     * The top of the deque is the shown screen. requestCodes is pushed and popped in step with it
     * and holds -1 for a screen not started for a result.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * Views already given a surface or a finished page load. Weak keys let views of destroyed
     * screens drop out.
     */
    private final Set<View> hosted = Collections.newSetFromMap(new WeakHashMap<>());

    /** Puts the phone on the Wi-Fi network {@code ssid}, grants every permission of the manifest and turns GPS on. */
    public static void phone(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // GET_PERMISSIONS fills requestedPermissions with the manifest's list, which is granted as
        // a whole.
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(pkg.requestedPermissions);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a phone's app starts in a new process: no FileProvider roots of an earlier run's folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // a phone's decoder reports a duration for whatever it is handed
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
    }

    /** Lets a retriever report a duration for every file below {@code dir}, as a phone's would. */
    public static void mediaDurations(File dir) {
        // A null dir, or one that cannot be listed, ends the walk quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                mediaDurations(f);
            } else {
                // Keyed by absolute path, so the app must hand the retriever that same path for
                // the duration to be found.
                ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MEDIA_DURATION_MS));
            }
        }
    }

    public Host() {
        OPEN.add(this);
    }

    /** Closes every screen still open, as a phone does when the app is closed (heartbeats stop). */
    public static void closeAll() {
        for (Host host : OPEN) {
            // screens of an earlier test's app went with it
            while (!host.stack.isEmpty() && host.stack.peek().get().getApplication() == RuntimeEnvironment.getApplication()) {
                // Each screen goes through pause, stop and destroy in that order, top first.
                host.stack.pop().pause().stop().destroy();
            }
        }
        // OPEN is emptied even where screens were left, so the hosts of earlier tests are not
        // visited again.
        OPEN.clear();
    }

    /**
     * Pauses and stops the current screen, fully sets up cls with intent, pushes it with request
     * code -1, and settles before returning the new activity. upTo is cleared first, so a pending
     * navigateUpTo cannot close the new screen.
     */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        upTo = null;
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
        requestCodes.push(-1);
        settle();
        return controller.get();
    }

    /** Turns the phone, as a configuration change, when the current screen asks for another orientation. */
    public void turn() {
        Activity top = current();
        int asked = top == null ? -1 : top.getRequestedOrientation();
        // Only an explicit landscape or portrait request changes anything. Any other requested
        // orientation maps to 0 and leaves the phone as it is.
        int wanted = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (wanted != 0 && wanted != top.getResources().getConfiguration().orientation) {
            // The qualifiers change first so that the configuration change delivers the new
            // orientation to the activity.
            RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            stack.peek().configurationChange();
            settle();
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void back() {
        // Needs an open screen.
        current().onBackPressed();
        settle();
    }

    /**
     * Runs the main looper and lets background work land, then does what a phone does by itself:
     * opens the app's activities that were started, closes finished ones (handing back results),
     * gives TextureViews their surface and finishes WebView page loads.
     */
    public void settle() {
        // Each round gives 50 ms of looper time plus 25 ms of real sleep for background threads. A
        // round that changes the stack restarts the count, so settle ends only after a run of
        // quiet rounds and takes at least 1 s of real time (40 × 25 ms).
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (follow()) {
                // round becomes 0 and the loop's round++ makes it 1, so after a change the
                // following quiet run is 39 rounds, not 40.
                round = 0;
            }
            // Hosting runs every round, so views the app adds later still get their surface or
            // page load.
            for (View root : roots()) {
                host(root);
            }
        }
    }

    /**
     * Does one step of what the phone would do and reports whether anything changed: it first
     * closes a finishing top screen, and otherwise opens the next activity the app started. It
     * returns false only when neither happened, which is what lets settle's count run out.
     */
    private boolean follow() {
        Application app = RuntimeEnvironment.getApplication();
        if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            // Popped together with the controller to keep the two stacks aligned.
            int requestCode = requestCodes.pop();
            Activity child = done.get();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                // Only screens started for a result, with a code of 0 or more, hand back their
                // result code and intent.
                if (requestCode >= 0) {
                    Intent data = shadowOf(child).getResultIntent();
                    shadowOf(stack.peek().get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
                }
                Activity top = stack.peek().get();
                // During navigateUpTo each screen that is not the target is finished, one per
                // call, and returning true makes settle call again. E.g. with stack A, B, C and C
                // navigating up to A: C is popped and B finished, then the next call pops B and
                // finds A, which is restarted and resumed.
                if (upTo != null && !top.getClass().getName().equals(upTo)) {
                    top.finish();
                    return true;
                }
                upTo = null;
                stack.peek().restart().resume();
            }
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        ComponentName component = next.getComponent();
        // Intents with no component, or for another package, are consumed and only logged, and no
        // screen opens.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(started outside the app: " + next + ")");
            return true;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            int requestCode = -1;
            if (!stack.isEmpty()) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(stack.peek().get()).peekNextStartedActivityForResult();
                // The identity comparison ties the for-result record to this very intent. A plain
                // start keeps -1 and leaves the record in place.
                if (forResult != null && forResult.intent == next) {
                    requestCode = shadowOf(stack.peek().get()).getNextStartedActivityForResult().requestCode;
                }
                stack.peek().pause().stop();
            }
            // setup takes the new activity from create through resume before it becomes the top of
            // the stack.
            stack.push(Robolectric.buildActivity(cls, next).setup());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void host(View view) {
        // hosted.add is tested last, so a view is recorded only once it is attached. A TextureView
        // without a listener is removed again so a later round can retry once a listener is set.
        if (view instanceof TextureView && view.isAttachedToWindow() && hosted.add(view)) {
            TextureView texture = (TextureView) view;
            if (texture.getSurfaceTextureListener() != null) {
                // The listener is told a 1280×720 surface is available, as if the window had
                // created it.
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
            } else {
                hosted.remove(view);
            }
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null && hosted.add(view)) {
            // the page loads once more, this time finishing; later script loads finish nothing
            shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
            ((WebView) view).loadUrl(((WebView) view).getUrl());
            shadowOf((WebView) view).performNoPageLoadClientCallbacks();
        }
        // Children are visited even when the parent itself was hosted, so nested views are found.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                host(group.getChildAt(i));
            }
        }
    }

    /** The view shown with the id name or the text {@code what} (its clickable holder), dialogs first; null if none. */
    public View find(String what) {
        List<View> roots = roots();
        // Windows are walked from last to first, so a dialog added after the activity's window
        // wins over the screen below it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // getIdentifier returns 0 for an unknown name, which sends the search on to visible
            // text. A matching id whose view is hidden also falls through to the text search.
            int id = root.getResources().getIdentifier(what, "id", root.getContext().getPackageName());
            View byId = id == 0 ? null : root.findViewById(id);
            if (byId != null && byId.isShown()) {
                return byId;
            }
            View byText = findText(root, what);
            if (byText != null) {
                return byText;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Text matching ignores case and surrounding spaces. The first shown match in depth-first
        // order wins, and a hidden parent hides its whole subtree.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            View clickable = view;
            // Climbs to the nearest clickable ancestor, e.g. a row layout holding the label. With
            // none, the label itself is returned.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what {@link #find} finds and lets the app settle. */
    public void tap(String what) {
        View view = find(what);
        if (view == null) {
            throw new AssertionError("nothing to tap for " + what);
        }
        view.performClick();
        settle();
    }

    /** The windows of the current screen: the activity's first, then its dialogs. */
    public List<View> roots() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE));
        List<View> roots = new ArrayList<>();
        for (View root : wm.getViews()) {
            Context context = root.getContext();
            // Unwraps ContextWrapper layers, such as a themed dialog context, until the owning
            // Activity is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Keeps windows owned by the current activity plus its decor view, in the window
            // manager's order.
            if (context == current() || root == current().getWindow().getDecorView()) {
                roots.add(root);
            }
        }
        return roots;
    }
}
