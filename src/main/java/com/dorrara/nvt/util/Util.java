/*
 * Gathers the camera client's shared helpers: the camera's address, parsers that turn its XML
 * replies into a ParseResult or a small map, and the local folders for downloads. Every parser
 * goes through parseXml first. That method returns null for blank or malformed text, and each
 * caller turns the null into its own empty result, either null or an empty map. The local path
 * fields stay null until checkLocalFolder has run with a Context, and the live-view URLs are built
 * from the address once, when the class loads.
 */
package com.dorrara.nvt.util;

import android.content.Context;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The camera's address, the parsers of its XML replies, and the local folders that downloads go
 * to.
 */
public class Util {

    // Set by checkLocalFolder: <app external files dir>/movie, /photo, /temp (partial downloads)
    // and /gps (the .txt GPS tracks of the videos).
    public static String local_movie_path;
    public static String local_photo_path;
    public static String local_temp_path;
    public static String gps_list_path;

    // Live-view links until DeviceSerivce.check_deviceStatus replaces them with the ones the
    // camera reports (cmd 2019).
    public static String movie_url = "rtsp://" + getDeciceIP() + "/live";
    public static String photo_url = "http://" + getDeciceIP() + "/live";

    /**
     * The camera's address: the system property "device.ip", else the camera's own default.
     */
    public static String getDeciceIP() {
        // The property is read on each call, so a change to device.ip shows up in the next call.
        return System.getProperty("device.ip", "192.168.1.254");
    }

    /**
     * Parses a reply. Returns null when the text is not XML.
     */
    public static ParseResult parseRes(String text) {
        Document document = parseXml(text);
        if (document == null) return null;
        ParseResult r = new ParseResult();
        // Each single field takes the first element with that tag anywhere under the root, not
        // only among its direct children.
        r.cmd = firstText(document.getDocumentElement(), "Cmd");
        r.status = firstText(document.getDocumentElement(), "Status");
        r.value = firstText(document.getDocumentElement(), "Value");
        r.string = firstText(document.getDocumentElement(), "String");
        r.ssid = firstText(document.getDocumentElement(), "SSID");
        r.passphrase = firstText(document.getDocumentElement(), "PASSPHRASE");

        NodeList cmds = document.getElementsByTagName("Cmd");
        NodeList statuses = document.getElementsByTagName("Status");
        // Cmd and Status are paired by position in document order, and extras in the longer list
        // are dropped; e.g. 3 Cmd and 2 Status give 2 entries.
        for (int i = 0; i < cmds.getLength() && i < statuses.getLength(); i++) {
            // A repeated Cmd keeps its first position in the map but takes the later Status,
            // because put replaces the value.
            r.deviceStatusMap.put(cmds.item(i).getTextContent().trim(), statuses.item(i).getTextContent().trim());
        }

        NodeList files = document.getElementsByTagName("File");
        for (int i = 0; i < files.getLength(); i++) {
            // The cast holds because getElementsByTagName returns only element nodes.
            Element file = (Element) files.item(i);
            ParseResult.FileItem item = new ParseResult.FileItem();
            // A missing child leaves its field null, and the search covers only the descendants of
            // this <File>.
            item.NAME = firstText(file, "NAME");
            item.FPATH = firstText(file, "FPATH");
            item.SIZE = firstText(file, "SIZE");
            item.TIME = firstText(file, "TIME");
            r.fileItemList.add(item);
        }

        NodeList items = document.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String index = firstText(item, "Index");
            String name = firstText(item, "Name");
            // An Item that lacks either child is skipped entirely, which keeps both lists the same
            // length.
            if (index != null && name != null) {
                r.recIndexList.add(index);
                r.recInfoList.add(name);
            }
        }
        return r;
    }

    /**
     * The 3015 file list; its files are in getFileItemList(). Null when the text is not XML.
     */
    public static ParseResult parseResFile(String text) {
        // parseRes already collects every <File>, so no separate handling is needed for the file
        // list.
        return parseRes(text);
    }

    /**
     * The photo just taken (cmd 1001): "NAME" and "FPATH" of its file. Empty when the text is not
     * XML.
     */
    public static Map<String, String> getPhotoMap(String text) {
        // A missing tag is stored as a null value, so containsKey is true even then.
        Map<String, String> map = new HashMap<>();
        Document document = parseXml(text);
        if (document == null) return map;
        map.put("NAME", firstText(document.getDocumentElement(), "NAME"));
        map.put("FPATH", firstText(document.getDocumentElement(), "FPATH"));
        return map;
    }

    /**
     * The live-view links (cmd 2019), under their tag names, each only when its flag says the
     * reply has it. Empty when the text is not XML.
     */
    public static Map<String, String> parseUrlMap(String text, boolean hasMovie, boolean hasPhoto) {
        Map<String, String> map = new HashMap<>();
        Document document = parseXml(text);
        if (document == null) return map;
        // A flag set for a tag that the reply lacks stores a null value under that key.
        if (hasMovie) map.put("MovieLiveViewLink", firstText(document.getDocumentElement(), "MovieLiveViewLink"));
        if (hasPhoto) map.put("PhotoLiveViewLink", firstText(document.getDocumentElement(), "PhotoLiveViewLink"));
        return map;
    }

    /**
     * True when word stands in text as a whole word, e.g. "JPG" in "2024_0115_103045_001F.JPG".
     */
    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word == null) return false;
        // Pattern.quote makes regex characters in word literal, and \b needs a non-word character
        // or an end of text on each side: "JPG" is found in "x.JPG" but not in "JPGX" or "x_JPG",
        // because the underscore is a word character.
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    /**
     * Makes the local folders under the app's external files dir (its files dir when there is no
     * external storage) and sets the paths to them.
     */
    public static void checkLocalFolder(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files dir is used then.
        if (base == null) base = context.getFilesDir();
        local_movie_path = makeDir(base, "movie");
        local_photo_path = makeDir(base, "photo");
        local_temp_path = makeDir(base, "temp");
        gps_list_path = makeDir(base, "gps");
    }

    public static boolean checkIsFileExist(String path) {
        // Also true for a folder at that path.
        return new File(path).exists();
    }

    private static String makeDir(File base, String name) {
        File dir = new File(base, name);
        // An existing folder is reused, and mkdirs also creates any missing parent folders.
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static Document parseXml(String text) {
        // Blank text counts as not XML, and no parser is started.
        if (text == null || text.trim().isEmpty()) return null;
        try {
            // A new factory and builder on each call, so nothing carries over between parses.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // 不解析外部实体
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // The empty reader makes any referenced DTD or entity read as nothing.
                    return new InputSource(new StringReader(""));
                }
            });
            // a reply that is not XML throws, without error text on stderr
            builder.setErrorHandler(new DefaultHandler());
            // Trimmed because whitespace before an XML declaration makes the parse fail.
            return builder.parse(new InputSource(new StringReader(text.trim())));
        } catch (Exception e) {
            // Any failure while parsing or setting up becomes null, which every caller treats as
            // not XML.
            return null;
        }
    }

    private static String firstText(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) return null;
        // Only the first match counts, with surrounding whitespace removed; getTextContent also
        // includes the text of nested elements.
        return list.item(0).getTextContent().trim();
    }
}
