/*
 * Decodes the controller's device-configuration message into a flat list of devices, each tagged
 * with the room it was listed under. parseMessage reads the header, checks the format, strips the
 * header, then walks rooms and, inside each room, devices in fixed binary layout. Each device's
 * five raw state bytes are kept and also turned into a typed state through SmartHomeProvider using
 * the device type. getDevices returns the list built by the last parse.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.provider.SmartHomeProvider;

public class DeviceConfig extends HcMessage {

	/*
	 * Struct Data : ----------------------------------------------
	 * 
	 * (16bit, skipped) + Room_count (16bit)
	 * 
	 * per room: Room_id (16bit) + Device_count (16bit)
	 * 
	 * per device: Device_id (16bit) + Device_name_length (8bit) +
	 * Device_name (length * 16bit) + Device_type (8bit) + Stt (16bit) +
	 * Device state (40bit)
	 */

	private ArrayList<Device> devices = new ArrayList<Device>();

	public DeviceConfig() {
		super(CMD_HC_CONFIG_DEVICE, CMD_GROUP_USER);
	}
	
	public ArrayList<Device> getDevices() {
		return devices;
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		// The header is stored even when the format check then rejects the message.
		header = this.parseHeader(input);
		if (isCorrectFormat(input, length)) {
			input = truncateHeader(input);
			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			DataInputStream dis = new DataInputStream(bais);

			try {
				// leading 16-bit field is not used
				dis.readShort();
				int room_count = dis.readShort();
				// Replaces any earlier result, so each call reflects only the latest message.
				devices = new ArrayList<Device>();

				for (int index = 0; index < room_count; index++) {
					int roomId = dis.readShort();

					int number_devices = dis.readShort();
					Log.e("Number of devices", "RoomId = " + roomId
							+ " device = " + number_devices);
					// Per-room buffer, merged only after all of that room's devices are read; an
					// IOException mid-room drops that room's partial devices but keeps earlier
					// rooms.
					ArrayList<Device> list = new ArrayList<Device>();

					for (int i = 0; i < number_devices; i++) {
						Device d = new Device();
						d.setRoom_id(roomId);
						d.setId(dis.readShort());
						// Count of UTF-16 code units, not bytes; a value of 3 means 6 bytes
						// follow.
						int deviceNameLength = dis.readUnsignedByte();
					
						byte[] device_name_byte = new byte[deviceNameLength * 2];
						dis.read(device_name_byte, 0, device_name_byte.length);
						
						String device_name = new String(device_name_byte,
								"UTF-16BE");
						d.setName(device_name);
						d.setType_id(dis.readByte());

						d.setStt(dis.readShort());
					
						byte[] stateBytes = new byte[5];
						dis.read(stateBytes, 0, 5);
						d.setStateBytes(stateBytes);
						int deviceState[] = new int[5];
						int p =0;
						for (byte b: stateBytes) {
							// Masked to 0..255, so byte 0xFF becomes 255.
							deviceState[p++] = (int) b & 0xFF;
						}
						d.setDeviceState(SmartHomeProvider
								.getDeviceStateByType(d.getType_id(),
										deviceState));
						list.add(d);
						Log.e("Parsed device",
								"device [id = " + d.getId() + " name = "
										+ d.getName() + "] Type = "
										+ d.getType_id() + " State byte = "
										+ Arrays.toString(stateBytes)
										+ " State = " + d
												.getDeviceState().getValue());

					}

					devices.addAll(list);
				}
				// Streams are closed only on the success path.
				dis.close();
				bais.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	

	@Override
	public void doWhenReceived(Context context) {

	}
}
