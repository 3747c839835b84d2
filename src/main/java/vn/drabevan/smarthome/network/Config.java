/*
 * Parses the hub's full configuration frame into a floor/room tree holding devices, their
 * schedules and scenes. One cursor walks fixed sections in order: rooms, then numOfTMDE device
 * groups, then numOfTMSE scene groups, then an optional device order list. Rooms are grouped into
 * floors as they are read. Devices and scenes wait in local lists and are attached to rooms only
 * after every section is parsed. Each read is guarded by hasBytes, and a short frame ends parsing
 * at once.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;
import vn.drabevan.smarthome.io.model.Floor;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Schedule;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.provider.SmartHomeProvider;

public class Config extends HCMsg {

	/**
	 * Kept across calls and never cleared here, so parsing a second frame into the same object
	 * adds its floors beside the first.
	 */
	private ArrayList<Floor> floors = new ArrayList<>();

	public Config() {
		super(CMD_HC_CONFIG, 0);
	}

	/**
	 * process the CONFIG message received from the Gateway
	 * 
	 * @param input
	 *            the array of bytes to process
	 * @param length
	 *            the actual length of the input
	 */
	@Override
	public void parseMessage(byte[] input, int length) {
		if (isCorrectFormat(input, length)) {
			// The room count lives at byte 1, and a frame with nothing past it yields no floors.
			if (!hasBytes(input, length, 1, 1)) {
				return;
			}
			// number of rooms
			int NumberOfRoom = Byte2Unsigned(input[1]);
			System.out.println("number of room = " + NumberOfRoom);
			int currentPos = 2;
			// A room count of 0 moves straight on to the device groups.
			for (int i = 0; i < NumberOfRoom; i++) {
				// Each room record is 32 bytes: id, a 30-byte UTF-16BE name (15 code units) and
				// the floor id. A truncated record returns with floors holding only the rooms read
				// so far and no devices or scenes.
				if (!hasBytes(input, length, currentPos, 32)) {
					return;
				}
				// room
				Room room = new Room();

				// room_id
				int roomID = Byte2Unsigned(input[currentPos]);
				room.setId(roomID);
				currentPos++;

				// name
				byte[] name = new byte[30];
				for (int j = 0; j < 30; j++) {
					name[j] = input[currentPos];
					currentPos++;
				}
				try {
					room.setName(new String(name, "UTF-16BE"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// floor_id
				room.setFloor_id(Byte2Unsigned(input[currentPos]));
				currentPos++;

				System.out.println("Room_id = " + room.getId() + " Name = "
						+ room.getName() + " floor id=" + room.getFloor_id());

				// Rooms are grouped by floor id. The first room of a floor creates a Floor named
				// by SmartHomeProvider, and later rooms with that id join it; the empty-list
				// branch is the same creation step.
				if (floors.size() != 0) {
					boolean isNewFloor = true;
					for (int i1 = 0; i1 < floors.size(); i1++) {
						if (floors.get(i1).getId() == room.getFloor_id()) {
							isNewFloor = false;
							floors.get(i1).addRoom(room);
							break;
						}
					}
					if (isNewFloor) {
						Floor floor = new Floor();
						floor.setId(room.getFloor_id());
						floor.setName(SmartHomeProvider.getFloorName(floor
								.getId()));
						floor.addRoom(room);
						floors.add(floor);
					}
				} else {
					Floor floor = new Floor();
					floor.setId(room.getFloor_id());
					floor.setName(SmartHomeProvider.getFloorName(floor.getId()));
					floor.addRoom(room);
					floors.add(floor);
				}

			}

			// list of devices
			ArrayList<Device> devices = new ArrayList<>();
			// Devices arrive in numOfTMDE groups, each headed by a one-byte count, so an empty
			// group is just that byte.
			for (int numType = 1; numType <= NetMessage.numOfTMDE; numType++) {

				if (!hasBytes(input, length, currentPos, 1)) {
					return;
				}
				int NumOfDevices = Byte2Unsigned(input[currentPos]);
				Log.e("ban tin", "NumOfDevices: " + NumOfDevices);
				currentPos++;

				for (int i = 0; i < NumOfDevices; i++) {
					// The fixed device header is 23 bytes: id, room id, a 20-byte UTF-16BE name
					// and type id.
					if (!hasBytes(input, length, currentPos, 23)) {
						return;
					}
					// device
					Device device = new Device();

					// device_id
					device.setId(Byte2Unsigned(input[currentPos]));
					Log.e("deviceID ",
							"when don't check: "
									+ Byte2Unsigned(input[currentPos]));
					currentPos++;

					// room_id
					device.setRoom_id(Byte2Unsigned(input[currentPos]));
					currentPos++;

					// name
					byte[] dev_name = new byte[20];
					for (int k = 0; k < 20; k++) {
						dev_name[k] = input[currentPos];
						currentPos++;
					}
					try {
						device.setName(new String(dev_name, "UTF-16BE"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// type_id
					device.setType_id(Byte2Unsigned(input[currentPos]));
					currentPos++;

					// states
					int stateLength = SmartHomeProvider
							.getStateLengthByType(device.getType_id());
					// The type decides how many state bytes follow, and the check adds one for the
					// schedule count byte after them.
					if (stateLength >= 1) {
						if (!hasBytes(input, length, currentPos, stateLength + 1)) {
							return;
						}

						int[] state = new int[stateLength];
						for (int k2 = 0; k2 < stateLength; k2++) {
							state[k2] = Byte2Unsigned(input[currentPos]);
							currentPos++;
						}
						device.setDeviceState(SmartHomeProvider
								.getDeviceStateByType(device.getType_id(), state));

						// num of schedules
						int NumofSchedule = Byte2Unsigned(input[currentPos]);
						currentPos++;
						if (NumofSchedule != 0) {
							for (int x = 1; x <= NumofSchedule; x++) {
								// Each schedule record is 7 + stateLength bytes: id, state, a day
								// byte, start hour and minute, end hour and minute, then the
								// device's state values.
								if (!hasBytes(input, length, currentPos, 7 + stateLength)) {
									return;
								}
								int schedule_id = Byte2Unsigned(input[currentPos]);
								currentPos++;
								int schedule_state = Byte2Unsigned(input[currentPos]);
								currentPos++;

								// dayofWeek
								byte repeatAndDate = input[currentPos];
								currentPos++;
								boolean isRepeat = false, isMonday = false,
										isTuesday = false, isWnesday = false,
										isThusday = false, isFriday = false,
										isSatday = false, isSunday = false;
								// bit 7 is the repeat flag, bits 6..0 are Monday..Sunday
								for (int k = 0; k < 7 + 1; k++) {
									switch (k) {
									case 0:
										// Shifting left by k moves bit 7 - k into bit 7, and the
										// mask and shift bring it down to 0 or 1; sign extension
										// only fills bits above 7. For example, with 0x81, k = 0
										// sets isRepeat and k = 7 sets isSunday, while every other
										// day stays false.
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isRepeat = true;
										} else {
											isRepeat = false;
										}
										break;
									case 1:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isMonday = true;
										} else {
											isMonday = false;
										}
										break;
									case 2:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isTuesday = true;
										} else {
											isTuesday = false;
										}
										break;
									case 3:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isWnesday = true;
										} else {
											isWnesday = false;
										}
										break;
									case 4:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isThusday = true;
										} else {
											isThusday = false;
										}
										break;
									case 5:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isFriday = true;
										} else {
											isFriday = false;
										}
										break;
									case 6:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isSatday = true;
										} else {
											isSatday = false;
										}
										break;
									case 7:
										if ((repeatAndDate << k & 0x80) >> 7 == 1) {
											isSunday = true;
										} else {
											isSunday = false;
										}
										break;
									}
								}
								int hour = Byte2Unsigned(input[currentPos]);
								currentPos++;

								int minute = Byte2Unsigned(input[currentPos]);
								currentPos++;

								int hour_end = Byte2Unsigned(input[currentPos]);
								currentPos++;

								int minute_end = Byte2Unsigned(input[currentPos]);
								currentPos++;

								int[] stateDeviceofSchedule = new int[stateLength];
								for (int k = 0; k < stateLength; k++) {
									stateDeviceofSchedule[k] = Byte2Unsigned(input[currentPos]);
									currentPos++;
								}

								Schedule schedule = new Schedule(
										schedule_id, device.getId(), schedule_state, 
										isRepeat,
										isMonday, isTuesday, isWnesday,
										isThusday, isFriday, isSatday,
										isSunday, hour, minute, hour_end, minute_end,0);
								schedule.setDeviceState(SmartHomeProvider
										.getDeviceStateByType(
												device.getType_id(),
												stateDeviceofSchedule));
								// A schedule id already on this device is dropped, so the first
								// record with that id wins.
								boolean isRepeatedSchedule = false;
								for (int k = 0; k < device.getCountSchedule(); k++) {
									if (device.getSchedule(k).getId() == schedule
											.getId()) {
										isRepeatedSchedule = true;
										break;
									}
								}
								if (!isRepeatedSchedule)
									device.setSchedule(schedule);
							}

						}

						// Only the first device with a given id is kept, though a later
						// duplicate's bytes are still consumed.
						boolean isRepeatedDevice = false;
						for (int ii = 0; ii < devices.size(); ii++) {
							if (devices.get(ii).getId() == device.getId()) {
								isRepeatedDevice = true;
								break;
							}
						}
						if (!isRepeatedDevice) {
							devices.add(device);
							System.out
									.println("Device_id = "
											+ device.getId()
											+ " Name = "
											+ device.getName()
											+ " type = "
											+ device.getType_id()
											+ " room_id="
											+ device.getRoom_id()
											+ " value="
											+ device.getDeviceState()
													.getValue()
											+ " rgb="
											+ device.getDeviceState().getRGB()
											+ " blind_state="
											+ device.getDeviceState()
													.getBlind_state());
						}
					} else {
						// For a type without a state length the cursor moves past one byte only,
						// and the device is not kept.
						currentPos++;
					}
				}
			}
			// scenes
			ArrayList<Scene> scenes = new ArrayList<>();
			// list of scenes
			for (int numType = 1; numType <= NetMessage.numOfTMSE; numType++) {
				if (!hasBytes(input, length, currentPos, 1)) {
					return;
				}
				int NumOfScenes = Byte2Unsigned(input[currentPos]);
				currentPos++;

				for (int i = 0; i < NumOfScenes; i++) {
					// The fixed scene header is 38 bytes: id, state, room id, 30-byte name, mode,
					// two time bytes, and the normal and RGB device counts.
					if (!hasBytes(input, length, currentPos, 38)) {
						return;
					}

					// scene_id
					int scene_id = Byte2Unsigned(input[currentPos]);
					currentPos++;

					// scene_state
					int scene_state = Byte2Unsigned(input[currentPos]);
					currentPos++;

					// room_id
					int room_id = Byte2Unsigned(input[currentPos]);
					currentPos++;

					// name
					byte[] scene_name_byte = new byte[30];
					String scene_name = "";
					for (int j = 0; j < 30; j++) {
						scene_name_byte[j] = input[currentPos];
						currentPos++;
					}
					try {
						scene_name = new String(scene_name_byte, "UTF-16BE");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// scene mode
					int scene_mode = Byte2Unsigned(input[currentPos]);
					currentPos++;
					Time time = new Time(Byte2Unsigned(input[currentPos]),
							Byte2Unsigned(input[currentPos + 1]));
					currentPos += 2;

					// number of normal devices
					int NumOfNormalDevices = Byte2Unsigned(input[currentPos]);
					currentPos++;

					// number of RGB Devices
					int NumOfRGBs = Byte2Unsigned(input[currentPos]);
					currentPos++;

					// see as there is just one type
					int NumOfAllDevices = NumOfNormalDevices + NumOfRGBs;

					// number of devices
					ArrayList<Integer> devices_id = new ArrayList<>();
					ArrayList<DeviceState> devices_state = new ArrayList<>();

					int[] state;
					int device_id;
					int device_type;
					int stateLength;
					for (int j = 0; j < NumOfAllDevices; j++) {
						if (!hasBytes(input, length, currentPos, 1)) {
							return;
						}

						device_id = Byte2Unsigned(input[currentPos]);
						currentPos++;

						device_type = -1;
						// Types come only from devices kept above, so a scene entry resolves only
						// to a device that has a state length and was not a duplicate.
						searchDevice: for (Device dev : devices) {
							if (dev.getId() == device_id) {
								device_type = dev.getType_id();
								break searchDevice;
							}
						}
						// An id not found among the parsed devices is skipped with its state:
						// normal entries come first with one state byte, then RGB entries with
						// three. A type without a state length ends this scene's device list, and
						// the scene is still kept with the entries read so far.
						if (device_type == -1) {
							currentPos += (j < NumOfNormalDevices) ? 1 : 3;
							continue;
						}

						// get state
						stateLength = SmartHomeProvider
								.getStateLengthByType(device_type);
						if (stateLength == -1) {
							break;
						}
						// A truncated state returns at once, so this scene, later scenes and all
						// devices never reach the rooms.
						if (!hasBytes(input, length, currentPos, stateLength)) {
							return;
						}
						state = new int[stateLength];
						for (int k = 0; k < stateLength; k++) {
							state[k] = Byte2Unsigned(input[currentPos]);
							currentPos++;
						}

						devices_id.add(device_id);
						devices_state.add(SmartHomeProvider
								.getDeviceStateByType(device_type, state));
					}

					// Scenes are not checked for duplicate ids.
					Scene scene = new Scene(scene_id, room_id, scene_name,
							scene_state, devices_id, devices_state, scene_mode,
							time);
					scenes.add(scene);
					System.out.println("Scene: id=" + scene_id + " room_id="
							+ room_id + " name=" + scene_name + " state="
							+ scene_state + " mode=" + scene_mode + " hour="
							+ time.getHour() + " minute=" + time.getMinute());
				}
			}

			// optional device order section
			if (hasBytes(input, length, currentPos, 1)) {
				// The order section holds pairs of device id and order number, and every kept
				// device with that id gets the number. A truncated pair ends this loop instead of
				// returning, so rooms still receive their devices and scenes.
				int devSqLenght = Byte2Unsigned(input[currentPos]);
				currentPos++;
				for (int i = 0; i < devSqLenght; i++) {
					if (!hasBytes(input, length, currentPos, 2)) {
						break;
					}
					int deviceId = Byte2Unsigned(input[currentPos]);
					currentPos++;
					int numOrder = Byte2Unsigned(input[currentPos]);
					currentPos++;
					for (int j = 0; j < devices.size(); j++) {
						if (deviceId == devices.get(j).getId()) {
							devices.get(j).setOrderNum(numOrder);
						}
					}
				}

			}
			// Devices and scenes join each room whose id matches their room_id, and one with no
			// matching room stays out of the tree. The nested scans cost rooms × (devices +
			// scenes) comparisons.
			for (int t = 0; t < floors.size(); t++) {
				for (int w = 0; w < floors.get(t).getRooms().size(); w++) {
					for (int z = 0; z < devices.size(); z++) {
						if (floors.get(t).getRooms().get(w).getId() == devices.get(z).getRoom_id()) {
							floors.get(t).getRooms().get(w)
									.addDevice(devices.get(z));
						}
					}

					for (int q = 0; q < scenes.size(); q++) {
						if (floors.get(t).getRooms().get(w).getId() == scenes
								.get(q).getRoom_id()) {
							floors.get(t).getRooms().get(w)
									.addScene(scenes.get(q));
						}
					}
				}
			}
			devices.clear();
			scenes.clear();
		}
	}

	@Override
	public void doWhenReceived(Context context) {
	}

	public ArrayList<Floor> getFloors() {
		return floors;
	}

	/**
	 * True only when count bytes starting at pos lie within both the declared length and the
	 * array. For example, with length 10 and an 8-byte array, pos 6 and count 3 ends at 9 > 8 and
	 * fails; negative positions or counts also fail.
	 */
	private static boolean hasBytes(byte[] input, int length, int pos, int count) {
		return count >= 0 && pos >= 0 && pos + count <= Math.min(length, input.length);
	}

}
