/*
 * Drives a networked device through numbered HTTP commands and a status socket. Command methods
 * build a cmd URL on Util.getDeciceIP(), send it through commonResponse on one lazily built
 * OkHttpClient, parse the body with Util and turn the reply into SUCCESS, a value, a map, a
 * boolean or null. Many setters place their command between cmd2015(false) and cmd2015(true), and
 * each cmd2015 waits 100 ms before its request. setWifiEventListener runs a separate thread that
 * reads pushed statuses from port 3333 on the same host and forwards them to a Handler. The static
 * flags isWifiEventStatus, isRecAble and isMacHotSpotAble are shared by that thread,
 * removeWifiEventListener, cmd3018 and callers.
 */
package com.dorrara.nvt;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrara.nvt.util.ParseResult;
import com.dorrara.nvt.util.ProfileItem;
import com.dorrara.nvt.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Singleton over the device's HTTP command interface at "/?custom=1&cmd=N" on Util.getDeciceIP().
 * Methods return SUCCESS or a reply value when status is "0". They return null when there is no
 * response, a reply that does not parse, or any other status.
 */
public class NvtSDK {
    /**
     * Small integer mode codes; passed to changeMode, MODE_MOVIE for example appears in the
     * cmd=3001 URL as par=1.
     */
    public static  final  int  MODE_PHOTO = 0;
    public static  final  int  MODE_MOVIE = 1;
    public static  final  int  MODE_PLAYBACK = 2;
    /**
     * Result for an acknowledged command; in the methods that return it, every failure path
     * returns null, so a non-null result means status "0".
     */
    private static final String SUCCESS = "success";

    //关于wifi监听的配备数据
    public static volatile boolean isWifiEventStatus = true;
    /**
     * Written by the event listener thread: a pushed status "9" sets it to true and "10" sets it
     * to false.
     */
    public static boolean isRecAble = true;
    /**
     * Picks the par value cmd3018 sends: true gives par=0, false gives par=1.
     */
    public static boolean isMacHotSpotAble = true;
    /**
     * Single HTTP client created by initOkhttp and reused for every commonResponse request.
     */
    private OkHttpClient mOkHttpClient;
    private Context mContext;
    // the event listener's socket, closed by removeWifiEventListener
    private volatile Socket eventSocket;


    /**
     * Holder class: INSTANCE is created when Instance() first touches Inner, and the JVM runs that
     * class initialization once, so every caller receives the same NvtSDK object.
     */
    private static class Inner{

        private final static NvtSDK INSTANCE = new NvtSDK();
    }

    public static  NvtSDK Instance()
    {

        return  Inner.INSTANCE;

    }

    /**
     * Stores the context and makes sure the client exists; commonResponse also builds the client
     * when it is missing, so commands still work if init is never called.
     */
    public void init(Context context)
    {
        this.mContext = context;
        this.initOkhttp();
    }

    private void initOkhttp()
    {
        // Builds the client only on the first call; later calls, including the one commonResponse
        // makes before each request, reuse it.
        if(this.mOkHttpClient == null)
        {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            // 请求URL和响应中含有wifi密码，不记录
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // Connect, write and read each have their own 5-second limit, so an unreachable device
            // makes a command fail after about 5 seconds per attempt; retryOnConnectionFailure
            // lets OkHttp retry some connection failures before the IOException reaches
            // commonResponse.
            this.mOkHttpClient  = new OkHttpClient.Builder()
                                    .addInterceptor(logInterceptor)
                                    .retryOnConnectionFailure(true)
                                    .connectTimeout(5, TimeUnit.SECONDS)
                                    .writeTimeout(5,TimeUnit.SECONDS)
                                    .readTimeout(5, TimeUnit.SECONDS).build();
        }
    }

