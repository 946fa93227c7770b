package com.tortetec.dorrara.wificam.network;

import android.os.Handler;
import android.util.Log;

import com.dorrara.nvt.NvtSDK;

public class SocketHBModel {
    private static String TAG = SocketHBModel.class.getSimpleName();
    private static boolean isWorking;

    public SocketHBModel(Handler mHandler) {
    }

    public static void stopSocketHB() {
        isWorking = false;
    }

    /**
     * Each call starts a new thread, so calling it twice while running gives two heartbeat loops.
     */
    public static void startSocketHB() {
        isWorking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isWorking) {
                    String ack = NvtSDK.Instance().devHeartBeat();
                    Log.e(TAG, "devHeartBeat ack = " + ack);
                    try {
                        // One heartbeat every 5 s. After stopSocketHB the loop ends within one
                        // sleep.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
