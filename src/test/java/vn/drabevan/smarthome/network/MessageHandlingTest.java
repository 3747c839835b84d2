/*
 * Checks one behaviour at a time of the older message classes: the bytes a message generates and
 * whether they survive a trip through a Parcel. It also checks what an ack or failure handler
 * writes through the content provider and database, and how HC notices are parsed and applied. The
 * last test shows how the older Config parser steps over a scene device it does not know. Queries
 * go through text(), which reads the first row only.
 */
package vn.drabevan.smarthome.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.LumiDatabase;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;

/** The older messages: their bytes, parcels, HC notices and what an ack stores in the tables. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Test
	public void messagesKeepTheirIdAndReadBackFromAParcel() {
		// The second generated byte equals the first constructor argument, 9.
		assertEquals(9, new DelSchedule(9, 1, 2, 3, 4).generateByteArray()[1]);

		ControlRGB rgb = new ControlRGB(1, 2, 3, new int[] { 5 }, new int[] { 10, 20, 30 }, new int[] { 7 });
		ControlRGB rgbBack = new ControlRGB();
		// A fresh ControlRGB is filled from the parcel, so equal byte arrays show that every field
		// shaping the message came back.
		rgbBack.readFromParcel(parcel(rgb));
		assertArrayEquals(rgb.generateByteArray(), rgbBack.generateByteArray());

		CreateScene scene = new CreateScene(1, 2, 3, "Night", 4, 0, new Time(22, 15),
				new int[] { 5 }, new int[] { 1 }, null, null);
		byte[] sent = scene.generateByteArray();
		// Here the same object reads its own parcel back, so a field that readFromParcel does not
		// touch keeps its old value; equal bytes still show that writing and reading use the same
		// field order.
		scene.readFromParcel(parcel(scene));
		assertArrayEquals(sent, scene.generateByteArray());
	}

	@Test
	public void schedulesStoredOnAckKeepTheirIdAndOneStateRow() {
		// On a successful send, schedule 201 is stored under its own id, with a DeviceState row
		// whose value is the first state byte, 4.
		new CreateSchedule(1, 2, 3, 201, 1, 5, false, new boolean[7], new Time(6, 30), new Time(7, 0),
				new byte[] { 4, 0 }).doIfSendSuccessful(context);
		assertEquals("4", text("SELECT value FROM Schedule JOIN DeviceState"
				+ " ON Schedule.state_id = DeviceState._id WHERE Schedule._id = 201"));

		// Counted after the create, so the edit below can be measured against it.
		int states = Integer.parseInt(text("SELECT count(*) FROM DeviceState"));
		new EditSchedule(1, 2, 3, 201, 1, 5, false, new boolean[7], new Time(6, 30), new Time(7, 0),
				new byte[] { 1, 2, 3 }, false).doIfSendSuccessful(context);
		// The count is unchanged after the edit, so editing schedule 201 reused its state row
		// instead of adding one.
		assertEquals(String.valueOf(states), text("SELECT count(*) FROM DeviceState"));

		UpdateScheduleInfo notice = new UpdateScheduleInfo(1);
		byte[] info = { (byte) 226, 3, 1, (byte) 230, 1, 5, (byte) 0xC1, 6, 30, 7, 45, 4 };
		// The notice is parsed from raw bytes and then applied; the assertion below reads from
		// them schedule 230 for device 5, starting at 6:30.
		notice.parseMessage(info, info.length);
		notice.doWhenReceived(context);
		assertEquals("5 6 30", text("SELECT device_id, hour, minute FROM Schedule WHERE _id = 230"));
	}

	@Test
	public void noticesForAnotherUserChangeNothing() {
		// Set to a known value that the assertion compares after both notices have been handled.
		LumiHome.HC_Config_ver = 7;
		UpdateSceneDeleted scenes = new UpdateSceneDeleted(1);
		byte[] sceneNotice = { (byte) 216, 3, 2, 1, 4 };
		scenes.parseMessage(sceneNotice, sceneNotice.length);
		scenes.doWhenReceived(context);
		UpdateScheduleDeleted schedules = new UpdateScheduleDeleted(1);
		byte[] scheduleNotice = { (byte) 231, 2, 4, 3 };
		schedules.parseMessage(scheduleNotice, scheduleNotice.length);
		schedules.doWhenReceived(context);
		assertEquals(7, LumiHome.HC_Config_ver);
	}

	@Test
	public void deleteAckForAScheduleWithNoLocalRowStillReportsSuccess() {
		// Schedule 250 has no row, yet the ack still sends the success broadcast, which is checked
		// as the first intent the application broadcast.
		new DelSchedule(1, 2, 3, 250, 5).doIfSendSuccessful(context);
		assertEquals(context.getString(R.string.txt_broadcast_del_schedule_sucessful),
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void rgbControlOfAHighDeviceIdClearsItsControlFlag() {
		ContentValues device = new ContentValues();
		device.put("_id", 200);
		device.put("is_control", 1);
		// The row starts with is_control 1, so that clearing it to 0 can be seen.
		resolver.insert(TBL_Device.CONTENT_URI_DEVICES, device);
		// 200 does not fit a signed Java byte, where it would read as -56, yet the failure handler
		// still finds the row and clears its flag.
		new ControlRGB(1, 2, 3, new int[] { 200 }, new int[] { 10, 20, 30 }, new int[] { 7 })
				.doIfSendFail(context);
		assertEquals("0", text("SELECT is_control FROM Device WHERE _id = 200"));
	}

	@Test
	public void configSkipsASceneDeviceItDoesNotKnowAndReadsOn() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(163);
		b.write(1); // one room: id 1, name, floor 0
		b.write(1);
		b.write(new byte[31], 0, 31);
		b.write(1); // one device: id 5 in room 1, name, type 1, state 1, no schedule
		b.write(5);
		b.write(1);
		b.write(new byte[20], 0, 20);
		b.write(new byte[] { 1, 1, 0 }, 0, 3);
		b.write(2); // scene 1 lists device 9 that the HC did not list, then device 5; scene 2 lists 5
		// Each array holds a scene id, its device count, then device and state pairs: {1, 2, 9, 1,
		// 5, 1} is scene 1 with devices 9 and 5, both at state 1. Each scene is written as its id
		// and two more bytes, 33 zero bytes, the count, a zero byte, then the pairs.
		for (int[] scene : new int[][] { { 1, 2, 9, 1, 5, 1 }, { 2, 1, 5, 0 } }) {
			b.write(new byte[] { (byte) scene[0], 1, 1 }, 0, 3);
			b.write(new byte[33], 0, 33);
			b.write(scene[1]);
			b.write(0);
			for (int i = 2; i < scene.length; i++) b.write(scene[i]);
		}
		b.write(new byte[] { 1, 5, 3 }, 0, 3); // device order: device 5 third
		// These statics are set before parsing and put back to 0 after, so other tests do not
		// parse with them.
		NetMessage.numOfTMDE = 1;
		NetMessage.numOfTMSE = 1;
		Config config = new Config();
		config.parseMessage(b.toByteArray(), b.size());
		NetMessage.numOfTMDE = 0;
		NetMessage.numOfTMSE = 0;

		Room room = config.getFloors().get(0).getRooms().get(0);
		StringBuilder scenes = new StringBuilder();
		for (Scene scene : room.getScenes()) scenes.append(scene.getId()).append(scene.getDevicesId());
		// Device 9 is dropped from scene 1, and scene 2 still reads as listing 5, so the parser
		// kept its place in the bytes after the skip.
		assertEquals("1[5]2[5]", scenes.toString());
		// The order bytes after the scenes still land on device 5, which also shows that reading
		// did not shift.
		assertEquals(3, room.getDevices().get(0).getOrderNum());
	}

	private static Parcel parcel(Parcelable message) {
		Parcel parcel = Parcel.obtain();
		message.writeToParcel(parcel, 0);
		// Rewinds after writing, which leaves the position at the end; reading from there would
		// find nothing.
		parcel.setDataPosition(0);
		return parcel;
	}

	private String text(String sql) {
		Cursor c = LumiDatabase.getDatabaseInstance(context).rawQuery(sql, null);
		StringBuilder text = new StringBuilder();
		// Only the first row is read, with its columns joined by spaces.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) text.append(i == 0 ? "" : " ").append(c.getString(i));
		}
		c.close();
		return text.toString();
	}
}
