/*
 * Locks the passed activity to portrait orientation through one static call that keeps no state of
 * its own.
 */
package vn.drabevan.smarthome;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ActivityHelper {
	
	public static void initialize(Activity context) 
	{
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
