package com.tortetec.dorrara.wificam.network;

import android.os.Handler;
import android.util.Log;

import com.dorrara.nvt.NvtSDK;

public class SocketHBModel {
    private static String TAG = SocketHBModel.class.getSimpleName();
    private static volatile boolean isWorking;
    // the thread of the current loop; a loop started before it ends at its next check
    private static volatile Thread worker;

    public SocketHBModel(Handler mHandler) {
    }

    public static void stopSocketHB() {
        isWorking = false;
    }

    /**
     * Each call starts a new thread, and the loop of an earlier call ends, so one heartbeat loop runs.
     */
    public static void startSocketHB() {
        isWorking = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isWorking && worker == Thread.currentThread()) {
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
        });
        worker.start();
    }
}
