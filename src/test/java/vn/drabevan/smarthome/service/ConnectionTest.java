/*
 * Runs the app against an AppHost whose hc counts every command it receives per group and takes
 * text commands such as "drop", and checks how the connection recovers after login. The cases are
 * an acked keep-alive, a reconnect after the HC drops the link, giving up on a cut config and then
 * succeeding once replies come in pieces, and an expired session sending the app back to login.
 * Each test closes its host through try-with-resources. Recovery is proven by turning on the
 * kitchen light and seeing the change reach both the HC and the Device table.
 */
package vn.drabevan.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import standin.HomeController;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.plus.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/**
	 * Command codes that the tests count with hc.received under HomeController.USER.
	 */
	private static final int LOGIN = 0x01, KEEP_ALIVE = 0x22, RECONNECT = 0x1E;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void reconnectsAfterTheHcDropsTheConnection() throws Exception {
		Set<Thread> timersBefore = timers();
		try (AppHost host = new AppHost()) {
			host.loginToMain();
			// Set after login, so the keep-alive and reconnect waits below run on this timeout.
			LumiHome.Timeout = 1000;
			// Waits for one more than the current count, so the wait ends on the next keep-alive
			// rather than on one already sent.
			int keepAlives = host.hc.received(HomeController.USER, KEEP_ALIVE) + 1;
			host.waitFor("a keep-alive", () -> host.hc.received(HomeController.USER, KEEP_ALIVE) == keepAlives);
			// Gives the app time to resend or reconnect, which it would do if it had missed the
			// ack.
			host.runFor(1500);
			// acked: not sent again, no reconnect
			assertEquals(keepAlives, host.hc.received(HomeController.USER, KEEP_ALIVE));
			assertEquals(0, host.hc.received(HomeController.USER, RECONNECT));

			host.hc.command("drop");
			String reconnected = context.getString(R.string.HC_Reconnected);
			host.waitFor("the reconnected toast", () -> reconnected.equals(ShadowToast.getTextOfLatestToast()));
			// Exactly one reconnect command reached the HC for the one drop.
			assertEquals(1, host.hc.received(HomeController.USER, RECONNECT));
			// Proves that the new connection carries a control command to the HC and its result
			// back.
			turnOnKitchenLight(host);
		}
		// the failed keep-alive's timer ends too, like every other timer of the run
		long end = System.currentTimeMillis() + 20000;
		Set<Thread> left;
		// Polls every 20 ms for up to 20 seconds until every live TimerThread is one that was
		// already alive before the test; containsAll still passes if some earlier timers ended.
		while (!timersBefore.containsAll(left = timers()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue("timer threads left: " + left, timersBefore.containsAll(left));
	}

	@Test
	public void reconnectGivesUpOnACutConfigAndTakesRepliesInPieces() throws Exception {
		try (AppHost host = new AppHost()) {
			host.loginToMain();
			LumiHome.Timeout = 1000;
			// Issued before the drop, so the reconnect that follows meets the cut config.
			host.hc.command("cut 30");
			host.hc.command("drop");
			String cannot = context.getString(R.string.Cannot_connect_HC);
			host.waitFor("the cannot-connect toast", () -> cannot.equals(ShadowToast.getTextOfLatestToast()));

			// The reconnected toast that follows shows the app still reconnects after giving up,
			// now with the HC's replies split up.
			host.hc.command("split on");
			String reconnected = context.getString(R.string.HC_Reconnected);
			host.waitFor("the reconnected toast", () -> reconnected.equals(ShadowToast.getTextOfLatestToast()));
			turnOnKitchenLight(host);
		}
	}

	@Test
	public void sessionDeletedGoesBackToLogin() throws Exception {
		try (AppHost host = new AppHost()) {
			host.loginToMain();
			LumiHome.Timeout = 1000;
			// Issued before the drop, so the reconnect finds the session gone.
			host.hc.command("expire");
			host.hc.command("drop");
			String loginAgain = context.getString(R.string.txt_login_again);
			// the login screen logs in again by itself with the saved user and password
			host.waitFor("the login screen's login", () -> loginAgain.equals(ShadowToast.getTextOfLatestToast())
					&& host.hc.received(HomeController.USER, LOGIN) == 2);
			// The automatic login has to reach the main screen again, where an on/off tap still
			// works.
			host.awaitMain();
			host.tapOnOff(1);
		}
	}

	private void turnOnKitchenLight(AppHost host) {
		ContentValues values = new ContentValues();
		// Each value is a comma-terminated list with one entry per device: here device 11, value
		// 2, and the id of its current state row.
		values.put("DeviceID", "11,");
		values.put("DeviceStateValue", "2,");
		values.put("StateID", light(TBL_Device.STATE_ID) + ",");
		context.getContentResolver().update(TBL_Device.CONTENT_URI_CONTROL_NORMAL_DEVICE, values, null, null);
		// Waits for both the HC's first state byte of device 11 and the Device row's value to be
		// 2, so the command reached the HC and the result was stored.
		host.waitFor("the kitchen light on", () -> host.hc.deviceState(11)[0] == 2 && light("value") == 2);
	}

	/**
	 * java.util.Timer runs its tasks on a java.util.TimerThread; that class is not public, so it
	 * is matched by name.
	 */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getClass().getName().equals("java.util.TimerThread"))
				timers.add(thread);
		return timers;
	}

	/** A column of the kitchen light's row (device 11) as the device list reads it. */
	private int light(String column) {
		try (Cursor c = context.getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, null,
				"Device._id=?", new String[] { "11" }, null)) {
			// Assumes the row exists; the cursor closes when the try block ends.
			c.moveToFirst();
			return c.getInt(c.getColumnIndexOrThrow(column));
		}
	}
}
