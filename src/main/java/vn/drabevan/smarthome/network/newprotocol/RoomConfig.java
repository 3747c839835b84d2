/*
 * Parses the HC room configuration packet into a flat list of Room objects, each tagged with the
 * id of the floor it was listed under. parseMessage replaces the shared header from the input,
 * checks the command byte, then reads the body after the 10-byte header with a DataInputStream in
 * wire order.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Room;

public class RoomConfig extends HcMessage {

	/**
	 * Accumulates across parseMessage calls: rooms are appended and never cleared, so parsing
	 * twice duplicates entries.
	 */
	private ArrayList<Room> rooms = new ArrayList<Room>();

	/**
	 * Constructor
	 */
	public RoomConfig() {
		super(LumiMessage.CMD_HC_CONFIG_ROOM, LumiMessage.CMD_GROUP_USER);
	}

	/**
	 * Get {@link #rooms}
	 * 
	 * @return {@link #rooms}
	 */
	public ArrayList<Room> getRooms() {
		return this.rooms;
	}

	/*
	 * (non-Javadoc)
	 * @see vn.drabevan.smarthome.network.newprotocol.HcMessage#parseMessage(byte[], int)
	 */
	@Override
	public void parseMessage(byte[] array, int length) {
		// The header must be parsed first, because isCorrectFormat compares against
		// header.commandCode.
		header = parseHeader(array);
		if (isCorrectFormat(array, length)) {
			/*
			 * Data of RoomConfig
			 * +--------+---------------------------------------------------+
			 * | Body Packet Len (Total)  2 bytes                 Short      |
			 * +--------+---------------------------------------------------+
			 * | Total Floors    ||  2 bytes     ||      Short             ||
			 * +--------+---------------------------------------------------+
			 * |              | n floor id  ||  2 bytes  ||  Short         ||
			 * |              +---------------------------------------------------+
			 * | n floors     | room count            ||  2 bytes  ||  Short
			 * ||
			 * |              +---------------------------------------------------+
			 * |              | room id     ||  2 bytes  ||  Short         ||
			 * |              +---------------------------------------------------+
			 * |              | room name length     || 1 byte    || Byte     ||
			 * |              +---------------------------------------------------+
			 * |              | room name            || dynamic   || byte[]   ||
			 * |              +---------------------------------------------------+
			 * |              | room stt             || 2 bytes   ||  Short   ||
			 * |              +---------------------------------------------------+ | 
			 * | n rooms      | ......                                            ||
			 * +--------+---------------------------------------------------+ 
			 * | Check XOR               ||  1 byte     ||   Byte            |
			 * +--------+---------------------------------------------------+
			 */
			byte[] stream = truncateHeader(array);
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(stream);
			DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
			try {
				// The length value is skipped; the loops are driven by the counts alone, and the
				// trailing XOR byte is left unread.
				dataInputStream.readShort(); // 2 bytes body packet length

				// readShort is signed, so a count of 0x8000 or more comes out negative and the
				// loop runs zero times.
				int numberFloor = dataInputStream.readShort(); // 2 bytes
				for (int i = 0; i < numberFloor; i++) { // n floors
					int floorId = dataInputStream.readShort(); // 2bytes
					int numberOfRooms = dataInputStream.readShort(); // 2 bytes

					ArrayList<Room> list = new ArrayList<Room>();

					Log.e("Number of room", numberOfRooms + "");
					for (int j = 0; j < numberOfRooms; j++) {// n rooms
						Room r = new Room();

						r.setId(dataInputStream.readShort()); // 2 bytes
						r.setFloor_id(floorId);

						// The length is in characters, and UTF-16BE needs two bytes each. Worked:
						// after the length word, 00 01 | 00 05 00 01 | 00 07 02 00 41 00 42 00 03
						// gives floor 5 holding room 7 named "AB" with stt 3.
						int roomNameLen = dataInputStream.readUnsignedByte(); // 1
						
						byte[] name = new byte[roomNameLen * 2];
						// read may return fewer bytes when the stream is short; the missing bytes
						// stay zero and no error is raised.
						dataInputStream.read(name, 0, name.length); // roomNameLen *2
																	// bytes
						String roomName = new String(name, "UTF-16BE");
						r.setName(roomName); // n bytes
						int roomStt = dataInputStream.readShort(); // 2 bytes
						r.setStt(roomStt);
						list.add(r);
						Log.e("Parsed room", "room [id = " + r.getId() + " name = " + r.getName() + " stt = "
								+ r.getStt() + "]");
					}
					// Rooms are added only after a whole floor parses, so an EOFException
					// mid-floor drops that floor's rooms but keeps earlier floors.
					rooms.addAll(list);
				}

				dataInputStream.close();
				arrayInputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doWhenReceived(Context context) {
		
	}
}
