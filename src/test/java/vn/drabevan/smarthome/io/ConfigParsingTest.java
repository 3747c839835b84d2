/*
 * Builds the HC's floor, room, device, schedule and scene frames byte by byte and runs each
 * through its parser. The parsed lists go into a login task's private fields, and the task's
 * private processData runs on them; the tests then check the SQLite rows that result. Setup runs
 * before every test and loads the same home each time: floors 1 and 2, rooms 10, 11 and 20,
 * devices 100, 101 and 200, schedule 7 and scene 5. The last two tests call
 * LumiDatabase.insertConfigData and SmartHomeProvider.insertConfigFromHCToDB directly on a
 * hand-built Floor, to show how a failed load and a successful load treat those rows.
 */
package vn.drabevan.smarthome.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.drabevan.smarthome.io.database.LumiDatabase;
import vn.drabevan.smarthome.io.model.Floor;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.network.newprotocol.DeviceConfig;
import vn.drabevan.smarthome.network.newprotocol.DeviceScheduleConfig;
import vn.drabevan.smarthome.network.newprotocol.FloorConfig;
import vn.drabevan.smarthome.network.newprotocol.HcMessage;
import vn.drabevan.smarthome.network.newprotocol.LumiMessage;
import vn.drabevan.smarthome.network.newprotocol.RoomConfig;
import vn.drabevan.smarthome.network.newprotocol.SceneConfig;
import vn.drabevan.smarthome.provider.SmartHomeProvider;
import vn.drabevan.smarthome.ui.login.LoginActivity;

