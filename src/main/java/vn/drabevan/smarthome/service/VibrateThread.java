/*
 * Runs one vibration on its own thread: it fetches the system vibrator from the given context and,
 * only when the device has one, vibrates for the set milliseconds, 30 by default.
 */
package vn.drabevan.smarthome.service;

import android.content.Context;
import android.os.Vibrator;

public class VibrateThread extends Thread {

    Context mContext;
    private int miliseconds;

    public VibrateThread(Context mContext) {
        this(mContext, 30);
    }

    public VibrateThread(Context mContext, int miliseconds) {
        this.mContext = mContext;
        this.miliseconds = miliseconds;
    }

    @Override
    public void run() {
        super.run();
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.vibrate(miliseconds);
        }
    }
}
