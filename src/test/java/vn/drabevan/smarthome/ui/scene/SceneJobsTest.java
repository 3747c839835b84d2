/*
 * Walks through scene jobs on the living room's scene page: running a scene, adding one, deleting
 * and editing scenes, and deleting a scene that has no devices. Tests find views by their visible
 * text with find and act on them through tap and clickInRow, which wait for the text, click, then
 * call host.step. Results are read back from the app's Scene, Device and DeviceScene tables and
 * from host.hc.scenes. How the HC behaves is switched step by step with host.hc.command. The tall
 * screen qualifier gives room for the rows that find, which only returns shown views, has to
 * match.
 */
package vn.drabevan.smarthome.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import standin.HomeController;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;

/** Scenes run, added, edited and deleted through the scene screens, against the stand-in HC. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SceneJobsTest {

	@Test
	public void runningASceneClosesTheProgressOnTheAckAndShowsTheErrorWhenTheHcIsSilent() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.step();

			tap(host, "Evening");
			// The latest dialog right after the tap is the scene's progress. It must close on the
			// ack, and the HC must count exactly one SCENE message for 0x03.
			Dialog progress = ShadowDialog.getLatestDialog();
			host.waitFor("the scene's ack", () -> !progress.isShowing());
			assertEquals(1, host.hc.received(HomeController.SCENE, 0x03));
			// Scene 1's state is expected to be 2 once it has run.
			assertEquals(2, sceneInt(main, 1, "state"));

			// acked only on its second send, after the screen has turned
			host.hc.command("mute on");
			tap(host, "Away");
			// Away's send is still pending while the activity is recreated. The queries that
			// follow keep using main, and they only read the database.
			host.recreate();
			host.hc.command("mute off");
			host.waitFor("the scene run", () -> sceneInt(main, 2, "state") == 2);

			// The HC stays muted this time, so the third run ends in the cannot-connect dialog.
			host.hc.command("mute on");
			tap(host, "Away");
			waitForMessage(host, main.getString(R.string.txt_error_cannot_connect_HC));
		}
	}

	@Test
	public void addingASceneSavesTheHcsIdWithItsDevicesOrSaysTheHcIsFull() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.step();
			main.findViewById(R.id.layout_actionbar_addScence).performClick();
			// The add screen lists the room's devices, and Heater being shown marks that list as
			// loaded.
			host.waitFor("the room's devices", () -> find(main.getWindow().getDecorView(), "Heater") != null);

			// Testing with no device picked gives the empty-scene message, which is dismissed with
			// the negative button.
			main.findViewById(R.id.activity_addscene_btn_test).performClick();
			waitForMessage(host, main.getString(R.string.txt_empty_scene));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

			((TextView) main.findViewById(R.id.activity_addscene_edt_name)).setText("Movie");
			// A row's schedule image picks the device for the scene, and the on/off image then
			// sets its state. The final asserts expect the light at 1 and the heater at 2.
			clickInRow(host, "Ceiling light", R.id.item_listview_device_onoff_img_schedule);
			clickInRow(host, "Heater", R.id.item_listview_device_onoff_img_schedule);
			clickInRow(host, "Heater", R.id.item_listview_device_onoff_img_onoff);
			// Two taps on the fan's image leave it showing img_fan_1. The fan is never picked with
			// its schedule image, so the saved scene holds only devices 1 and 6.
			clickInRow(host, "Ceiling fan", R.id.item_list_device_fan_img_onoff);
			clickInRow(host, "Ceiling fan", R.id.item_list_device_fan_img_onoff);
			ImageView fan = ((View) find(main.getWindow().getDecorView(), "Ceiling fan").getParent())
					.findViewById(R.id.item_list_device_fan_img_onoff);
			assertEquals(R.drawable.img_fan_1, shadowOf(fan.getDrawable()).getCreatedFromResId());

			// The wheel time dialog sets 21:15. The repeat dialog then gets items 5 and 6 ticked,
			// which the asserts below expect stored as repeat 0xFC.
			main.findViewById(R.id.activity_addscene_picker_time).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			TimePicker picker = time.findViewById(R.id.timePicker);
			picker.setCurrentHour(21);
			picker.setCurrentMinute(15);
			time.findViewById(R.id.dialog_wheeltime_save).performClick();
			main.findViewById(R.id.activity_addscene_btn_repeat).performClick();
			host.step();
			AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(days).clickOnItem(5);
			shadowOf(days).clickOnItem(6);
			days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			main.findViewById(R.id.activity_addscene_btn_test).performClick();
			// Testing a filled scene applies it to the devices: in the Device table the light's
			// value becomes 1 and the heater's becomes 2.
			host.waitFor("the tested states", () -> deviceValue(main, 1) == 1 && deviceValue(main, 6) == 2);

			// While the HC is full, a save with actionbar_setting_activity_logout gives the
			// overload message. After full off, the same button saves the scene.
			host.hc.command("full on");
			main.findViewById(R.id.actionbar_setting_activity_logout).performClick();
			waitForMessage(host, main.getString(R.string.txt_overloadScene));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			host.hc.command("full off");
			main.findViewById(R.id.actionbar_setting_activity_logout).performClick();
			host.waitFor("the new scene in the list", () -> main.findViewById(R.id.fragment_scene_list_scene) != null
					&& find(main.findViewById(R.id.fragment_scene_list_scene), "Movie") != null);

			// The HC now holds scenes 1 to 3, with the new one as 3, and Scene row 3 has the
			// chosen time and repeat.
			assertEquals(Map.of(1, "Evening", 2, "Away", 3, "Movie"), host.hc.scenes());
			assertEquals(List.of(21, 15, 0xFC), List.of(sceneInt(main, 3, "hour"), sceneInt(main, 3, "minute"),
					sceneInt(main, 3, "repeat")));
			// Only the two picked devices are stored, with the states set above.
			assertEquals(Map.of(1, 1, 6, 2), sceneDevices(main, 3));
		}
	}

	@Test
	public void deletingAndEditingScenesRewriteTheirRowsOnTheAck() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.step();
			// Edit mode shows a delete control on each scene row.
			main.findViewById(R.id.layout_actionbar_editScence).performClick();
			host.step();

			clickInRow(host, "Away", R.id.item_listview_scene_edit_delete);
			// After the delete's ack, scene 2's row is gone, so sceneInt gives -1, and its
			// DeviceScene rows are gone with it.
			host.waitFor("the scene deleted", () -> find(main.findViewById(R.id.fragment_scene_list_scene), "Away") == null);
			assertEquals(-1, sceneInt(main, 2, "hour"));
			assertEquals(Map.of(), sceneDevices(main, 2));

			// Tapping a scene in edit mode opens its editor, and the colour lamp appearing marks
			// the scene's devices as loaded.
			tap(host, "Evening");
			host.waitFor("the scene's devices", () -> find(main.getWindow().getDecorView(), "Colour lamp") != null);
			((TextView) main.findViewById(R.id.activity_addscene_edt_name)).setText("Late evening");
			// Evening held devices 1, 2 and 7. This tap leaves 1 and 7, which is what the saved
			// scene is expected to hold.
			clickInRow(host, "Wall dimmer", R.id.item_listview_device_dimmer_img_schedule);
			main.findViewById(R.id.activity_addscene_picker_time).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(20);
			time.findViewById(R.id.dialog_wheeltime_save).performClick();
			// status 0: the HC failed to save it, and the scene stays as it was
			host.hc.command("answer 0");
			main.findViewById(R.id.actionbar_setting_activity_logout).performClick();
			waitForMessage(host, main.getString(R.string.txt_error_cannot_connect_HC));
			// Hour 19 is the hour Evening already had, unchanged by the failed save.
			assertEquals(19, sceneInt(main, 1, "hour"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// With the HC answering normally again, the same save goes through.
			host.hc.command("answer off");
			main.findViewById(R.id.actionbar_setting_activity_logout).performClick();
			host.waitFor("the edited scene in the list", () -> main.findViewById(R.id.fragment_scene_list_scene) != null
					&& find(main.findViewById(R.id.fragment_scene_list_scene), "Late evening") != null);
			// the editor's device loader went with it
			assertNull(((FragmentActivity) main).getSupportLoaderManager().getLoader(1));

			// The edit is saved as a new scene. The HC holds only id 3, scene 1's row is gone, and
			// its DeviceScene rows now sit under 3.
			assertEquals(Map.of(3, "Late evening"), host.hc.scenes());
			assertEquals(-1, sceneInt(main, 1, "hour"));
			// Hour 20 comes from the picker. The minute and repeat are expected to be 0.
			assertEquals(List.of(20, 0, 0), List.of(sceneInt(main, 3, "hour"), sceneInt(main, 3, "minute"),
					sceneInt(main, 3, "repeat")));
			assertEquals(Set.of(1, 7), sceneDevices(main, 3).keySet());
			assertEquals(Map.of(), sceneDevices(main, 1));

			// acked only on its second send, after the screen has turned
			tap(host, "Late evening");
			// From here, views come from host.current(), because recreate replaces the activity
			// that holds the editor.
			host.waitFor("the scene's devices", () -> find(host.current().getWindow().getDecorView(), "Colour lamp") != null);
			((TextView) host.current().findViewById(R.id.activity_addscene_edt_name)).setText("Night");
			host.hc.command("mute on");
			host.current().findViewById(R.id.actionbar_setting_activity_logout).performClick();
			host.recreate();
			host.hc.command("mute off");
			// The rename is saved as another new scene, id 4, with the hour 20 carried over.
			host.waitFor("the scene renamed", () -> sceneInt(main, 4, "hour") == 20);
			assertEquals(Map.of(4, "Night"), host.hc.scenes());
		}
	}

	@Test
	public void deletingASceneWithoutDevicesClosesItsProgress() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			// Scene 2's DeviceScene rows are removed straight through the provider, so Away is
			// deleted with no devices and its progress must still close.
			main.getContentResolver().delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, "scene_id=?", new String[] { "2" });
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.step();
			main.findViewById(R.id.layout_actionbar_editScence).performClick();
			host.step();

			clickInRow(host, "Away", R.id.item_listview_scene_edit_delete);
			Dialog progress = ShadowDialog.getLatestDialog();
			host.waitFor("the progress closed", () -> !progress.isShowing());
			assertEquals(-1, sceneInt(main, 2, "hour"));
		}
	}

	private static void clickInRow(AppHost host, String name, int id) {
		// Waits until the text is shown, then clicks the view with the given id inside that text
		// view's parent, the row that holds the name, and steps the host once.
		host.waitFor(name, () -> find(host.current().getWindow().getDecorView(), name) != null);
		((View) find(host.current().getWindow().getDecorView(), name).getParent()).findViewById(id).performClick();
		host.step();
	}

	private static int deviceValue(Activity main, int id) {
		try (Cursor c = main.getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, null, "Device._id=?",
				new String[] { String.valueOf(id) }, null)) {
			// Returns -1 when no device has that id.
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("value")) : -1;
		}
	}

	/** Device id to state value of a scene's DeviceScene rows. */
	private static Map<Integer, Integer> sceneDevices(Activity main, int scene) {
		// If two rows name the same device, the later row overwrites the earlier one in the map.
		Map<Integer, Integer> devices = new HashMap<>();
		try (Cursor c = main.getContentResolver().query(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, null, "scene_id=?",
				new String[] { String.valueOf(scene) }, null)) {
			while (c.moveToNext())
				devices.put(c.getInt(c.getColumnIndex("device_id")), c.getInt(c.getColumnIndex("value")));
		}
		return devices;
	}

	private static void waitForMessage(AppHost host, String message) {
		host.waitFor(message, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog whose message equals the text counts, so a dismissed dialog
			// with the same message does not end the wait.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	private static void tap(AppHost host, String text) {
		host.waitFor(text, () -> find(host.current().getWindow().getDecorView(), text) != null);
		find(host.current().getWindow().getDecorView(), text).performClick();
		host.step();
	}

	private static View find(View view, String text) {
		// Searches the view tree depth-first, and the first shown TextView with exactly that text
		// wins. A name that appears twice returns the one earlier in child order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Reads one column of one Scene row as an int. It returns -1 when the row is missing, which is
	 * how the tests check that a scene was deleted.
	 */
	private static int sceneInt(Activity main, int id, String column) {
		try (Cursor c = main.getContentResolver().query(TBL_Scene.CONTENT_URI_SCENE, new String[] { column },
				"_id=?", new String[] { String.valueOf(id) }, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}
}
