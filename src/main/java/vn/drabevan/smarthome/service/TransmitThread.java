/*
 * Sends byte messages to the home controller on a dedicated looper thread. run() prepares a
 * looper, creates the handler that other code fetches through getHandler(), and then blocks in
 * Looper.loop(). A SER2TRAN_NEW_MSG message carries the bytes under the key "Msg", and they are
 * written to the shared LumiHome output stream on this thread rather than on the sender's. End()
 * quits the looper, closes the shared input stream, output stream and socket, then interrupts the
 * looper's thread.
 */
package vn.drabevan.smarthome.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import vn.drabevan.smarthome.LumiHome;

public class TransmitThread extends Thread {

    /**
     * Static flag shared by all instances; Restart() sets it and End() clears it.
     */
    static boolean isContinue = false;
    /**
     * Static, so getHandler() returns null until some instance's run() has created it; callers
     * must start the thread and wait for that before posting.
     */
    private static Handler mHandler;
    Handler UIHandler;
    LumiHome myApp;

    public void Restart() {
        Log.d("TransmitThread", "restarted");
        isContinue = true;
    }

    public static void End() {
        isContinue = false;
        // Quitting the looper makes Looper.loop() in run() return, so the thread leaves run().
        mHandler.getLooper().quit();
        try {
            if (LumiHome.is != null)
                LumiHome.is.close();
            if (LumiHome.os != null)
                LumiHome.os.close();
            if (LumiHome.socket != null)
                LumiHome.socket.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Transmit Thread", "end");
        mHandler.getLooper().getThread().interrupt();
    }

    public TransmitThread(LumiHome myApp, Handler UIHandler) {
        this.UIHandler = UIHandler;
        this.myApp = myApp;
        Log.d("Transmit Thread", "created");
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        super.run();

        Looper.prepare();
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    // Send the message bytes to the home controller
                    case SmartHomeService.SER2TRAN_NEW_MSG:
                        Bundle data = new Bundle();
                        data = inputMessage.getData();
                        if (data != null) {
                            byte Msg[] = data.getByteArray("Msg");
                            Log.d("TransmitThread", "Service: New Msg= " + Arrays.toString(Msg));
                            try {
                                LumiHome.os.write(Msg);
                                Log.d("TransmitThread", "Send to HC: Msg = " + Arrays.toString(Msg));
                                Log.d("ReceiveThread", "state = " + ReceiveDataThread.state);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d("TransmitThread", "Send HC failed Msg = " + Arrays.toString(Msg) + " Exception = " + e.toString());
                            }
                        }
                        // Returning true marks the message as handled; other codes fall through to
                        // false.
                        return true;
                }
                return false;
            }
        });
        Looper.loop();
    }
}
