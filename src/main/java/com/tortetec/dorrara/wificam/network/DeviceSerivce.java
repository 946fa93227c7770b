/*
 * Keeps one shared, in-memory copy of a camera's settings and status, and turns changes to those
 * settings into calls on NvtSDK. check_deviceStatus and getSettingValue read from the device and
 * fill the public fields. Each setter observable sends the current value of a field back to the
 * device, so a caller first changes the field (a flag or a list position) and then subscribes to
 * the matching setter. The position fields only resolve once their lists are loaded. Most setters
 * report success as a non-null SDK reply.
 */
package com.tortetec.dorrara.wificam.network;

import android.util.Log;

import com.dorrara.nvt.NvtSDK;
import com.dorrara.nvt.util.ParseResult;
import com.dorrara.nvt.util.ProfileItem;
import com.dorrara.nvt.util.Util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class DeviceSerivce {
    /**
     * Created lazily by getInstance. Every caller reads and writes the same fields through it.
     */
    private static DeviceSerivce _instance;
    private static String TAG = DeviceSerivce.class.getName();
    public boolean isRecording, isAutoRecord, isTvFormat, isSupGsensor;
    /**
     * Filled from the device status map in get_deviceMenu. Each of these stays null until its key
     * shows up there.
     */
    public Integer partGsonsorIndex, powerOff, tvFormat;

    public String battery, fmVersion;

    public boolean isTime, isAudio;
    /**
     * cyclicRecord is a position in ProfileItem.list_cyclic_rec_index, not the device's value.
     * gSensor keeps the device's value and is later used as a position in
     * ProfileItem.list_movie_gsensor_sens_index.
     */
    public Integer cyclicRecord, gSensor;

    /**
     * Stores the device's raw value. setPictureReSolution later uses it as a position in
     * ProfileItem.list_capturesize_index.
     */
    public Integer captureSizeIndex = 0; // 默认设置为第一个
    /**
     * Parallel to movie_res_infoList: the same position in each list describes one resolution.
     * Both lists are null until getSettingValue has run.
     */
    public ArrayList<String> movie_res_indexList;// 查询的分辨率list    index
    public ArrayList<String> movie_res_infoList; //    info


    public boolean isWDR, isRecAble, isMotionDetect;
    /**
     * Refreshed only while NvtSDK.isRecAble is set. Otherwise they keep their earlier values.
     */
    private String max_rec_time, free_capture_num;
    /**
     * A position in movie_res_indexList. It is found by matching the device's current value
     * against that list.
     */
    public Integer movie_rec_size_index = 0;
    /**
     * Created on the first getSettingValue. Later calls refresh it through get_pofile instead of
     * replacing it.
     */
    private ProfileItem profileItem;

    /**
     * Recording and auto-record start out true and the position fields start at 0, until a device
     * read replaces them. The other Integer fields stay null.
     */
    private DeviceSerivce() {
        this.isRecording = isAutoRecord = true;
        this.cyclicRecord =
                this.captureSizeIndex =
                        this.movie_rec_size_index = 0;

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DeviceSerivce getInstance() {

        if (_instance == null) {
            _instance = new DeviceSerivce();
        }
        return _instance;
    }

    /**
     * Sends the phone's local clock as two calls, date first and then time. The parts are not
     * zero-padded, so 9:05:03 goes out as "9", "5", "3".
     */
    public void setSystemTime() {
        Calendar calendar = Calendar.getInstance();

        String year = "" + calendar.get(Calendar.YEAR);
        // Calendar months count from zero, so March reads as 2 and is sent as "3".
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        String min = "" + calendar.get(Calendar.MINUTE);
        String second = "" + calendar.get(Calendar.SECOND);

        // Both replies are only logged. The caller gets no result back.
        String result = NvtSDK.Instance().setMovieDate(year, month, day);
        String result2 = setDeviceTime(hour, min, second);
        Log.i(TAG, "setMovieDate = year = " + year + "year = " + month + "year = " + day + "result = " + result);
        Log.i(TAG, "setMovieTime = hour = " + hour + "minute = " + min + "second = " + second + "result = " + result2);

    }

    /**
     * Blocks the calling thread while it queries the card, the live view links, the battery, the
     * record limits and the recording state in turn.
     */
    public void check_deviceStatus() {
        String card_status = NvtSDK.Instance().qryCardStatus();
        // Only "1" makes the card recordable. Any other answer, or none, clears isRecAble.
        switch (String.valueOf(card_status)) {
            case "1":
                isRecAble = true;
                break;
            default:
                isRecAble = false;
                break;
        }
        // Each link is replaced only when its key is present. Otherwise Util keeps the link it
        // already had.
        Map rmap = NvtSDK.Instance().get_liveView_FMT();
        if (rmap != null && rmap.get("MovieLiveViewLink") != null)
            Util.movie_url = rmap.get("MovieLiveViewLink").toString();
        if (rmap != null && rmap.get("PhotoLiveViewLink") != null)
            Util.photo_url = rmap.get("PhotoLiveViewLink").toString();

        // get battery
        String battery = NvtSDK.Instance().qryBatteryStatus();
        // A null reply keeps the last known battery value.
        if (battery != null)
            this.battery = battery;

        // The check reads NvtSDK's own isRecAble flag, not the field set just above.
        if (NvtSDK.isRecAble) {
            this.max_rec_time = NvtSDK.Instance().qryMaxRecSec();
            this.free_capture_num = NvtSDK.Instance().qryMaxPhotoNum();
        }
        Map<String, String> record_status = NvtSDK.Instance().qryDeviceStatus();
        // A null map, a missing "2016" entry, or any value other than "1" all leave isRecording
        // false.
        if (record_status != null && "1".equals(record_status.get("2016"))) {
            isRecording = true;
        } else {
            isRecording = false;
        }
    }

    // Reads the resolution list, firmware version and current settings from the device
    private void get_deviceMenu() {
        // The reply itself is dereferenced without a check. Either list inside it may still be
        // null.
        ParseResult parseResult = NvtSDK.Instance().qryDeviceRecSizeList();
        this.movie_res_indexList = parseResult.getRecIndexList();
        this.movie_res_infoList = parseResult.getRecInfoList();

        if (movie_res_indexList != null && movie_res_indexList.isEmpty())
            Log.e(TAG, "query_movie_size fail");

        this.fmVersion = NvtSDK.Instance().qryFWVersion();

        // Each value is cast to String. Keys without a case are skipped. A non-numeric value at an
        // Integer.valueOf throws, which stops the loop and fails getSettingValue.
        Map map = NvtSDK.Instance().qryDeviceStatus();
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();

            Log.e(TAG, "qryDeviceStatus key: " + key + " value = " + val);

            switch (key) {
                case "8005":
                    partGsonsorIndex = Integer.valueOf(val);
                    break;
                case "3009":
                    tvFormat = Integer.valueOf(val);
                    break;

                case "2026":

                    break;

                case "2002":
                    // Linear search. For the list ["1","0","2"] and val "2" the position is 2.
                    // With no match, movie_rec_size_index keeps its previous value.
                    for (int i = 0; i < movie_res_indexList.size(); i++) {
                        if (val.equals(movie_res_indexList.get(i))) {
                            movie_rec_size_index = i;
                            break;
                        }
                    }
                    Log.e(TAG, "find movie_rec_size_index : " + movie_rec_size_index);

                    break;

                case "2003":
                    Log.e(TAG, "val : " + val);
                    Log.e(TAG, "val 2: " + Integer.valueOf(val));
                    Log.e(TAG, "val 3: " + Arrays.toString(ProfileItem.list_cyclic_rec_index.toArray()));
                    // Re-parsing drops leading zeros, and then one "0" is prefixed: "3" and "03"
                    // both look up "03". A value not in the list gives -1, which is reset to 0
                    // just below.
                    cyclicRecord = ProfileItem.list_cyclic_rec_index.indexOf("0" + Integer.valueOf(val));
                    Log.e(TAG, "cyclicRecord : " + cyclicRecord);

                    if (cyclicRecord < 0) {
                        cyclicRecord = 0;
                    }
                    break;

                case "2004":
                    // The flags in this switch are true only when the value is exactly "1".
                    isWDR = val.equals("1");

                    break;

                case "2011":
                    gSensor = Integer.valueOf(val);
                    break;

                case "2007":
                    isAudio = val.equals("1");
                    break;

                case "2008":
                    isTime = val.equals("1");
                    break;

                case "2012":
                    isAutoRecord = val.equals("1");
                    break;
                case "3007":
                    powerOff = Integer.valueOf(val);
                    break;

                case "1002":
                    captureSizeIndex = Integer.valueOf(val);
                    break;
                case "2006":
                    isMotionDetect = val.equals("1");
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * The work runs on a new thread once the observable is subscribed. It loads or refreshes the
     * profile and then reads the device menu. It always emits true when it finishes; a thrown
     * exception reaches the subscriber as an error.
     */
    public Observable<Boolean> getSettingValue() {

        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (profileItem == null) {
                    profileItem = new ProfileItem();
                } else
                    profileItem.get_pofile();
                get_deviceMenu();
                return true;
            }
        }).subscribeOn(Schedulers.newThread());
    }

    public Observable<Boolean> changeMode(int mode) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().changeMode(mode) != null;
            }
        }).subscribeOn(Schedulers.newThread());
    }


    public Observable<Boolean> takePhoto() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().movie_rec_trigger_rawenc() != null;
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Always sends pip style 1, so each call asks the device for the same style.
     */
    public Observable<Boolean> switchCameraView() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMoviePipStyle(1) != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits isRecording rather than the ack. If a start request gets a null ack while recording is
     * stopped, the observable emits false.
     */
    public Observable<Boolean> switchRecordState(boolean isStart) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String ack;
                if (!isStart) {
                    ack = NvtSDK.Instance().recordStop();
                    Log.e(TAG, "switchRecordState" + isStart + " ack = " + ack);

                } else {
                    ack = NvtSDK.Instance().recordStart();
                    Log.e(TAG, "switchRecordState" + isStart + " ack = " + ack);

                }
                // The state follows the request only when the device acknowledged it.
                if (ack != null) {
                    isRecording = isStart;
                }
                // Any thread may read this field while the observable runs.
                return isRecording;
            }
        }).subscribeOn(Schedulers.newThread());
    }

    public Observable<Boolean> formatSDCard() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().devFormatStorage("1") != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> resetSystem() {

        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().devSysReset() != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> resetWifiPassword(final String pwd) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().netSetPassword(pwd) != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> setMovieAudio() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieAudio(isAudio)
                        != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the list entry at position cyclicRecord, so 2 sends the third entry. A null or
     * out-of-range position fails the observable with an exception.
     */
    public Observable<Boolean> setMovieCycliRec() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieCyclicRec(ProfileItem.list_cyclic_rec_index.get(cyclicRecord))
                        != null;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Unlike the other setters, this emits the SDK's boolean reply directly.
     */
    public Observable<Boolean> setParkGseonor() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setParkGseonor(partGsonsorIndex);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs synchronously on the caller's thread; setSystemTime uses it for the time part.
     */
    private String setDeviceTime(String hour, String min, String second) {
        return NvtSDK.Instance().setDeviceTime(hour, min, second);
    }

    /**
     * Needs movie_res_indexList, which getSettingValue loads first.
     */
    public Observable<Boolean> setMovieReSolution() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieRecordSize(movie_res_indexList.get(movie_rec_size_index)) != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> setPictureReSolution() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setPhotoSize(ProfileItem.list_capturesize_index.get(captureSizeIndex)) != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * gSensor holds the device's raw value, and here it is used as a position in the sensitivity
     * list.
     */
    public Observable<Boolean> setMovieGSensorSens() {

        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieGSensorSens(ProfileItem.list_movie_gsensor_sens_index.get(gSensor)) != null;
            }
        }).subscribeOn(Schedulers.io());
    }


    public Observable<Boolean> setMovieWDR() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieWDR(isWDR) != null;
            }
        }).subscribeOn(Schedulers.io());
    }


    public Observable<Boolean> setMovieTimeWater() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return NvtSDK.Instance().setMovieDTOSD(isTime) != null;
            }
        }).subscribeOn(Schedulers.io());
    }

    // 设置 语言
    public Observable<Boolean> setLaunguage(final String laun) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // The reply is logged. Any non-null reply counts as success.
                String rstr = NvtSDK.Instance().setDeviceLanguage(laun);
                Log.i(TAG, "setLaunguage + " + laun + " result " + rstr);
                return rstr != null;
            }
        }).subscribeOn(Schedulers.io());
    }

}