    /**
     * Starts a background thread that connects to port 3333 on the device IP and turns each pushed
     * status into a Handler message with what=1 and the status string as obj. The thread sets
     * isWifiEventStatus to true itself after connecting, so a stop request only ends it once
     * eventSocket has been assigned. Each call starts another thread and replaces eventSocket.
     */
    public void setWifiEventListener(final Handler mWifiEventHandler){
        new Thread(new Runnable() {


            @Override
            public void run() {
                Socket socket = null;
                try {
                    // Blocking connect on the listener thread; if it throws, control goes straight
                    // to the catch with socket still null, so the finally block has nothing to
                    // close.
                    socket = new Socket(Util.getDeciceIP(), 3333);
                    // Published so that removeWifiEventListener can close it from another thread
                    // and end a blocked read.
                    eventSocket = socket;
                    isWifiEventStatus = true;
                    // The outer loop restarts reading after the inner loop breaks on an
                    // unparseable chunk, as long as the flag is still set; end of stream leaves
                    // through the len check below.
                    while (isWifiEventStatus){
                        byte[] bs = new byte[1024];
                        int len;
                        // read blocks until data arrives, returns -1 at end of stream and throws
                        // once the socket is closed. Each chunk is decoded with the platform
                        // default charset and parsed on its own, so a message split over two
                        // reads, or two messages in one read, reach parseRes as a single chunk.
                        while ((len = socket.getInputStream().read(bs)) != -1){
                            //取出缓冲区中的数据，然后转换成字符串
                            String recData = new String(bs,0,len);
                            // Chunks that contain the whole word AutoTest are dropped without
                            // notifying the handler.
                            if(Util.isContainExactWord(recData,"AutoTest")){
                                continue;
                            }else{
                                ParseResult r = Util.parseRes(recData);
                                // A chunk that parses to nothing or has no status breaks the inner
                                // loop; len is then not -1, so the outer loop checks
                                // isWifiEventStatus and reads again into a fresh buffer.
                                if(r == null || r.getStatus() == null){
                                    break;
                                }else{
                                    Log.e("nvtSDK", "socket: cmd= " + r.getCmd()+ "  status=" + r.getStatus());
                                    // The handler receives every parsed status, including "9" and
                                    // "10"; what each status means is left to the handler.
                                    Message message = mWifiEventHandler.obtainMessage(1,r.getStatus());
                                    mWifiEventHandler.sendMessage(message);

                                    // Besides sending the message, statuses "9" and "10" set
                                    // isRecAble to true and to false; other statuses leave it
                                    // unchanged.
                                    if(r.getStatus().equals("9")){
                                        isRecAble = true;
                                    }else if(r.getStatus().equals("10")){
                                        isRecAble = false;

                                    }
                                }
                            }
                        }
                        // Stream ended: leave the outer loop even if the flag is still true,
                        // because every later read would return -1 at once.
                        if (len == -1) break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // Runs after end of stream, a failed read or a close from
                    // removeWifiEventListener. If the socket is already closed, the first shutdown
                    // call throws, the IOException is printed and the remaining closes are
                    // skipped.
                    if(socket != null){
                        try {
                            socket.shutdownInput();
                            socket.shutdownOutput();
                            socket.getInputStream().close();
                            socket.getOutputStream().close();
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    //关闭socket Thread
    public  void  removeWifiEventListener(){
        // Clears the shared flag and closes the listener's socket, which ends a read that is
        // waiting for the next event.
        isWifiEventStatus = false;
        // Read once into a local, so the null check and the close act on the same socket even if
        // the listener thread replaces the field in between.
        Socket socket = eventSocket;
        if(socket != null){
            try {
                // Closing from this thread makes the listener's blocked read throw, which ends
                // that thread through its catch and finally blocks.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a GET and returns the body text whatever the HTTP status code is. The only null result
     * comes from an IOException, such as a timeout or an unreachable host, which every caller
     * treats as no response.
     */
    private String commonResponse(String url)
    {
        // Builds the client if needed, so this works without init.
        this.initOkhttp();
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = this.mOkHttpClient.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Used by cmd2015 to pause 100 ms before each request; an interrupt ends the sleep early and
     * is only printed.
     */
    private void delay(int ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * par is placed in the URL as given: changeMode(2) requests cmd=3001&par=2, and the result is
     * SUCCESS only for status "0".
     */
    public  String changeMode(int par){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3001&par="+par);
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r == null) return  null;
        if("0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return null;
    }

    /**
     * Returns the map from Util.getPhotoMap only when it has a NAME entry; a reply without one
     * gives null, the same as no reply.
     */
    public   Map takePhoto(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=1001");
        if(resText == null) return  null;
        Map p = Util.getPhotoMap(resText);
        if(p.get("NAME") != null){
            return  p;
        }
        return  null;
    }

    /**
     * Sends cmd=2017 without parameters and without the cmd2015 bracket.
     */
    public  String movie_rec_trigger_rawenc()
    {
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2017");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r != null && "0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return null;
    }

    /**
     * recordStart and recordStop share recordStatus and differ only in the par digit, 1 and 0.
     */
    public String recordStart()
    {
        return  recordStatus("1");
    }

    public String recordStop()
    {
        return  recordStatus("0");
    }

    public String recordStatus(String par)
    {
        // Integer.valueOf normalizes par, so "01" is sent as 1; a non-numeric par such as "on"
        // throws NumberFormatException before any request is made. The other setters below that
        // use Integer.valueOf behave the same way.
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2001&par="+Integer.valueOf(par));
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r != null && "0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return null;
    }

    /**
     * Returns the parsed reply without checking its status, so the caller has to read getStatus;
     * null means no response or a reply parseRes could not handle.
     */
    public ParseResult qryDeviceRecSizeList(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3030");
        if(resText == null) return  null;
        return Util.parseRes(resText);
    }

    /**
     * No status check here either: any parsed reply yields its device status map.
     */
    public  Map qryDeviceStatus(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3014");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r == null) return  null;
        return r.getDeviceStatusMap();
    }

    /**
     * On status "0" returns the reply's value field as text; any other status gives null.
     */
    public String qryBatteryStatus(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3019");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r == null) return  null;
        if("0".equals(r.getStatus())){
            return  r.getValue();
        }
        return  null;
    }

    /**
     * Uses cmd=2009 and returns the value field on status "0".
     */
    public String qryMaxRecSec(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2009");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r != null && "0".equals(r.getStatus())){
            return  r.getValue();
        }
        return  null;
    }

    /**
     * Uses cmd=1003 and returns the value field on status "0".
     */
    public String qryMaxPhotoNum(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=1003");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r != null && "0".equals(r.getStatus())){
            return  r.getValue();
        }
        return  null;
    }

    /**
     * Sends cmd=2005 directly, without the cmd2015(false)/cmd2015(true) bracket that most movie
     * setters below use.
     */
    public String setMovieEV(String par){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2005&par="+Integer.valueOf(par));
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r != null && "0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Parses with parseResFile rather than parseRes and returns the result without a status check.
     */
    public ParseResult getFileList(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3015");
        if(resText == null) return  null;
        return Util.parseResFile(resText);
    }

    /**
     * fileUrl is appended as given, without Uri.encode, so it has to be in URL form already.
     */
    public String delFileFromUrl(String fileUrl){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=4003&str="+fileUrl);
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r == null) return  null;
        if("0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    public String delAllDeviceFile(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=4004");
        if(resText == null) return  null;
        ParseResult r = Util.parseRes(resText);
        if(r == null) return  null;
        if("0".equals(r.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Builds a two-entry map under the keys ssid and passphrase from the parsed reply, without
     * checking its status.
     */
    public Map qrySSID(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3029");
        if(resText == null) return  null;
        ParseResult p = Util.parseRes(resText);
        if(p == null) return  null;
        Map m = new HashMap();
        m.put("ssid",p.getSSID());
        m.put("passphrase",p.getPASSPHRASE());

        return  m;
    }

    public String netSetSSID(String ssid){
        // Uri.encode percent-escapes the SSID, so an SSID of "my cam" is sent as my%20cam.
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3003&str="+Uri.encode(ssid));
        if(resText == null) return  null;
        ParseResult p = Util.parseRes(resText);
        if(p == null) return  null;
        // cmd3021 and then cmd3018 are sent only after the device accepts the new SSID; their
        // results are ignored, so SUCCESS reflects the cmd=3003 reply alone.
        if(!"0".equals(p.getStatus())) return null;
        cmd3021();
        cmd3018();

        return  SUCCESS;
    }

    public String netSetPassword(String password){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3004&str="+Uri.encode(password));
        if(resText == null) return  null;
        ParseResult p = Util.parseRes(resText);
        if(p == null) return  null;
        // After the password is accepted only cmd3018 follows, and its response is discarded.
        if(!"0".equals(p.getStatus())) return null;
        cmd3018();
        return  SUCCESS;
    }

    //1：打开
    //0：关闭
    public String setMovieMotionDet(boolean par){
        // Both branches send cmd=2006 between cmd2015(false) and cmd2015(true) and differ only in
        // par. cmd2015(true) is sent before the reply is checked, so it goes out even when the
        // command got no response or failed.
        String resText;
        ParseResult p;
        if(!par){
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2006&par=0");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
        } else {
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2006&par=1");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;

            // On the enabling path a second cmd2015(true) follows success; each cmd2015 waits 100
            // ms first, so this path spends at least 300 ms in pauses besides the requests.
            cmd2015(true);
        }

        return  SUCCESS;
    }

    //1：打开
    //0：关闭
    public String setMovieAudio(boolean par){
        // Same bracket as setMovieMotionDet with cmd=2007: cmd2015(false), the command,
        // cmd2015(true), then the reply check, plus one more cmd2015(true) when enabling succeeds.
        String resText;
        ParseResult p;
        if(!par){
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2007&par=0");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;

        } else {

            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2007&par=1");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
            cmd2015(true);
        }

        return  SUCCESS;
    }

    /**
     * Same bracket with cmd=2008; on the enabling path cmd2015(true) is sent again after success.
     */
    public String setMovieDTOSD(boolean par){
        String resText;
        ParseResult p;
        if(!par){
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2008&par=0");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
        } else {
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2008&par=1");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
            cmd2015(true);

        }

        return  SUCCESS;
    }

    /**
     * Same bracket with cmd=2004; on the enabling path cmd2015(true) is sent again after success.
     */
    public String setMovieWDR(boolean par){
        String resText;
        ParseResult p;
        if(!par){
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2004&par=0");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
        } else {
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2004&par=1");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
            cmd2015(true);

        }
        return  SUCCESS;
    }

    /**
     * Single-branch form of the bracket: cmd2015(false), the cmd=3007 request with par normalized
     * by Integer.valueOf, then cmd2015(true) whatever the reply was.
     */
    public String setPowerOffTime(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3007&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Same single-branch bracket with cmd=2003.
     */
    public String setMovieCyclicRec(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2003&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p != null && "0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Same single-branch bracket with cmd=2002.
     */
    public  String setMovieRecordSize(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2002&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p != null && "0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Sends cmd=1002 without the cmd2015 bracket.
     */
    public String setPhotoSize(String par){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=1002&par="+Integer.valueOf(par));
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p != null && "0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Same single-branch bracket with cmd=2011.
     */
    public String setMovieGSensorSens(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2011&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p != null && "0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Same single-branch bracket with cmd=3009.
     */
    public String setTVFormat(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3009&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);

        if(p != null && "0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Sends cmd=3011 without a parameter inside the cmd2015 bracket.
     */
    public String devSysReset(){
        String resText;
        ParseResult p;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3011");
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){return  SUCCESS;}

        return  null;
    }

    /**
     * par goes into the cmd=3010 URL as given, with no Integer.valueOf normalization and no
     * cmd2015 bracket.
     */
    public String devFormatStorage(String par){
        ParseResult p;
        String resText;
        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3010&par="+par);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Same two-branch bracket as setMovieMotionDet with cmd=2012, sending cmd2015(true) again when
     * enabling succeeds.
     */
    public String setMovieRecOnConnect(boolean par){
        String resText;
        ParseResult p;
        if(!par){
            cmd2015(false);
            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2012&par=0");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;

        } else {
            cmd2015(false);

            resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2012&par=1");
            cmd2015(true);
            if(resText == null) return  null;
            p = Util.parseRes(resText);
            if(p == null || !"0".equals(p.getStatus())) return null;
            cmd2015(true);

        }
        return  SUCCESS;
    }

    /**
     * Returns the value field of the cmd=3017 reply on status "0".
     */
    public String qryDiskSpace(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3017");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  p.getValue();
        }
        return  null;
    }

    /**
     * Returns the reply's string field, not its value field, on status "0".
     */
    public String qryFWVersion(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3012");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  p.getString();
        }
        return  null;
    }

    /**
     * Returns the value field of the cmd=3024 reply on status "0".
     */
    public String qryCardStatus(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3024");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null ) return  null;
        if("0".equals(p.getStatus())){
            return  p.getValue();
        }
        return  null;
    }

    /**
     * Sends cmd=2015 with par=0 for false and par=1 for true after a 100 ms pause and returns
     * SUCCESS or null; none of the callers here use that result.
     */
    private String cmd2015(boolean setOrNot){
        delay(100);
        String resText1;
        if(!setOrNot){
            resText1 = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2015&par=0");
        } else {
            resText1 = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2015&par=1");
        }
        if(resText1 == null) return  null;
        ParseResult p1 = Util.parseRes(resText1);
        if(p1 != null && "0".equals(p1.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    //关于cmd 3018 3021
    //设置SSID之后需要执行3021 和3018，以至于网络断开重连
    //设置密码之后需要执行3018, 以至网络重连
    public String cmd3021(){
        // Sends the same cmd=3021 request as devSaveAllSettings; netSetSSID calls it before
        // cmd3018.
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3021");
        if(resText == null) return  null;
        ParseResult p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    public  void cmd3018(){
        // The response is not read, so this gives no indication of whether the device accepted the
        // request.
        if(isMacHotSpotAble){
            commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3018&par=0");
        } else {
            commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3018&par=1");
        }
    }

    /**
     * Parts are joined with hyphens exactly as passed, without padding or range checks, so
     * ("5","1","2") sends str=5-1-2.
     */
    public String setMovieDate(String year,String month,String day){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Joins hour, min and sec with hyphens for cmd=3006; setDeviceTime sends the same command with
     * colons, so ("8","30","0") gives 8-30-0 here and 8:30:0 there.
     */
    public String setMovieTime(String hour,String min,String sec){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3006&str=" + hour + "-" + min + "-" + sec);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }
    /**
     * Same single-branch bracket with cmd=3008 and par normalized by Integer.valueOf.
     */
    public  String setDeviceLanguage(String par){
        ParseResult p;
        String resText;
        cmd2015(false);

        resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3008&par="+Integer.valueOf(par));
        cmd2015(true);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;

        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }
    /**
     * Returns the value field of the cmd=2016 reply on status "0".
     */
    public String qryRecTime(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2016");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p != null && "0".equals(p.getStatus())){
            return  p.getValue();
        }
        return  null;
    }

    /**
     * url serves as the base as it is, so it must be a full http URL without a query of its own;
     * "?custom=1&cmd=4005" is appended, and on status "0" the reply's string field is returned.
     */
    public  String getFileInfoFromUrl(String url){
        ParseResult p;
        String resText = commonResponse(url + "?custom=1&cmd=4005");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  p.getString();
        }
        return  null;
    }

    /**
     * Requests a reconnect through cmd3018, whose par depends on isMacHotSpotAble; no result is
     * reported.
     */
    public void netReConnect(){
        cmd3018();
    }

    /**
     * Sends cmd=3023 and returns SUCCESS on status "0".
     */
    public  String netRemoveLast(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3023");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Fetches the menu description with cmd=3031 and a fixed str value, parses it as XML and
     * returns a sorted map. Each key is an item's Cmd text followed by its Name text, and each
     * value maps two-digit Index text to Id text. Gives null when there is no response or on
     * parser, SAX or IO errors; a non-numeric Index throws NumberFormatException out of the
     * method.
     */
    public  TreeMap qryMenuItemList(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3031&str=11223344");
        if(resText == null){
            return  null;
        }
        TreeMap<String,Map<String,String>> BigMap = new TreeMap<>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // 不解析外部实体
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to empty input, so a DOCTYPE that points at
                    // external files is parsed without fetching them.
                    return new InputSource(new StringReader(""));
                }
            });
            StringReader str = new StringReader(resText);
            InputSource inputSource = new InputSource(str);
            Document document =  builder.parse(inputSource);

            // All Item elements in document order; the i-th Item is later paired with the i-th Cmd
            // and Name found anywhere in the document.
            NodeList nodeListItem = document.getElementsByTagName("Item");
            if(nodeListItem.getLength() > 0){ //获取2级item
                for(int i = 0 ;i < nodeListItem.getLength();i++){

                    // Per-item option map; as a TreeMap it keeps entries sorted by the padded
                    // index key.
                    Map<String,String> map = new TreeMap<>();

                    NodeList nodeListMenuList = ((Element) nodeListItem.item(i)).getElementsByTagName("MenuList");
                    if(nodeListMenuList.getLength() > 0){
                        for(int j = 0 ;j < nodeListMenuList.getLength();j++){ //获取2级节点

                            Element dataElement = (Element) nodeListMenuList.item(j);

                            NodeList nodeListOption = dataElement.getElementsByTagName("Option"); //option列表
                            if(nodeListOption.getLength() > 0){
                                for(int k = 0;k < nodeListOption.getLength(); k++ ){
                                    // Index and Id are fetched by position k inside this MenuList,
                                    // one pair per Option, so the k-th Index pairs with the k-th
                                    // Id. Indexes below 10 get a leading zero, "3" becoming "03"
                                    // while "12" stays, which makes string order match numeric
                                    // order from 0 to 99; a repeated index overwrites the earlier
                                    // Id.
                                    if(Integer.valueOf(dataElement.getElementsByTagName("Index").item(k).getTextContent()) >= 10){
                                        map.put(dataElement.getElementsByTagName("Index").item(k).getTextContent(),dataElement.getElementsByTagName("Id").item(k).getTextContent());
                                    } else {
                                        map.put("0"+dataElement.getElementsByTagName("Index").item(k).getTextContent(),dataElement.getElementsByTagName("Id").item(k).getTextContent());

                                    }
                                }
                            }
                        }
                    }

                    // Key is the Cmd text plus the Name text with no separator, so Cmd "2002" and
                    // Name "Size" give "2002Size"; a later item with the same key replaces the
                    // earlier one.
                    BigMap.put(document.getElementsByTagName("Cmd").item(i).getTextContent()+document.getElementsByTagName("Name").item(i).getTextContent(),map);
                }
            }


            return BigMap;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Unlike the other methods, a status other than "0" is returned as the status string itself,
     * so callers can tell SUCCESS, a device status code and null (no response, no parse, or no
     * status) apart.
     */
    public String devHeartBeat(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3016");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if(p != null && p.getStatus() != null){
            if(p.getStatus().equals("0")){
                return  SUCCESS;
            } else {
                return  p.getStatus();
            }
        }
        return  null;
    }

    /**
     * Sends the same cmd=3021 request as cmd3021.
     */
    public String devSaveAllSettings(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3021");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Returns the reply's string field on status "0".
     */
    public String devQryFWUploadURL(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3026");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  p.getString();
        }
        return  null;
    }

    /**
     * Sends cmd=3013 and returns SUCCESS on status "0".
     */
    public String devExeFWUpdate(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3013");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  SUCCESS;
        }
        return  null;
    }

    /**
     * Returns the value field without a status check, so a value is returned whatever the status.
     */
    public  String qryDeviceCapForTVOut(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3022");
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p == null) return  null;
        return p.getValue();
    }

    /**
     * Logs the response (String.valueOf turns a missing response into "null"), then passes it to
     * parseUrlMap with two flags that say whether the whole words MovieLiveViewLink and
     * PhotoLiveViewLink occur in it.
     */
    public  Map   get_liveView_FMT(){
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2019");
        Log.e("asdf",String.valueOf(resText));
        if(resText == null) return  null;
        return Util.parseUrlMap(resText,Util.isContainExactWord(resText,"MovieLiveViewLink"),Util.isContainExactWord(resText,"PhotoLiveViewLink"));
    }

    /**
     * As in the other wrapped setters, cmd2015(true) is sent on both the null and non-null
     * response paths, before parsing. On status "0" this returns the reply's string, not SUCCESS.
     */
    public String setMoviePipStyle(int par){
        ParseResult p;
        cmd2015(false);
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3028&par="+par);
        if(resText == null) {
            cmd2015(true);
            return null;
        } else {
            cmd2015(true);
        }
        p = Util.parseRes(resText);
        if(p == null) return  null;
        if("0".equals(p.getStatus())){
            return  p.getString();
        }
        return  null;
    }

    /**
     * No response gives false; otherwise the result is true for every status except "1".
     */
    public boolean getWifiSwitchMode(){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=8073");
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("1");
    }

    /**
     * Same cmd=3006 as setMovieTime, but the parts are joined with colons.
     */
    public  String  setDeviceTime(String hour,String min,String sec){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3006&str=" + hour + ":" + min + ":" + sec);
        if(resText == null) return  null;
        p = Util.parseRes(resText);
        if(p==null) return  null;
        if("0".equals(p.getStatus())) return  SUCCESS;
        return null;
    }

    /**
     * par is the entry found at position in a ProfileItem list, not position itself; no response
     * gives false.
     */
    public boolean setVideoSolution(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=2010&par=" + ProfileItem.list_parkgsensor_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }

    /**
     * par comes from ProfileItem.list_shiqu_index at position; no response gives false.
     */
    public boolean setShiqu(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=8010&par=" + ProfileItem.list_shiqu_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }

    /**
     * par comes from ProfileItem.list_movie_parking_grard_index at position; no response gives
     * false.
     */
    public boolean setMovieParkingGrard(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=3101&par=" +ProfileItem.list_movie_parking_grard_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }

    /**
     * par comes from ProfileItem.list_movie_timelapse_frame_index at position, sent with cmd=9967.
     */
    public boolean setMovieTimelapseFrame(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=9967&par=" + ProfileItem.list_movie_timelapse_frame_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }

    /**
     * par comes from ProfileItem.list_movie_timelapse_time_index at position, sent with cmd=9968.
     */
    public boolean setMovieTimelapseTime(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=9968&par=" + ProfileItem.list_movie_timelapse_time_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }

    /**
     * par comes from ProfileItem.list_parkgsensor_index at position, sent with cmd=8005.
     */
    public boolean setParkGseonor(int position){
        ParseResult p;
        String resText = commonResponse("http://"+Util.getDeciceIP() +"/?custom=1&cmd=8005&par=" + ProfileItem.list_parkgsensor_index.get(position));
        if(resText == null) return  false;
        p = Util.parseRes(resText);
        return !p.getStatus().equals("0");
    }





    /**
     * Standalone connectivity check: a fresh OkHttpClient, separate from the shared one, fetches a
     * fixed public page with FORCE_NETWORK so no cache answers; returns the body, or "11" after an
     * IOException.
     */
    public static String test(){
        String res;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url("https://www.baidu.com").build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            res = response.body().string();
            return  res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  "11";
    }


    /**
     * Prints whether two Instance() calls return the same object, then runs a local server on port
     * 3333, the port setWifiEventListener connects to, that accepts one client and writes a line
     * to it every 2 seconds while isWifiEventStatus stays true.
     */
    public static void main(String[] args) {

        NvtSDK i1 = NvtSDK.Instance();
        NvtSDK i2 = NvtSDK.Instance();

        System.out.println("===" + (i1 == i2));

        // run() executes the body on the calling thread instead of starting a new one, so main
        // blocks in accept() until a client connects.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ServerSocket serverSocket = new ServerSocket(3333);
                    Socket socket = serverSocket.accept();
                    isWifiEventStatus = true;
                    while (isWifiEventStatus){
                        System.out.println("start" );
                        System.out.println("start 111");


                        BufferedReader reader =  new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        // flush sends the line right away, before the 2-second sleep that paces
                        // the loop.
                        writer.write("返回数据 \n");
                        writer.flush();
                        Thread.sleep(2000);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).run();

    }
}