/**
 * The HC's config frames, parsed by the config parsers, linked by the login task's processData and
 * stored by LumiDatabase.insertConfigData, read back from SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {
	/**
	 * Taken after processData has run, so every query sees the stored home.
	 */
	private SQLiteDatabase db;

	@Before
	public void loadHome() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).get();
		// The task serves only to own the floors, rooms, devices, schedules and scenes lists; the
		// lines below fill those private lists through list() instead of over a socket.
		LoginActivity.GetDataSocket task = activity.new GetDataSocket(activity, activity, 0);

		// floors: 1 "F1" and 2 "F2"
		list(task, "floors").addAll(parse(new FloorConfig(), new Body().s(2)
				.s(1).name("F1").s(0).s(2).name("F2").s(1).frame(3)).getFloors());
		// rooms 10, 11 on floor 1 and room 20 on floor 2
		list(task, "rooms").addAll(parse(new RoomConfig(), new Body().s(2)
				.s(1, 2).s(10).name("Living").s(1).s(11).name("Kitchen").s(2)
				.s(2, 1).s(20).name("Bed").s(1).frame(4)).getRooms());
		// a light (on) and a dimmer (level 5) in room 10, an RGB strip in room 20
		list(task, "devices").addAll(parse(new DeviceConfig(), new Body().s(2)
				.s(10, 2).s(100).name("Lamp").b(1).s(1).b(2, 0, 0, 0, 0)
				.s(101).name("Dim").b(2).s(2).b(5, 0, 0, 0, 0)
				.s(20, 1).s(200).name("Strip").b(7).s(1).b(0x10, 0x20, 0x30, 0, 0).frame(5)).getDevices());
		// schedule 7 of the dimmer: on, 06:30 to 07:45, repeat on Monday and Sunday, level 6
		list(task, "schedules").addAll(parse(new DeviceScheduleConfig(), new Body().s(1)
				.s(7).b(1, 6, 30, 7, 45, 0xC1).s(101).b(6, 0, 0, 0, 0).frame(6)).getSchedules());
		// scene 5 of room 10 at 22:15, repeat on Tuesday: lamp off, dimmer level 3, and device 999
		// that the HC did not list
		list(task, "scenes").addAll(parse(new SceneConfig(), new Body().s(1)
				.s(5).name("Night").b(22, 15, 0xA0).s(10).s(3)
				.s(100).b(0, 0, 1, 0, 0, 0, 0).s(101).b(0, 0, 3, 0, 0, 0, 0)
				.s(999).b(0, 0, 2, 0, 0, 0, 0).frame(7)).getScenes());

		// processData is private, so reflection reaches it, and it runs only once all five lists
		// are filled. invoke wraps any exception it throws in an InvocationTargetException, which
		// fails setup.
		Method processData = task.getClass().getDeclaredMethod("processData");
		processData.setAccessible(true);
		processData.invoke(task);
		db = LumiDatabase.getDatabaseInstance(activity);
	}

	@Test
	public void roomsLandUnderTheirFloorAndDevicesUnderTheirRoomWithTheirState() {
		// Room.stt is the short after each room name: 1 and 2 for Living and Kitchen, 1 for Bed.
		// The floor name shows which floor group of the room frame each room came from.
		assertEquals("10 Living 1 F1;11 Kitchen 2 F1;20 Bed 1 F2", rows(
				"SELECT Room._id, Room.name, Room.stt, Floor.name FROM Room"
						+ " JOIN Floor ON Room.floor_id = Floor._id ORDER BY Room._id"));
		// type_id is the byte after the name, and value is the first of the five state bytes (2
		// for Lamp, 5 for Dim). The strip's first state byte is 0x10, yet its value reads 1, so
		// for type 7 this column is not taken from that byte.
		assertEquals("100 Lamp 10 1 2;101 Dim 10 2 5;200 Strip 20 7 1", rows(
				"SELECT Device._id, name, room_id, type_id, value FROM Device"
						+ " JOIN DeviceState ON Device.state_id = DeviceState._id ORDER BY Device._id"));
		// The strip's first three state bytes packed into one int: 0x10 << 16 | 0x20 << 8 | 0x30 =
		// 1048576 + 8192 + 48 = 1056816.
		assertEquals("1056816", rows("SELECT rgb FROM Device JOIN DeviceState"
				+ " ON Device.state_id = DeviceState._id WHERE Device._id = 200"));
	}

	@Test
	public void aDeviceScheduleKeepsItsTimesDaysAndState() {
		// From the bytes 1, 6, 30, 7, 45, 0xC1 the row gets state 1, start 06:30 and end 07:45.
		// 0xC1 is 1100 0001, which sets repeat, Monday and Sunday and leaves Tuesday to Saturday
		// at 0. The value 6 is the first state byte after device id 101.
		assertEquals("7 101 1 1 1 0 0 0 0 0 1 6 30 7 45 6", rows(
				"SELECT Schedule._id, device_id, state, repeat, monday, tuesday, wednesday, thursday,"
						+ " friday, saturday, sunday, hour, minute, hour_end, minute_end, value"
						+ " FROM Schedule JOIN DeviceState ON Schedule.state_id = DeviceState._id"));
	}

	@Test
	public void aSceneKeepsItsTimeAndTheListedDevicesWithTheirStates() {
		// repeat holds the whole day byte as sent, 0xA0 = 160 (repeat plus Tuesday), not a 0 or 1
		// flag as in the Schedule row.
		assertEquals("5 Night 10 22 15 160 1", rows(
				"SELECT _id, name, room_id, hour, minute, repeat, state FROM Scene"));
		// Device 999 was never in the device frame and gets no DeviceScene row, while 100 and 101
		// do. Each value is the third of the seven bytes after the device id: 1 and 3.
		assertEquals("5 100 1;5 101 3", rows("SELECT scene_id, device_id, value FROM DeviceScene"
				+ " JOIN DeviceState ON DeviceScene.state_id = DeviceState._id ORDER BY device_id"));
	}

	@Test
	public void aLoadThatFailsKeepsTheHomeAndSaysSo() {
		// Built in memory only, so the room and floor keep their default id 0.
		Scene scene = new Scene(6, 10, "Day", 1, 0, new Time(8, 0));
		scene.getDevicesId().add(100); // a device without its state
		Room room = new Room();
		room.getScenes().add(scene);
		Floor floor = new Floor();
		floor.getRooms().add(room);
		// One id with no paired state is enough for insertConfigData to return false instead of
		// throwing.
		assertFalse(LumiDatabase.insertConfigData(new ArrayList<>(Arrays.asList(floor))));
		// The rooms from setup are all still there and no room 0 appears, so the failed load left
		// the earlier home as it was.
		assertEquals("10;11;20", rows("SELECT _id FROM Room ORDER BY _id"));
	}

	@Test
	public void theProviderStoresARoomsOrderNumber() {
		Room room = new Room();
		room.setId(30);
		room.setName("Hall");
		room.setStt(2);
		Floor floor = new Floor();
		floor.addRoom(room);
		SmartHomeProvider.insertConfigFromHCToDB(RuntimeEnvironment.getApplication(),
				new ArrayList<>(Arrays.asList(floor)));
		// Only one row comes back, so the provider's load replaced setup's three rooms instead of
		// adding room 30 beside them; stt is the 2 set on the Room.
		assertEquals("30 2", rows("SELECT _id, stt FROM Room"));
	}

	/**
	 * Rows come in cursor order, so only queries with ORDER BY, or with a single row, give a fixed
	 * string.
	 */
	private String rows(String sql) {
		StringBuilder text = new StringBuilder();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A ';' goes before the first column of every row but the first, which is found by
				// the builder still being empty; rows (10, Living) and (11, Kitchen) give "10
				// Living;11 Kitchen".
				text.append(i == 0 ? (text.length() == 0 ? "" : ";") : " ").append(c.getString(i));
			}
		}
		c.close();
		return text.toString();
	}

	/**
	 * Passes the whole frame, header and XOR byte included, with its full length, then returns the
	 * parser so that the getter for its parsed list can follow.
	 */
	private static <T extends HcMessage> T parse(T parser, byte[] frame) {
		parser.parseMessage(frame, frame.length);
		return parser;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Object> list(Object task, String name) throws Exception {
		Field field = task.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (ArrayList<Object>) field.get(task);
	}

	/** A config body; frame() puts the header, the body length and the XOR byte around it. */
	private static final class Body extends DataOutputStream {
		/**
		 * Writes into a ByteArrayOutputStream, which frame() reads back through the inherited out
		 * field.
		 */
		Body() {
			super(new ByteArrayOutputStream());
		}

		/**
		 * Each value becomes two bytes, high byte first, keeping only the low 16 bits, so s(2)
		 * writes 00 02.
		 */
		Body s(int... values) throws IOException {
			for (int v : values) writeShort(v);
			return this;
		}

		/**
		 * Each value keeps only its low 8 bits, so 0xC1 goes out as one byte even though it is
		 * above 127.
		 */
		Body b(int... values) throws IOException {
			for (int v : values) writeByte(v);
			return this;
		}

		/**
		 * Writes one length byte counting UTF-16 units, then two bytes per unit, so "F1" takes 1 +
		 * 4 = 5 bytes; a name over 255 units would get a wrapped length.
		 */
		Body name(String name) throws IOException {
			writeByte(name.length());
			write(name.getBytes(StandardCharsets.UTF_16BE));
			return this;
		}

		/**
		 * Reads the body written so far without closing the stream; the command goes in the third
		 * header byte, 3 to 7 for the frames in setup.
		 */
		byte[] frame(int command) throws IOException {
			byte[] body = ((ByteArrayOutputStream) out).toByteArray();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// The body length is split into a high and a low byte after ten leading bytes; a
			// 300-byte body would give 0x01 then 0x2C.
			frame.write(new byte[] { (byte) LumiMessage.CMD_TYPE_HC_TO_APP, (byte) LumiMessage.CMD_GROUP_USER,
					(byte) command, 0, 1, 0, 0, 0, 0, 0, (byte) (body.length >> 8), (byte) body.length });
			frame.write(body);
			// The XOR covers every byte written so far, header and body, and goes last, so it has
			// to come after frame.write(body).
			frame.write(LumiMessage.getCheckXor(frame.toByteArray(), frame.size()));
			return frame.toByteArray();
		}
	}
}
