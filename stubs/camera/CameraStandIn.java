/*
 * Stand-in for the Wi-Fi dash camera that the app remote-controls. It answers the app's HTTP
 * commands (/?custom=1&cmd=N[&par=..][&str=..], XML replies as in shared/PROJECT.md "Camera
 * protocol") from its own state and the files of a folder (MOVIE, PHOTO, RO), serves those files
 * under /CARDV/.. with Range support and thumbnails (?custom=1&cmd=4001), and pushes events on TCP
 * port 3333. Plain JDK only.
 *
 * Run: java stubs/camera/CameraStandIn.java <address> <folder>, then type event numbers.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraStandIn {
    private static final String[] DIRS = {"MOVIE", "PHOTO", "RO"};
    /** 3031 menu: Cmd, Name, then the option Ids by Index. 2002's options are also 3030's list. */
    private static final String[][] MENU = {
            {"1002", "Photo Size", "12M", "8M", "5M", "3M"},
            {"2002", "Resolution", "1080P", "720P", "WVGA", "VGA"},
            {"2003", "Loop Recording", "OFF", "1MIN", "3MIN", "5MIN"},
            {"2004", "WDR", "OFF", "ON"},
            {"2007", "Record Audio", "OFF", "ON"},
            {"2008", "Date Stamp", "OFF", "ON"},
            {"2011", "G-Sensor", "OFF", "LOW", "MEDIUM", "HIGH"},
            {"8005", "Parking G-Sensor", "OFF", "LOW", "MEDIUM", "HIGH"},
    };
    /** Settings that 3014 reports (with 2016) and that their own command sets from par. */
    private static final List<String> STATUS_KEYS = Arrays.asList(
            "1002", "2002", "2003", "2004", "2006", "2007", "2008", "2011", "2012", "3007", "3009", "8005");
    private static final List<String> PAR_SETTERS = Arrays.asList("2015", "3001", "3028");
    private static final String NAME_PATTERN = "\\d{4}_\\d{4}_\\d{6}_\\d{3}.*";
    private static final int ERROR = -256;
    private static final long CARD_BYTES = 32L << 30;

    private final String address;
    private final File folder;
    private final Map<String, String> settings = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final List<Socket> eventClients = new ArrayList<>();
    private boolean recording;
    private long recordStart;
    private byte[] videoThumb;
    private HttpServer http;
    private ServerSocket events;
    private ExecutorService executor;

    public CameraStandIn(String address, File folder) {
        this.address = address;
        this.folder = folder;
        resetSettings();
    }

    private void resetSettings() {
        String[] defaults = {"1002", "0", "2002", "0", "2003", "2", "2004", "1", "2006", "0", "2007", "1",
                "2008", "1", "2011", "2", "2012", "1", "3007", "0", "3009", "0", "8005", "0",
                "2015", "1", "3001", "1", "3028", "0", "8008", "en_US", "3003", "VT_DASHCAM", "3004", "12345678"};
        settings.clear();
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        settings.put("3005", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        settings.put("3006", new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    public void start() throws IOException {
        for (String dir : DIRS) {
            new File(folder, dir).mkdirs();
        }
        if (countFiles() == 0) {
            makeSampleFolder();
        }
        videoThumb = jpeg(160, 90, new Color(40, 40, 40), new Color(90, 90, 90));
        InetAddress bindTo = InetAddress.getByName(address);
        events = new ServerSocket();
        events.setReuseAddress(true);
        events.bind(new InetSocketAddress(bindTo, 3333));
        executor = Executors.newCachedThreadPool();
        executor.execute(() -> {
            while (!events.isClosed()) {
                try {
                    Socket client = events.accept();
                    synchronized (eventClients) {
                        eventClients.add(client);
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        http = HttpServer.create(new InetSocketAddress(bindTo, 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (events != null) {
                events.close();
            }
            synchronized (eventClients) {
                for (Socket s : eventClients) {
                    s.close();
                }
                eventClients.clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Sends a reply whose Status is the event number to every connected event client. */
    public void pushEvent(int status) {
        byte[] data = reply("3020", status, "").getBytes(StandardCharsets.UTF_8);
        synchronized (eventClients) {
            for (Socket s : new ArrayList<>(eventClients)) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    eventClients.remove(s);
                }
            }
        }
    }

    public synchronized String setting(int cmd) {
        return settings.get(String.valueOf(cmd));
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized boolean recording() {
        return recording;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (path.startsWith("/CARDV/")) {
                serveFile(ex, path, q.get("cmd"));
            } else if (path.equals("/") && q.get("cmd") != null) {
                send(ex, 200, "text/xml", command(q.get("cmd"), q.get("par"), q.get("str")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path, String cmd) throws IOException {
        File f = fileAt(path);
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean photo = f.getName().toUpperCase().endsWith(".JPG");
        if ("4001".equals(cmd)) {
            synchronized (this) {
                commands.add("4001&str=" + path);
            }
            send(ex, 200, "image/jpeg", photo ? Files.readAllBytes(f.toPath()) : videoThumb);
            return;
        }
        long len = f.length();
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        long from = partial ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
        if (partial && from >= len) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", photo ? "image/jpeg" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, len - from == 0 ? -1 : len - from);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(from);
            in.transferTo(out);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "/CARDV/<MOVIE|PHOTO|RO>/<name>" to an existing file of the folder, else null. */
    private File fileAt(String path) {
        String[] p = path.split("/");
        if (p.length != 4 || !p[0].isEmpty() || !p[1].equals("CARDV") || !Arrays.asList(DIRS).contains(p[2])
                || p[3].startsWith(".")) {
            return null;
        }
        File f = new File(new File(folder, p[2]), p[3]);
        return f.isFile() ? f : null;
    }

    private synchronized String command(String cmd, String par, String str) {
        commands.add(cmd + (par != null ? "&par=" + par : "") + (str != null ? "&str=" + str : ""));
        StringBuilder extra = new StringBuilder();
        int status = 0;
        switch (cmd) {
            case "3016": // heartbeat
            case "3018": // reconnect Wi-Fi
            case "3021": // save all settings
                break;
            case "2001":
                if (par == null) {
                    status = ERROR;
                } else if (!recording && par.equals("1")) {
                    recording = true;
                    recordStart = System.currentTimeMillis();
                } else if (par.equals("0")) {
                    recording = false;
                }
                break;
            case "2016":
                tag(extra, "Value", recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0);
                break;
            case "2017":
                newPhoto();
                break;
            case "1001":
                File photo = newPhoto();
                extra.append("<File>\n");
                tag(extra, "NAME", photo.getName());
                tag(extra, "FPATH", "A:\\CARDV\\PHOTO\\" + photo.getName());
                extra.append("</File>\n");
                tag(extra, "FREEPICNUM", freeBytes() / 300000);
                break;
            case "3014":
                StringBuilder all = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
                for (String key : STATUS_KEYS) {
                    tag(all, "Cmd", key);
                    tag(all, "Status", settings.get(key));
                }
                tag(all, "Cmd", "2016");
                tag(all, "Status", recording ? 1 : 0);
                return all.append("</Function>\n").toString();
            case "3015":
                return fileList();
            case "3030":
                for (int i = 2; i < MENU[1].length; i++) {
                    extra.append("<Item>\n");
                    tag(extra, "Name", MENU[1][i]);
                    tag(extra, "Index", i - 2);
                    extra.append("</Item>\n");
                }
                break;
            case "3031":
                return menu();
            case "3004":
                if (str == null || str.length() < 8 || str.length() > 20) {
                    status = -1;
                } else {
                    settings.put(cmd, str);
                }
                break;
            case "3005": // date
            case "3006": // time
            case "8008": // language: str, or par when no str
                if (str == null && par == null) {
                    status = ERROR;
                } else {
                    settings.put(cmd, str != null ? str : par);
                }
                break;
            case "3010": // format
                for (String dir : DIRS) {
                    File[] files = new File(folder, dir).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        f.delete();
                    }
                }
                break;
            case "3011": // reset
                resetSettings();
                break;
            case "3012":
                tag(extra, "String", "DASHCAM-STANDIN-1.0");
                break;
            case "3019": // battery level, 5 = full
                tag(extra, "Value", 5);
                break;
            case "3024": // card inserted
                // The card is always reported as inserted, whatever the folder holds, and 3019
                // above always reports a full battery, while a camera reports its actual card and
                // battery state.
                tag(extra, "Value", 1);
                break;
            case "2009": // seconds of video that fit, at about 1 MB/s
                tag(extra, "Value", freeBytes() / 1000000);
                break;
            case "1003": // photos that fit, at about 300 kB each
                tag(extra, "Value", freeBytes() / 300000);
                break;
            case "3017":
                tag(extra, "Value", freeBytes());
                break;
            case "3029":
                tag(extra, "SSID", settings.get("3003"));
                tag(extra, "PASSPHRASE", settings.get("3004"));
                break;
            case "2019":
                // No RTSP server is started here, so this live-view link points at nothing, unlike
                // a camera, which streams at the link it reports.
                tag(extra, "MovieLiveViewLink", "rtsp://" + address + "/xxx.mov");
                tag(extra, "PhotoLiveViewLink", "rtsp://" + address + "/xxx.mov");
                break;
            case "4003":
                File f = str == null ? null : fileAt(str.replace("A:", "").replace('\\', '/'));
                if (f == null || f.getParentFile().getName().equals("RO") || !f.delete()) {
                    status = -1;
                }
                break;
            default:
                if ((STATUS_KEYS.contains(cmd) || PAR_SETTERS.contains(cmd)) && par != null && par.matches("\\d+")) {
                    settings.put(cmd, par);
                    if (cmd.equals("3028")) {
                        tag(extra, "String", par);
                    }
                } else {
                    status = ERROR;
                }
        }
        return reply(cmd, status, extra.toString());
    }

    private static String reply(String cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static void tag(StringBuilder sb, String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (String dir : DIRS) {
            File[] files = new File(folder, dir).listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File f : files) {
                String n = f.getName();
                String time = n.matches(NAME_PATTERN)
                        ? n.substring(0, 4) + "/" + n.substring(5, 7) + "/" + n.substring(7, 9) + " "
                        + n.substring(10, 12) + ":" + n.substring(12, 14) + ":" + n.substring(14, 16)
                        : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
                sb.append("<ALLFile>\n<File>\n");
                tag(sb, "NAME", n);
                tag(sb, "FPATH", "A:\\CARDV\\" + dir + "\\" + n);
                tag(sb, "SIZE", f.length());
                tag(sb, "TIME", time);
                sb.append("</File>\n</ALLFile>\n");
            }
        }
        return sb.append("</LIST>\n").toString();
    }

    /** One Cmd and one Name per Item and none outside them: NvtSDK.qryMenuItemList pairs them by position. */
    private static String menu() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (String[] item : MENU) {
            sb.append("<Item>\n");
            tag(sb, "Cmd", item[0]);
            tag(sb, "Name", item[1]);
            sb.append("<MenuList>\n");
            for (int i = 2; i < item.length; i++) {
                sb.append("<Option>\n");
                tag(sb, "Index", i - 2);
                tag(sb, "Id", item[i]);
                sb.append("</Option>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    private long usedBytes() {
        long used = 0;
        for (String dir : DIRS) {
            File[] files = new File(folder, dir).listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                used += f.length();
            }
        }
        return used;
    }

    private long freeBytes() {
        return CARD_BYTES - usedBytes();
    }

    private int countFiles() {
        int n = 0;
        for (String dir : DIRS) {
            File[] files = new File(folder, dir).listFiles(File::isFile);
            n += files == null ? 0 : files.length;
        }
        return n;
    }

    /** Adds YYYY_MMDD_HHMMSS_NNN.JPG, NNN one above the highest number on the card. */
    private File newPhoto() {
        int next = 1;
        for (String dir : DIRS) {
            String[] names = new File(folder, dir).list();
            for (String n : names == null ? new String[0] : names) {
                if (n.matches(NAME_PATTERN)) {
                    next = Math.max(next, Integer.parseInt(n.substring(17, 20)) + 1);
                }
            }
        }
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + String.format("_%03d.JPG", next % 1000);
        File f = new File(new File(folder, "PHOTO"), name);
        write(f, jpeg(320, 180, Color.getHSBColor(next * 0.13f, 0.5f, 0.9f), new Color(30, 60, 90)));
        return f;
    }

    /** Two days of front and rear videos, one locked, two photos and a .TS with GPS. */
    private void makeSampleFolder() {
        String[][] videos = {
                {"MOVIE", "2024_0115_103045_001F.MP4"}, {"MOVIE", "2024_0115_103045_002R.MP4"},
                {"RO", "2024_0115_104045_003F.MP4"},
                {"MOVIE", "2024_0116_091500_005F.MP4"}, {"MOVIE", "2024_0116_091500_006R.MP4"}};
        for (int i = 0; i < videos.length; i++) {
            byte[] data = new byte[40 * 1024 + i * 3001];
            new Random(i).nextBytes(data);
            write(new File(new File(folder, videos[i][0]), videos[i][1]), data);
        }
        write(new File(new File(folder, "PHOTO"), "2024_0115_103200_004.JPG"),
                jpeg(320, 180, new Color(70, 130, 180), new Color(240, 220, 150)));
        write(new File(new File(folder, "PHOTO"), "2024_0116_091700_007.JPG"),
                jpeg(320, 180, new Color(60, 150, 70), new Color(200, 200, 230)));
        write(new File(new File(folder, "MOVIE"), "2024_0116_091800_008F.TS"), transportStream());
    }

    /** 188-byte TS packets; every fifth carries one $GPRMC sentence, one a second along a road. */
    private static byte[] transportStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Random random = new Random(8);
        for (int i = 0; i < 100; i++) {
            byte[] packet = new byte[188];
            random.nextBytes(packet);
            packet[0] = 0x47;
            packet[1] = 0x01;
            packet[2] = 0x00;
            packet[3] = 0x10;
            if (i % 5 == 0) {
                int s = i / 5;
                String body = String.format(Locale.ROOT, "GPRMC,0918%02d.000,A,3723.%04d,N,12158.%04d,W,%.1f,45.0,160124,,,A",
                        s, 2475 + s * 12, 3416 + s * 15, 30.0 + s);
                int sum = 0;
                for (char c : body.toCharArray()) {
                    sum ^= c;
                }
                byte[] nmea = String.format("$%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII);
                Arrays.fill(packet, 4, 188, (byte) 0xFF);
                System.arraycopy(nmea, 0, packet, 4, nmea.length);
            }
            out.write(packet, 0, packet.length);
        }
        return out.toByteArray();
    }

    private static byte[] jpeg(int w, int h, Color top, Color bottom) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[]{w * 2 / 5, w * 2 / 5, w * 3 / 5}, new int[]{h / 3, h * 2 / 3, h / 2}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void write(File f, byte[] data) {
        try {
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/camera/CameraStandIn.java <address> <folder>");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(args[0], new File(args[1]));
        camera.start();
        System.out.println("Camera stand-in on http://" + args[0] + "/ and events on " + args[0]
                + ":3333, files in " + args[1] + "; type an event number to push it");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().matches("-?\\d+")) {
                camera.pushEvent(Integer.parseInt(line.trim()));
            }
        }
    }
}
