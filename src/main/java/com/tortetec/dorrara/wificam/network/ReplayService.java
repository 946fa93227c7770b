/*
 * Works with the camera's stored files over the network. It lists remote files split into movie
 * and photo groups, deletes a file by its device path, and downloads a file over HTTP. A download
 * goes into a local temp file, resumes with a Range request, and is renamed into the photo or
 * movie folder only once complete. Every method is static and returns an Observable that runs off
 * the caller's thread. The shared isDownloadFile flag lets other code stop a running download. The
 * temp file it leaves lets the next call resume from its length.
 */
package com.tortetec.dorrara.wificam.network;

import android.util.Log;

import com.tortetec.dorrara.wificam.entity.FileInfo;
import com.dorrara.nvt.NvtSDK;
import com.dorrara.nvt.util.ParseResult;
import com.dorrara.nvt.util.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReplayService {

    private static final String TAG = ReplayService.class.getName();
    /**
     * Set true at the start of each download. Clearing it ends every running read loop after its
     * current chunk. Because the flag is shared, starting a new download sets it true again for
     * any download still running.
     */
    public static volatile boolean isDownloadFile ;

    /**
     * Runs on the single scheduler, so deletes run one at a time in the order they were
     * subscribed.
     */
    public static Observable<Boolean> deleteRemoteFile(final FileInfo fileInfo) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String f_path = fileInfo.getFpath();
                Log.i(TAG, "delete file = " + f_path);
                // Form encoding turns spaces into "+" and a backslash into "%5C" before the path
                // goes to the SDK.
                String en_filePath = URLEncoder.encode(f_path, "ISO-8859-1");

                String result = NvtSDK.Instance().delFileFromUrl(en_filePath);

                Log.i(TAG, "delete file = " + f_path + "  result = " + result);
                // True only when the device confirms the delete.
                return result != null;
            }
        }).subscribeOn(Schedulers.single());
    }


    /**
     * Emits rising whole percentages, then 100 and completion. A failure reaches the subscriber
     * through tryOnError, which is ignored if the subscriber has already disposed.
     */
    public static Observable<Integer> downloadMediaFile(final FileInfo fileInfo) {
       return Observable.create(new ObservableOnSubscribe<Integer>() {
           @Override
           public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
               isDownloadFile = true;
               OutputStream output = null;
               InputStream input = null;
               try {
                   fileInfo.isDownloading = true;

                   int count = 0;
                   URL url = new URL(fileInfo.getUrl()  );
                   String fileName = fileInfo.getName();
                   // Checked before any path is built. "../x.JPG" has the File name "x.JPG", which
                   // differs from the input, so it is rejected and the file cannot land outside
                   // the local folders.
                   if (!isPlainFileName(fileName)) {
                       throw new IllegalArgumentException("invalid file name: " + fileName);
                   }

                   URLConnection connection = url.openConnection();

                   // downloading temp file
                   String temp = Util.local_temp_path + "/" + fileName;

                   // The same exact-word "JPG" test as in getRemoteFileList picks the photo
                   // folder. Any other name goes to the movie folder.
                   String cameraFile = Util.isContainExactWord(fileName, "JPG") ?
                           Util.local_photo_path  + "/" + fileName
                           : Util.local_movie_path  + "/" + fileName;

                   // A finished copy already present yields 100 straight away. openConnection has
                   // not contacted the server yet, so no request is sent.
                   if (new File(cameraFile).exists()) {
                       emitter.onNext(100);
                       emitter.onComplete();
                       return;
                   }

                   // File.length is 0 for a missing file, so a fresh download asks for "bytes=0-".
                   long fileLenght = new File(temp).length();

                   String header = "bytes=" + fileLenght + "-";
                   connection.setRequestProperty("Range", header);
                   connection.connect();

                   // In a 206 reply this is the size of the remaining part only. It is -1 when the
                   // server sends no length.
                   int lenghtOfFile = connection.getContentLength();

                   Log.e(TAG, "fileThatExists: " + fileLenght + " ,  lenghtOfFile: " + lenghtOfFile + " real size = " + fileInfo.getSize());

                   // download the file
                   input = new BufferedInputStream(connection.getInputStream());
                   // A server that ignores the range sends the whole file, which then replaces the
                   // partial one.
                   if (((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                       fileLenght = 0;
                   }
                   // Appends when resuming; otherwise the temp file is truncated.
                   output = new FileOutputStream(temp, fileLenght > 0);
                   byte data[] = new byte[1024];
                   int progress = 0;
                   long total = fileLenght;

                   while ((count = input.read(data)) != -1 && isDownloadFile ) {
                       total += count;
                       // writing data to file
                       output.write(data, 0, count);
                       // publishing the progress
                       if (progress < (int) (total * 100 / (lenghtOfFile + fileLenght))) {
                           progress = (int) (total * 100 / (lenghtOfFile + fileLenght));
                           Log.e(TAG, "downloadMediaFile:" + fileInfo.getName() + " progress:" + progress);
                           emitter.onNext(progress);
                       }
                   }

                   // flushing output
                   output.flush();

                   // closing streams
                   output.close();
                   input.close();
                   // Renamed only when every byte arrived. A stopped or short download leaves the
                   // temp file to resume from, and ends with an error instead of 100.
                   if (total != lenghtOfFile + fileLenght || !new File(temp).renameTo(new File(cameraFile))) {
                       throw new IOException("incomplete download: " + fileName);
                   }
                   emitter.onNext(100);
                   emitter.onComplete();
               } catch (Exception e) {
                   Log.e("Error: ", e.getMessage());
                   emitter.tryOnError(e);
               } finally {
                   // After a normal finish these streams are already closed, and closing them
                   // again has no effect.
                   try {
                       if (output != null) output.close();
                       if (input != null) input.close();
                   } catch (IOException e) {
                       Log.e(TAG, "close: " + e.getMessage());
                   }
               }
           }
       }).subscribeOn(Schedulers.io());
    }

    /**
     * Accepts "a.MP4". Rejects null, "", ".", "..", and any name that contains a path separator.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Always emits one map and completes. When the SDK's list is null the map has no "movie" or
     * "photo" key at all, so callers must allow for missing keys.
     */
    public static Observable<Map<String, List<FileInfo>>> getRemoteFileList() {
        return Observable.create(new ObservableOnSubscribe<Map<String, List<FileInfo>>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, List<FileInfo>>> emitter) throws Exception {
                // The reply is dereferenced without a null check.
                ParseResult result = NvtSDK.Instance().getFileList();
                Map<String, List<FileInfo>> map = new HashMap<>();
                if (result.getFileItemList() != null) {
                    List<FileInfo> movieList = new ArrayList<>();
                    List<FileInfo> photoList = new ArrayList<>();
                    map.put("movie", movieList);
                    map.put("photo", photoList);
                    for (int i = 0; i < result.getFileItemList().size(); i++) {
                        FileInfo videoItem = new FileInfo();
                        Log.e(TAG, result.getFileItemList().get(i).FPATH);
                        videoItem.setUrl(result.getFileItemList().get(i).FPATH
                                .replace("A:", "http://" + Util.getDeciceIP())
                                .replace("\\", "/"));
                        videoItem.setName(result.getFileItemList().get(i).NAME);
                        videoItem.setFpath(result.getFileItemList().get(i).FPATH);
                        videoItem.setTime(result.getFileItemList().get(i).TIME);

                        // Integer division truncates: 3,500,000 bytes shows as "3M" and 500,000 as
                        // "488KB". Exactly 1,048,576 is not above the limit, so it shows "1024KB".
                        // A non-numeric SIZE throws and fails the observable.
                        long fileSize = Long.valueOf(result.getFileItemList().get(i).SIZE);
                        videoItem.setSize(fileSize > 1024 * 1024 ? fileSize / 1024 / 1024 + "M" : fileSize / 1024 + "KB");

                        if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG")) {
                            // Duplicates are found through FileInfo's equals, so what counts as
                            // the same file depends on that method.
                            if (!photoList.contains(videoItem)) {
                                photoList.add(videoItem);
                            } else {
                                Log.e(TAG, "list already has this fileinfo photo " );
                            }
                        } else {
                            if (!movieList.contains(videoItem)) {
                                movieList.add(videoItem);
                            } else {

                                Log.e(TAG, "list already has this fileinfo movie " );
                            }
                        }
                    }
                }

                emitter.onNext(map);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread());
    }

}
