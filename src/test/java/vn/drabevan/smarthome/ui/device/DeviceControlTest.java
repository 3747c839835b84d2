/*
 * Exercises each kind of device row on the living room's device page, the action bar's turn-all
 * buttons, a silent HC and a state that the HC pushes. logIn logs in, waits for the ten devices
 * and registers a receiver for the successful and failed control broadcasts, which appends each
 * action to results. acked and tap use the size of that list to wait for exactly one more
 * broadcast. Every check reads one of three places: the HC through hc.deviceState and hc.received,
 * the list's cursor through shown and await, or bound row views through row, shownRow, imageOf and
 * panelOf.
 */
package vn.drabevan.smarthome.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import standin.HomeController;
import vn.drabevan.smarthome.plus.R;

/**
 * Jobs 5 to 7 on the device page of the living room: a row's control, turn all on and off, and a
 * state that the HC pushes, each read back from the HC, the app's database and the row.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	/**
	 * Device ids in the home the HC serves. Each is also the _id of the device's row in the list's
	 * cursor and the item id the list reports.
	 */
	private static final int LIGHT = 1, DIMMER = 2, BLIND = 3, CURTAIN = 4, AIRCON = 5, HEATER = 6,
			RGB = 7, FAN = 8, AUDIO = 9, GATE = 10;

	private AppHost host;
	private HomeController hc;
	private Activity main;
	private ListView list;
	/**
	 * Control broadcast actions in arrival order. JUnit builds a new instance for each test, so
	 * the list starts empty in every test.
	 */
	private final List<String> results = new ArrayList<>();

	@Before
	public void logIn() throws Exception {
		host = new AppHost();
		hc = host.hc;
		main = host.loginToMain();
		list = main.findViewById(R.id.fragment_device_list);
		host.waitFor("the living room's devices", () -> list.getCount() == 10);
		IntentFilter filter = new IntentFilter(main.getString(R.string.txt_broadcast_device_control_successful));
		filter.addAction(main.getString(R.string.txt_broadcast_device_control_failed));
		// The receiver is registered on the activity, and these tests never recreate it.
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getAction());
			}
		}, filter);
	}

	@After
	public void close() {
		// Runs after every test, including failed ones, so each host is closed.
		host.close();
	}

	@Test
	public void eachControlOfARowReachesTheHcAndTheRow() {
		// on/off rows: the light is on, the others off
		for (int id : new int[] { LIGHT, AIRCON, HEATER, AUDIO, GATE }) {
			// Value 1 is off and 2 is on, so 3 - now flips it: the light starts at 2 and should
			// read 1 after the tap, and the others go from 1 to 2. await also waits for is_control
			// to drop back to 0 before the next row is tapped.
			int now = shown(id, "value");
			tap(row(id).findViewById(R.id.item_listview_device_onoff_img_onoff));
			await(id, "value", 3 - now);
			assertEquals(3 - now, hc.deviceState(id)[0]);
		}
		// A new row bound from the cursor must show the light's off image once its value is 1.
		assertEquals(R.drawable.img_light_off_selector, imageOf(row(LIGHT), R.id.item_listview_device_onoff_img_onoff));

		SeekBar seekBar = row(DIMMER).findViewById(R.id.item_listview_device_valuechange_seekbar_change);
		// Progress 6 is expected to be stored as value 7, one above the progress. The send is
		// started by calling the listener's onStopTrackingTouch, as a finished drag would.
		seekBar.setProgress(6);
		acked(() -> shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar));
		await(DIMMER, "value", 7);
		// A newly bound row reads progress 6 back from value 7.
		assertEquals(6, ((SeekBar) row(DIMMER).findViewById(R.id.item_listview_device_valuechange_seekbar_change)).getProgress());
		// The dimmer's own on/off image then switches it off, to value 1.
		tap(row(DIMMER).findViewById(R.id.item_listview_device_dimmer_img_onoff));
		await(DIMMER, "value", 1);
		assertEquals(1, hc.deviceState(DIMMER)[0]);

		// open, stop, close go to the HC as 11, 10, 12
		for (int id : new int[] { BLIND, CURTAIN }) {
			// For blind and curtain, the HC's state is checked right after each ack, with no await
			// on the list.
			tap(row(id).findViewById(R.id.item_list_device_blind_left));
			assertEquals(11, hc.deviceState(id)[0]);
			tap(row(id).findViewById(R.id.item_list_device_blind_stop));
			assertEquals(10, hc.deviceState(id)[0]);
			tap(row(id).findViewById(R.id.item_list_device_blind_right));
			assertEquals(12, hc.deviceState(id)[0]);
		}

		// The fan's left control moves its value to 2, and the centre text shows 1, one less than
		// the value. The right control then moves it to 3.
		tap(row(FAN).findViewById(R.id.item_list_device_fan_left));
		await(FAN, "value", 2);
		assertEquals("1", ((TextView) row(FAN).findViewById(R.id.item_list_device_fan_between)).getText().toString());
		tap(row(FAN).findViewById(R.id.item_list_device_fan_right));
		await(FAN, "value", 3);

		// a colour from the picker: pure green, which the row sends with 1 added to each part below 255
		row(RGB).findViewById(R.id.item_list_device_rgb_img_onoff).performClick();
		// The picker's view gets a size of 360 by 100 by hand, so that a touch-up at x = 120 maps
		// to a point in it and picks the colour.
		View field = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view);
		field.layout(0, 0, 360, 100);
		acked(() -> field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 0, 0)));
		host.runFor(700);
		assertEquals(0x01FF01, shown(RGB, "rgb"));
		// The HC is expected to hold five bytes: the three colour parts 1, 255, 1, then two zeros.
		assertArrayEquals(new byte[] { 1, (byte) 255, 1, 0, 0 }, hc.deviceState(RGB));
		// The panel's colour adds a full alpha byte, so 0x01FF01 becomes 0xFF01FF01.
		assertEquals(0xFF01FF01, panelOf(row(RGB)));
		// the name switches the lamp off, then on again with the colour it had
		assertEquals(R.drawable.img_rgb_on_selector, imageOf(shownRow(RGB), R.id.item_list_device_rgb_img_onoff));
		// The first tap on the name turns the lamp off. The stored rgb becomes 0x010101, which is
		// black with 1 added to each part because every part is below 255.
		tap(row(RGB).findViewById(R.id.item_list_device_rgb_txt_name));
		await(RGB, "rgb", 0x010101);
		// The wait lasts until the row on screen has been bound again with the off name
		// background. Only then is the black image read from it.
		host.waitFor("the lamp's row bound again", () -> shadowOf(shownRow(RGB).findViewById(R.id.item_list_device_rgb_txt_name)
				.getBackground()).getCreatedFromResId() == R.drawable.img_bg_rgb_name_off);
		assertEquals(R.drawable.img_rgb_black, imageOf(shownRow(RGB), R.id.item_list_device_rgb_img_onoff));
		// The second tap brings back 0x01FF01 and the same five bytes on the HC, so the colour
		// from before the lamp was switched off is kept.
		tap(row(RGB).findViewById(R.id.item_list_device_rgb_txt_name));
		await(RGB, "rgb", 0x01FF01);
		assertArrayEquals(new byte[] { 1, (byte) 255, 1, 0, 0 }, hc.deviceState(RGB));
	}

	@Test
	public void silentHcReleasesTheRowAfterThreeSends() {
		// With the HC muted, one click is expected to end in a failed broadcast after exactly
		// three sends of the device command. The light should still read 2 with is_control back at
		// 0, and the cannot-connect dialog should be showing.
		hc.command("mute on");
		// performClick is called directly rather than through tap, because tap asserts that a
		// successful broadcast arrives.
		row(LIGHT).findViewById(R.id.item_listview_device_onoff_img_onoff).performClick();
		host.waitFor("the failure", () -> !results.isEmpty());
		assertEquals(main.getString(R.string.txt_broadcast_device_control_failed), results.get(0));
		assertEquals(3, hc.received(HomeController.DEVICE, 1));
		await(LIGHT, "value", 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.txt_error_cannot_connect_HC), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void turnAllOffThenOnSendsOneCommandEach() {
		// Turn all off is expected to send a single device command, counted by hc.received, and to
		// leave the light and the dimmer at 1.
		tap(main.findViewById(R.id.layout_actionbar_turnoff));
		await(LIGHT, "value", 1);
		await(DIMMER, "value", 1);
		assertEquals(1, hc.received(HomeController.DEVICE, 1));

		tap(main.findViewById(R.id.layout_actionbar_turnon));
		// Turn all on sends one more command before any row is awaited, so the count is already 2.
		assertEquals(2, hc.received(HomeController.DEVICE, 1));
		for (int id : new int[] { LIGHT, DIMMER, AIRCON, HEATER, AUDIO, GATE }) {
			await(id, "value", 2);
			assertEquals(2, hc.deviceState(id)[0]);
		}
		// The fan keeps its value 3 instead of taking 2 as the on/off kinds do.
		assertEquals(3, shown(FAN, "value"));
	}

	@Test
	public void stateFromTheHcShowsInTheList() {
		// The pushed colour 200, 100, 0 is packed as 200 * 65536 + 100 * 256 = 13107200 + 25600 =
		// 13132800, which is 0xC86400. Unlike a colour picked in the app, no part gets 1 added.
		hc.command("set 7 200 100 0");
		host.waitFor("the pushed colour", () -> shown(RGB, "rgb") == 200 * 65536 + 100 * 256);
		assertEquals(0xFFC86400, panelOf(row(RGB)));
	}

	/** Taps a control of a row and waits for the app to take the HC's ack. */
	private void tap(View control) {
		acked(control::performClick);
	}

	private void acked(Runnable action) {
		// The broadcast count taken before the action marks which entry of results is the ack.
		// That entry must be the successful action, so a failure broadcast fails the test.
		int before = results.size();
		action.run();
		host.waitFor("the HC's ack", () -> results.size() > before);
		assertEquals(main.getString(R.string.txt_broadcast_device_control_successful), results.get(before));
	}

	/** Waits until the device's row in the list shows the value and takes taps again. */
	private void await(int id, String column, int expected) {
		// Both the value and is_control = 0 are required, because the value can already show while
		// the command still waits for its ack.
		host.waitFor("device " + id + " " + column + " " + expected,
				() -> shown(id, column) == expected && shown(id, "is_control") == 0);
	}

	/** A column of the device's row in the list's cursor, as the list shows it. */
	private int shown(int id, String column) {
		// The cursor is walked from its first row on every call. A missing id fails with an
		// AssertionError instead of returning a value.
		Cursor c = ((CursorAdapter) list.getAdapter()).getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			if (c.getInt(c.getColumnIndex("_id")) == id)
				return c.getInt(c.getColumnIndex(column));
		throw new AssertionError("no row for device " + id);
	}

	/** The device's row as the list binds it now. */
	private View row(int id) {
		// getView with no view to reuse binds a new row view that is not attached to the list. Its
		// controls still reach the adapter's listeners, but it is not the view on screen; shownRow
		// gives that one.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == id)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row for device " + id);
	}

	/** The device's row as the list shows it on the screen, scrolled into sight. */
	private View shownRow(int id) {
		// Precondition: the id is in the list, and the search stops at its position.
		int position = 0;
		while (list.getItemIdAtPosition(position) != id)
			position++;
		list.setSelection(position);
		int at = position;
		// setSelection scrolls the row into sight, and the wait covers the scroll and layout. The
		// child index is the position minus the first visible position: position 6 with position 2
		// first visible is child 4.
		host.waitFor("row " + at, () -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int imageOf(View row, int id) {
		// Returns the resource id that the ImageView's drawable was created from, taken from
		// Robolectric's shadow, so images are compared by resource id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int panelOf(View row) {
		// The colour of the row's panel as ARGB.
		return ((ColorPickerPanelView) row.findViewById(R.id.item_list_device_rgb_color_panel)).getColor();
	}
}
