/*
 * Parses the HC scene-group configuration packet into SceneGroup objects. Each holds an active
 * state, repeat and weekday flags, a name, a start time, and a list of member scenes that carry
 * only an id, stt and time. parseMessage replaces the shared header, checks the command byte, then
 * reads the body after the header in wire order. parseRepeatAndDate decodes the repeat byte with
 * the same bit layout as the scene parser.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.SceneGroup;
import vn.drabevan.smarthome.io.model.Time;

public class SceneGroupConfig extends HcMessage {

	/**
	 * Replaced by each successful parse; the getter hands out this same list.
	 */
	private ArrayList<SceneGroup> groups = new ArrayList<SceneGroup>();

	/**
	 * Constructor
	 */
	public SceneGroupConfig() {
		super(LumiMessage.CMD_HC_CONFIG_SCENE_GROUP, LumiMessage.CMD_GROUP_USER);
	}

	/**
	 * Get {@link #groups}
	 * 
	 * @return {@link #groups}
	 */
	public ArrayList<SceneGroup> getGroups() {
		return groups;
	}

	/*
	 * (non-Javadoc)
	 * @see vn.drabevan.smarthome.network.newprotocol.HcMessage#parseMessage(byte[], int)
	 */
	@Override
	public void parseMessage(byte[] array, int length) {
		// The header is re-read from the input before the format check compares against it.
		header = parseHeader(array);
		if (isCorrectFormat(array, length)) {
			/*
			 * Data of SceneGroup Answer Packet
			 * +--------+------------------------------------------------------------+
			 * | Body Packet Len (Total)  2 bytes             Short                 |
			 * +--------+------------------------------------------------------------+
			 * | Total SceneGroup  2 bytes   || Short    (Total = n)                |
			 * +--------+------------------------------------------------------------+
			 * |             | ----------------------------- [i = 1 / n]            |
			 * |             | 1 group ID  || 2 bytes  ||  short            
			 *                                                                      |
			 * |             +---------------------------------------------------------+
			 * |             | Group Active||  1 byte      ||  state               ||
			 * |             +---------------------------------------------------------+
			 * |             | Repeat+Date || 1 byte       ||  b1->s1              ||
			 * |             +---------------------------------------------------------+
			 * |             | Name Length || 1 byte       ||  Byte                ||
			 * |             +---------------------------------------------------------+
			 * |             | Name        || dynamic      ||  bytes               ||
			 * | n Group     +---------------------------------------------------------+
			 * |             | Time On     || 2 bytes      ||  short               ||
			 * |             |                  (tt1 = hour , tt2 = minute)         |
			 * |             +---------------------------------------------------------+
			 * |             | Total scene n  (in 1 group)|| 2 bytes                |             
			 * |             +---------------------------------------------------------+
			 * |             | ---------------------------------------------- [j = i/n]
			 * |             | 1 scene ID  ||2 bytes  || short               ||
			 * |             +---------------------------------------------------------+
			 * |             | Scene stt   ||2 bytes  || short               ||
			 * |             +---------------------------------------------------------+
			 * |             | Time ON high byte [j]   || 1 bytes                    ||
			 * |             | Time ON low byte [j]    || 1 bytes                    ||
			 * |             +---------------------------------------------------------+
			 * |             | ------------------------------------------------- [j = i/n]
			 * |             | n scene ID  || ......                                  |
			 * +--------+------------------------------------------------------------+
			 * | Check XOR      ||  1 byte    ||   Byte                             |
			 * +--------+------------------------------------------------------------+
			 */
			byte[] stream = truncateHeader(array);
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(stream);
			DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
			try {
				// The length value is skipped, and the trailing XOR byte is left unread.
				dataInputStream.readShort(); // 2 bytes bodyPacketLen (Total)

				int groupCount = dataInputStream.readShort(); // 2 bytes

				// Assigned to groups only after every group parses, so an IOException mid-stream
				// leaves groups unchanged.
				ArrayList<SceneGroup> list = new ArrayList<SceneGroup>();

				Log.e("SceneGroupCount", "" + groupCount);
				for (int i = 0; i < groupCount; i++) {
					SceneGroup g = new SceneGroup();
					
					int groupId = dataInputStream.readShort(); //2 bytes
					g.setId(groupId);

					// Read unsigned and passed to setState as is.
					int active = dataInputStream.readUnsignedByte(); // 1 byte
					g.setState(active);

					// The field order differs from the scene packet: here the repeat byte comes
					// before the name.
					byte repeatAndDate = dataInputStream.readByte(); //1 bytes
					parseRepeatAndDate(repeatAndDate, g);

					int groupLen = dataInputStream.readUnsignedByte(); // 1
					// The name length counts characters; the name takes twice as many bytes.
					byte[] name = new byte[groupLen * 2];
					dataInputStream.read(name, 0, name.length);
					String groupName = new String(name, "UTF-16BE");
					g.setName(groupName); // n*2 bytes

					int hour = dataInputStream.readUnsignedByte(); // 1 byte
					int minute = dataInputStream.readUnsignedByte(); // 1 byte
					Time t = new Time(hour, minute);  //2 bytes
					g.setTurnOnTime(t);
					
					// The count is signed, so values of 0x8000 and up come out negative and yield
					// no scenes.
					int sceneCount = dataInputStream.readShort(); // 2 bytes
					ArrayList<Scene> listScene = new ArrayList<Scene>();
					// Each scene entry is 6 bytes: id, stt, hour and minute. Worked: a group named
					// "A" with two scenes spans 2+1+1+1+2+2+2+6*2 = 23 bytes.
					for (int j = 0; j < sceneCount; j++) {
						Scene s = new Scene();
						// Scenes here get only an id, stt and turn-on time; name, room, devices
						// and day flags are not set.
						int sceneId = dataInputStream.readShort(); // 2 bytes
						s.setId(sceneId); //2bytes

						int sceneStt = dataInputStream.readShort(); // 2 bytes
						s.setStt(sceneStt); //2 bytes
						

						hour = dataInputStream.readUnsignedByte(); // 1 byte
						minute = dataInputStream.readUnsignedByte(); // 1 byte
						Time t1 = new Time(hour, minute);
						s.setTurnOnTime(t1); //2 bytes
						
						listScene.add(s);
					}
					Log.e("Parsed scenegroup", "group [ id = " + g.getId() + ", name = " + g.getName()
							+ ", scene count = " + listScene.size() + "]");
					g.setScenes(listScene);
					list.add(g);
				}
				this.groups = list;

				dataInputStream.close();
				arrayInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same bit layout as the scene parser: bit 7 is repeat, bit 6 is Monday, down to bit 0 for
	 * Sunday. Worked: 0x80 sets only repeat.
	 */
	private void parseRepeatAndDate(byte repeatAndDate, SceneGroup s) {
		boolean isRepeat = false, isMonday = false, isTuesday = false, isWnesday = false, isThusday = false,
				isFriday = false, isSatday = false, isSunday = false;
		int bit;
		for (int i = 0; i <= 7; i++) {
			switch (i) {
			case 0:
				// repeatAndDate is promoted with sign extension, so 0xC1 becomes 0xFFFFFFC1. The
				// extra ones sit above bit 7 even after shifting, so the 0x80 mask discards them
				// and the flags match an unsigned read.
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isRepeat = true;
				} else {
					isRepeat = false;
				}
				break;
			case 1:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isMonday = true;
				} else {
					isMonday = false;
				}
				break;
			case 2:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isTuesday = true;
				} else {
					isTuesday = false;
				}
				break;
			case 3:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isWnesday = true;
				} else {
					isWnesday = false;
				}
				break;
			case 4:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isThusday = true;
				} else {
					isThusday = false;
				}
				break;
			case 5:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isFriday = true;
				} else {
					isFriday = false;
				}
				break;
			case 6:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isSatday = true;
				} else {
					isSatday = false;
				}
				break;
			case 7:
				bit = (repeatAndDate << i) & (0x80);
				bit = bit >> 7;
				if (bit == 1) {
					isSunday = true;
				} else {
					isSunday = false;
				}
				break;
			default:
				break;
			}

		}
		s.setRepeat(isRepeat);
		s.setMonday(isMonday);
		s.setTuesday(isTuesday);
		s.setWednesday(isWnesday);
		s.setThursday(isThusday);
		s.setFriday(isFriday);
		s.setSaturday(isSatday);
		s.setSunday(isSunday);
	}
	
	@Override
	public void doWhenReceived(Context context) {
		
	}


}
