/*
 * Robolectric tests of NvtSDK against local servers at Util.getDeciceIP(): its main entry point on
 * port 3333, the event listener fed by a CameraStandIn, and commands answered by an HttpServer
 * with bad replies. The tests share the NvtSDK.Instance() object and the static isRecAble. They
 * find listener threads by diffing stack snapshots taken before and after the listener is set.
 */
package com.dorrara.nvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dorrara.nvt.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class NvtSDKTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final NvtSDK sdk = NvtSDK.Instance();

    // NvtSDK.main prints ===true and writes a line to a client of port 3333.
    @Test
    public void mainWritesLineToClient() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Thread server = null;
        Socket client = null;
        try {
            // Retries the connect every 50 ms and gives up after about 300 failures, roughly 15 s,
            // starting main again whenever its thread has ended.
            for (int i = 0; client == null; i++) {
                if (server == null || !server.isAlive()) {
                    server = new Thread(() -> NvtSDK.main(new String[0]));
                    server.start();
                }
                try {
                    client = new Socket(Util.getDeciceIP(), 3333);
                } catch (ConnectException e) {
                    if (i > 300) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            assertNotNull(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
        } finally {
            if (client != null) {
                client.close();
            }
            // main must end on interrupt within the 5 s join, or the final assertFalse fails.
            server.interrupt();
            server.join(5000);
            // Restored before the checks so failure output prints normally; the capture also held
            // what the server thread printed, as System.out is process-wide.
            System.setOut(out);
            // Waits up to 5 s (50 × 100 ms) for port 3333 to be bindable again, with gc nudging
            // unreachable sockets to close, so later runs of main can bind it.
            for (int i = 0; i < 50 && !portFree(); i++) {
                System.gc();
                Thread.sleep(100);
            }
        }
        assertTrue(printed.toString().contains("===true"));
        assertFalse(server.isAlive());
    }

    // Events reach the handler (10 and 9 turn isRecAble off and on); a stopped camera gives null and ends the listener.
    @Test
    public void eventsThenStoppedCamera() throws Exception {
        CameraStandIn camera = new CameraStandIn(Util.getDeciceIP(), tmp.newFolder());
        camera.start();
        List<Object> events = new ArrayList<>();
        // Threads already running before the listener is set; removing them from a later snapshot
        // leaves the ones this test started.
        Set<Thread> before = listeners();
        Set<Thread> mine;
        // Messages queue on the main looper and reach the callback only when the loops below idle
        // it; m.obj is compared with strings such as "10".
        sdk.setWifiEventListener(new Handler(Looper.getMainLooper(), m -> events.add(m.obj)));
        try {
            // Event 10 is pushed again every 50 ms, up to 100 times, since the listener may
            // connect after the first push.
            for (int i = 0; i < 100 && !events.contains("10"); i++) {
                camera.pushEvent(10);
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(NvtSDK.isRecAble);
            camera.pushEvent(9);
            for (int i = 0; i < 100 && !events.contains("9"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(NvtSDK.isRecAble);
            mine = listeners();
            mine.removeAll(before);
            assertFalse(mine.isEmpty());
        } finally {
            // Stopped before the checks below, which expect every call to give null and the
            // listener threads to end.
            camera.stop();
        }
        for (Callable<Object> call : jobCalls()) {
            assertNull(call.call());
        }
        assertNull(sdk.devHeartBeat());
        assertNull(sdk.get_liveView_FMT());
        assertNull(sdk.qryDeviceStatus());
        // Gives the listener threads up to 3 s (60 × 50 ms) to notice the stopped camera.
        for (int i = 0; i < 60 && mine.stream().anyMatch(Thread::isAlive); i++) {
            Thread.sleep(50);
        }
        assertFalse(mine.stream().anyMatch(Thread::isAlive));
    }

    // A camera answering a non-zero status or a reply that does not parse: the screens' commands and the setters wrapped
    // in 2015 give null, the heartbeat gives the status; a setting left without a reply still ends with 2015 par 1.
    @Test
    public void nonZeroStatusOrUnparsedReplyGivesNull() throws Exception {
        // A one-element array so the handler lambda reads the current reply after it is
        // reassigned; Status -256 is non-zero.
        String[] reply = {"<Function><Cmd>1</Cmd><Status>-256</Status><Value>1</Value><String>1</String></Function>"};
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer http = HttpServer.create(new InetSocketAddress(Util.getDeciceIP(), 80), 0);
        http.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            // Throwing makes the server drop the exchange unanswered, so every 2004 request gets
            // no reply.
            if (ex.getRequestURI().getQuery().contains("cmd=2004")) {
                throw new IOException("no reply");
            }
            byte[] body = reply[0].getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            for (Callable<Object> call : jobCalls()) {
                assertNull(call.call());
            }
            assertEquals("-256", sdk.devHeartBeat());
            // Not XML, so the same calls now fail at parsing instead of at the status check.
            reply[0] = "busy";
            for (Callable<Object> call : jobCalls()) {
                assertNull(call.call());
            }
            assertNull(sdk.setMovieAudio(true));
            assertNull(sdk.setMovieWDR(true));
            // asked keeps request order, so its last entry shows that setMovieWDR ended with the
            // 2015 request.
            assertEquals("custom=1&cmd=2015&par=1", asked.get(asked.size() - 1));
        } finally {
            http.stop(0);
        }
    }

    // Removing the listener ends it while the camera stays connected.
    @Test
    public void removedListenerEnds() throws Exception {
        CameraStandIn camera = new CameraStandIn(Util.getDeciceIP(), tmp.newFolder());
        camera.start();
        List<Object> events = new ArrayList<>();
        Set<Thread> before = listeners();
        sdk.setWifiEventListener(new Handler(Looper.getMainLooper(), m -> events.add(m.obj)));
        try {
            for (int i = 0; i < 100 && events.isEmpty(); i++) {
                camera.pushEvent(1);
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Set<Thread> mine = listeners();
            mine.removeAll(before);
            // The camera keeps running here, so only the removal can end the threads in mine.
            sdk.removeWifiEventListener();
            for (int i = 0; i < 60 && mine.stream().anyMatch(Thread::isAlive); i++) {
                Thread.sleep(50);
            }
            assertFalse(events.isEmpty());
            assertFalse(mine.stream().anyMatch(Thread::isAlive));
        } finally {
            camera.stop();
        }
    }

    private List<Callable<Object>> jobCalls() {
        return Arrays.asList(() -> sdk.changeMode(1), sdk::recordStart, sdk::recordStop, sdk::movie_rec_trigger_rawenc,
                () -> sdk.setMoviePipStyle(1), sdk::qryCardStatus, sdk::qryBatteryStatus, sdk::qryMaxRecSec,
                sdk::qryMaxPhotoNum, sdk::qryRecTime, () -> sdk.setMovieDate("2024", "1", "15"),
                () -> sdk.setDeviceTime("9", "5", "0"));
    }

    private static Set<Thread> listeners() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) {
                // Matches nested and anonymous classes of NvtSDK by the "$" in their names; a
                // thread counts once even with several such frames.
                if (e.getClassName().startsWith(NvtSDK.class.getName() + "$")) {
                    found.add(t);
                }
            }
        });
        return found;
    }

    private static boolean portFree() {
        // try-with-resources closes the probe at once, so the check does not itself hold the port.
        try (ServerSocket s = new ServerSocket(3333)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
