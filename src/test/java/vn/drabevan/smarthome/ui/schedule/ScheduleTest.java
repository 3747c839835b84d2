/*
 * Drives the app's schedule screens through their views under Robolectric, with a new logged-in
 * AppHost for each test. After each action it checks three places: the widgets, the app's schedule
 * table as read back by schedules(), and what the HC kept or counted through host.hc. Each test
 * reaches a device's schedule list with openSchedules, which goes through deviceRow and row, then
 * taps, waits and compares. Views are looked up again after every change because lists rebind
 * their rows. Waits poll until a condition holds, since loading and replies arrive off the main
 * thread.
 */
package vn.drabevan.smarthome.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import net.margaritov.preference.colorpicker.ColorPickerPanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;

/** Device schedules from the schedule icon of a device row, against the stand-in HC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {
	/**
	 * Command group of schedule requests; received(SCHEDULE, 1) counts the saves, creation and
	 * edit alike, that reached the HC.
	 */
	private static final int SCHEDULE = 0xC3;
	private AppHost host;

	/**
	 * Every test starts on the main screen after a login, and close releases the host afterwards
	 * so the next test begins with a new one.
	 */
	@Before
	public void logIn() throws Exception {
		host = new AppHost();
		host.loginToMain();
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void toggleTurnsTheScheduleOffAndOnAndTheDeviceRowShowsIt() throws Exception {
		// Schedule 1 of device 1 starts on, so its tick shows img_tickon.
		ListView list = openSchedules(1);
		ImageView tick = (ImageView) row(list, 0).findViewById(R.id.item_listview_schedule_check);
		assertEquals(R.drawable.img_tickon, resource(tick));

		tick.performClick();
		// The prefix reads id 1, state 1 (off), 18:30 to 22:00, Monday to Friday, value 2; the
		// trailing space stops before the rgb column, which is not checked.
		host.waitFor("schedule 1 off", () -> schedules(1).startsWith("1 1 18:30-22:00 1111100 2 "));
		assertEquals(1, (int) host.hc.schedules().get(1));
		// The tick is fetched again because the list rebinds its rows after the change, so the
		// earlier view may no longer show row 0.
		tick = (ImageView) row(list, 0).findViewById(R.id.item_listview_schedule_check);
		assertEquals(R.drawable.img_tickoff, resource(tick));
		host.current().findViewById(R.id.actionbar_schedule_list_back).performClick();
		// Back on the device list, the row's schedule icon follows the schedule's state.
		assertEquals(R.drawable.img_schedule_off, resource(deviceRow(1).findViewById(R.id.item_listview_device_onoff_img_schedule)));

		deviceRow(1).findViewById(R.id.item_listview_device_onoff_img_schedule).performClick();
		host.step();
		// This is a newly opened schedule screen, so its list is looked up again instead of
		// reusing the one from the screen that was left.
		list = (ListView) host.current().findViewById(R.id.activity_schedule_list_schedule);
		row(list, 0).findViewById(R.id.item_listview_schedule_check).performClick();
		host.waitFor("schedule 1 on", () -> schedules(1).startsWith("1 2 "));
		assertEquals(2, (int) host.hc.schedules().get(1));
		host.current().findViewById(R.id.actionbar_schedule_list_back).performClick();
		assertEquals(R.drawable.img_schedule_on, resource(deviceRow(1).findViewById(R.id.item_listview_device_onoff_img_schedule)));

		// acked only on its second send, after the screen has turned
		deviceRow(1).findViewById(R.id.item_listview_device_onoff_img_schedule).performClick();
		host.step();
		list = (ListView) host.current().findViewById(R.id.activity_schedule_list_schedule);
		// While muted the HC still counts requests but answers none, so the toggle sent before
		// recreate gets no reply.
		host.hc.command("mute on");
		row(list, 0).findViewById(R.id.item_listview_schedule_check).performClick();
		host.recreate();
		host.hc.command("mute off");
		host.waitFor("schedule 1 off again", () -> schedules(1).startsWith("1 1 "));
	}

	@Test
	public void deleteInEditModeRemovesTheSchedule() throws Exception {
		ListView list = openSchedules(1);
		host.current().findViewById(R.id.actionbar_schedule_list_edit).performClick();
		// The edit button reloads the list on the loader's thread: the rows show the mode once rebound.
		host.waitFor("the delete icons", () -> resource(row(list, 0).findViewById(R.id.item_listview_schedule_check))
				== R.drawable.img_scene_edit_delete);
		// In edit mode the tick view of each row is the delete button, under the same id.
		ImageView delete = (ImageView) row(list, 0).findViewById(R.id.item_listview_schedule_check);

		delete.performClick();
		// Both must hold: the row is gone from the table and the list has been rebound to no rows.
		host.waitFor("schedule 1 deleted", () -> schedules(1).isEmpty() && list.getCount() == 0);
		assertTrue(host.hc.schedules().isEmpty());
	}

	@Test
	public void addForTheRgbDeviceSavesTheAckIdWithTimesDaysAndColour() throws Exception {
		// Device 7, the RGB device in this home, has no schedules yet.
		ListView list = openSchedules(7);
		assertEquals(0, list.getCount());
		host.current().findViewById(R.id.actionbar_schedule_list_add).performClick();
		host.step();

		// Each time is set by first tapping its toggle and then its picker icon.
		host.current().findViewById(R.id.activity_schedule_base_tbg_time_turnOn).performClick();
		pickTime(R.id.activity_schedule_base_img_picker_time_on, 7, 5);
		host.current().findViewById(R.id.activity_schedule_base_tbg_time_turnOff).performClick();
		pickTime(R.id.activity_schedule_base_img_picker_time_off, 8, 10);
		// Rows 0 and 6 of the day list are Monday and Sunday, which schedules() writes as 1000001.
		ListView days = (ListView) host.current().findViewById(R.id.activity_schedule_base_listview);
		row(days, 0).findViewById(R.id.item_listview_base_schedule_linear).performClick();
		row(days, 6).findViewById(R.id.item_listview_base_schedule_linear).performClick();
		host.current().findViewById(R.id.activity_schedule_base_new_rgb).performClick();
		host.step();
		Dialog picker = ShadowDialog.getLatestDialog();
		// A tap at 40% across and 30% down the picker's colour area chooses a colour; its exact
		// value is read back from the panel rather than predicted.
		touch(picker.findViewById(R.id.color_picker_view), 0.4f, 0.3f);
		picker.findViewById(R.id.color_picker_ok).performClick();
		// The mask drops the alpha byte so the value matches the rgb column, which holds 24 bits.
		int colour = ((ColorPickerPanelView) host.current().findViewById(R.id.activity_schedule_base_new_rgb_color_panel)).getColor() & 0xFFFFFF;
		// On the base screen this action-bar button saves the schedule.
		host.current().findViewById(R.id.actionbar_setting_activity_logout).performClick();

		host.waitFor("schedule 2 saved", () -> !schedules(7).isEmpty());
		// The value column holds the red byte of the colour as a signed byte: for colour 0xC04020
		// that is 0xC0, written as -64, with 12599328 in the rgb column. Id 2 is the one the HC
		// answered, its next free id after schedule 1.
		assertEquals("2 2 07:05-08:10 1000001 " + (byte) (colour >> 16) + " " + colour, schedules(7));
		// The HC stored schedule 2 as on.
		assertEquals(2, (int) host.hc.schedules().get(2));
		ListView shown = (ListView) host.current().findViewById(R.id.activity_schedule_list_schedule);
		// After the save the schedule list is current again and shows the new row once its cursor
		// is loaded.
		host.waitFor("the new row", () -> shown.getChildCount() == 1);
		View row = row(shown, 0);
		assertEquals("07:05", ((TextView) row.findViewById(R.id.item_listview_schedule_on)).getText().toString());
		// ColorDrawable gives ARGB, so the opaque alpha is added back before comparing.
		assertEquals(colour | 0xFF000000, ((ColorDrawable) row.findViewById(R.id.item_listview_schedule_imv_on).getBackground()).getColor());
	}

	@Test
	public void editRewritesTheScheduleUnderTheAckId() throws Exception {
		ListView list = openSchedules(1);
		// In edit mode, tapping a row opens it in the base screen.
		host.current().findViewById(R.id.actionbar_schedule_list_edit).performClick();
		host.step();
		row(list, 0).findViewById(R.id.item_listview_schedule_linear_schedule_off).performClick();
		host.step();
		TextView off = (TextView) host.current().findViewById(R.id.activity_schedule_base_tv_picker_time_off);
		// The base screen fills its fields after loading the schedule; 22:00 is schedule 1's end
		// time.
		host.waitFor("the schedule loaded", () -> off.getText().toString().equals("22:00"));

		pickTime(R.id.activity_schedule_base_img_picker_time_off, 23, 15);
		// 65535: the HC has no free slot, and the schedule stays as it was
		host.hc.command("answer 65535");
		host.current().findViewById(R.id.actionbar_setting_activity_logout).performClick();
		// The expected text is read from the app's resources, so the comparison does not hang on
		// the wording.
		String overload = host.current().getString(R.string.txt_error_overload_schedule_HC);
		host.waitFor("the overload message", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& overload.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The table still has schedule 1, on, with its old end time.
		assertTrue(schedules(1).startsWith("1 2 18:30-22:00 "));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// With answer off the HC saves normally: an edit removes the old id and stores the
		// schedule under its next id.
		host.hc.command("answer off");
		host.current().findViewById(R.id.actionbar_setting_activity_logout).performClick();

		host.waitFor("schedule rewritten", () -> schedules(1).startsWith("2 "));
		// The row moved to id 2 with the new end 23:15; rgb 2<<16 is 131072, whose red byte 2
		// equals the value column, as in the add test.
		assertEquals("2 2 18:30-23:15 1111100 2 " + (2 << 16), schedules(1));
		// Only the new id remains at the HC, and it is on.
		assertEquals("{2=2}", host.hc.schedules().toString());
		ListView shown = (ListView) host.current().findViewById(R.id.activity_schedule_list_schedule);
		host.waitFor("the list", () -> shown.getChildCount() == 1);
		assertEquals("23:15", ((TextView) row(shown, 0).findViewById(R.id.item_listview_schedule_off)).getText().toString());
	}

	@Test
	public void addWithNeitherTimeShowsTheMessageAndSendsNothing() throws Exception {
		openSchedules(1);
		// The table as it was, so the check at the end can see that nothing changed.
		String before = schedules(1);
		host.current().findViewById(R.id.actionbar_schedule_list_add).performClick();
		host.step();
		host.current().findViewById(R.id.actionbar_setting_activity_logout).performClick();
		host.step();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.current().getString(R.string.txt_have_no_schedule),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Half a second lets any request the app would send arrive, so the zero count below is not
		// just early.
		host.runFor(500);
		assertEquals(0, host.hc.received(SCHEDULE, 1));
		assertEquals(before, schedules(1));
	}

	/** Taps the schedule icon of the device's row and waits for its schedule list. */
	private ListView openSchedules(int deviceId) {
		View row = deviceRow(deviceId);
		// Device 7's row uses the RGB layout, whose schedule icon has its own id; every other
		// device id is taken as an on/off row.
		int icon = deviceId == 7 ? R.id.item_list_device_rgb_img_schedule : R.id.item_listview_device_onoff_img_schedule;
		row.findViewById(icon).performClick();
		host.step();
		ListView list = (ListView) host.current().findViewById(R.id.activity_schedule_list_schedule);
		// The adapter's cursor stays null until the list's loader delivers, so this wait marks the
		// list as filled.
		host.waitFor("the schedule list", () -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
		return list;
	}

	private View deviceRow(int deviceId) {
		// Lets pending main-thread work finish first, since this is also called right after
		// leaving the schedule screen.
		host.step();
		ListView list = (ListView) host.current().findViewById(R.id.fragment_device_list);
		host.waitFor("the device list", () -> list.getCount() > 0);
		// The list's item ids are device ids, so the row is found by id, not by position; no match
		// fails the test.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == deviceId)
				return row(list, i);
		throw new AssertionError("no row for device " + deviceId);
	}

	/** The on-screen view of a list's row, scrolled into sight. */
	private View row(ListView list, int position) {
		// setSelection scrolls toward the row, and the wait lets the list lay out until the
		// position lies between the first and last visible ones.
		list.setSelection(position);
		host.waitFor("row " + position, () -> list.getChildCount() > 0 && position >= list.getFirstVisiblePosition()
				&& position <= list.getLastVisiblePosition());
		// Only visible rows have child views, so the child index is position minus the first
		// visible position; with rows 3 to 8 visible, position 5 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the time wheel from the given picker icon, turns it to the time and saves. */
	private void pickTime(int picker, int hour, int minute) {
		host.current().findViewById(picker).performClick();
		host.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker wheel = (TimePicker) dialog.findViewById(R.id.timePicker);
		// setHour takes a 24-hour value, so 23 and 15 give 23:15.
		wheel.setHour(hour);
		wheel.setMinute(minute);
		dialog.findViewById(R.id.dialog_wheeltime_save).performClick();
		host.step();
	}

	/**
	 * Sends a press and release at the same moment and place, given as fractions of the view's
	 * size; 0.4 of a 500-pixel width is x 200.
	 */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0));
	}

	private static int resource(View image) {
		// Robolectric's shadow records the resource id the drawable was created from, so images
		// are compared by resource id; a view that is not an ImageView throws ClassCastException.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The device's schedules in the app's database: id, state, times, days Mon..Sun, state value and colour. */
	private String schedules(int deviceId) {
		StringBuilder out = new StringBuilder();
		try (Cursor c = host.current().getContentResolver().query(TBL_Schedule.CONTENT_URI_SCHEDULE_DEVICE, null,
				"device_id=?", new String[] { "" + deviceId }, null)) {
			// Rows are joined by newlines, and no rows give an empty string, which the delete test
			// waits for.
			while (c.moveToNext()) {
				if (out.length() > 0)
					out.append('\n');
				// Column 0 is taken as the schedule id and the other columns are looked up by
				// name; after the edit test, schedule 2 of device 1 reads "2 2 18:30-23:15 1111100
				// 2 131072".
				out.append(String.format("%d %d %02d:%02d-%02d:%02d ", c.getInt(0), c.getInt(c.getColumnIndex("state")),
						c.getInt(c.getColumnIndex("hour")), c.getInt(c.getColumnIndex("minute")),
						c.getInt(c.getColumnIndex("hour_end")), c.getInt(c.getColumnIndex("minute_end"))));
				// One digit per day, from Monday to Sunday.
				for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" })
					out.append(c.getInt(c.getColumnIndex(day)));
				out.append(' ').append(c.getInt(c.getColumnIndex("value"))).append(' ').append(c.getInt(c.getColumnIndex("rgb")));
			}
		}
		return out.toString();
	}
}
