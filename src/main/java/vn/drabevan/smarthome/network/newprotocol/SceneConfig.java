/*
 * Parses the HC scene configuration packet into Scene objects. Each Scene carries its name, start
 * time, weekday flags, room and the devices with their own times and 5 state bytes. parseMessage
 * replaces the shared header, checks the command byte, then walks the body after the header in
 * strict wire order. The repeat byte is decoded by parseRepeatAndDate into one repeat flag and
 * seven weekday flags.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Time;

public class SceneConfig extends HcMessage {

	/**
	 * Replaced wholesale by each successful parse; setScenes stores the caller's list reference
	 * without copying it.
	 */
	private ArrayList<Scene> scenes = new ArrayList<Scene>();

	/**
	 * Constructor
	 */
	public SceneConfig() {
		super(LumiMessage.CMD_HC_CONFIG_SCENE, LumiMessage.CMD_GROUP_USER);
	}

	/**
	 * Get {@link #scenes}
	 * 
	 * @return {@link #scenes}
	 */
	public ArrayList<Scene> getScenes() {
		return this.scenes;
	}

	/**
	 * Set {@link #scenes}
	 * 
	 * @param scenes
	 *            the {@link #scenes} to set
	 */
	public void setScenes(ArrayList<Scene> scenes) {
		this.scenes = scenes;
	}

	/*
	 * (non-Javadoc)
	 * @see vn.drabevan.smarthome.network.newprotocol.HcMessage#parseMessage(byte[], int)
	 */
	@Override
	public void parseMessage(byte[] array, int length) {
		// The header is replaced from the input before isCorrectFormat compares against it.
		header = parseHeader(array);
		if (isCorrectFormat(array, length)) {
			/*
			 * Data of Scene Answer Packet
			 * +--------+---------------------------------------------------+
			 * | Body Packet Len (Total)  2 bytes                 Short      |
			 * +--------+---------------------------------------------------+
			 * | Total Scenes  2 bytes   ||      Short           [Total = n]  |
			 * +--------+---------------------------------------------------+
			 * |            | ----------------------------------------[i  = 1/n]
			 * |            | 1 scene ID || 2 bytes       || short            |
			 * |            +---------------------------------------------------+ |
			 * |            | Name Length||  1 byte      || Byte             |
			 * |            +---------------------------------------------------+
			 * |            | Name (UTF-16BE)            || Name Length x 2  |
			 * |            +---------------------------------------------------+
			 * | n Scene    | Time On (Hours/Minutes)    || 2 bytes          |
			 * |            +---------------------------------------------------+
			 * |            | Repeat and Date (bit7 repeat, bit6->bit0 Monday->Sunday) |
			 * |            +---------------------------------------------------+
			 * |            | roomId                     || 2 bytes          |
			 * |            +---------------------------------------------------+
			 * |            | device count         || 2 bytes    || Short     ||
			 * |            +---------------------------------------------------+ | 
			 * |            | ----------------------------------------[j  = 1/count]
			 * |            | Device[j] ID || 2 bytes  ||Short                ||
			 * |            +---------------------------------------------------+ |
			 * |            | Time Device [j] hour       || 1 byte            ||
			 * | [n]Scene   | Time Device [j] minute     || 1 byte            |
			 * |            +---------------------------------------------------+
			 * |            | 1 device [j] stateBytes    || 5 bytes           |
			 * |            +---------------------------------------------------+
			 * |            | ---------------------------------------- [j = i/n]
			 * |            | n device stateByte         || .......           |
			 * +--------+---------------------------------------------------+
			 * | Check XOR               ||  1 byte     ||   Byte            |
			 * +--------+---------------------------------------------------+
			 */
			byte[] stream = truncateHeader(array);
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(stream);
			DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
			try {
				// The length value is skipped; the counts drive the loops, and the trailing XOR
				// byte is left unread.
				dataInputStream.readShort(); // 2 bytes body packet length

				// The count is signed, so values of 0x8000 and up come out negative and produce no
				// scenes.
				int sceneCount = dataInputStream.readShort(); // 2 bytes

				Log.e("Scene count", sceneCount + "");

				// The list is built locally and assigned only after every scene parses, so an
				// IOException mid-stream leaves scenes unchanged.
				ArrayList<Scene> list = new ArrayList<Scene>();

				for (int i = 0; i < sceneCount; i++) {
					Scene s = new Scene();

					int sceneId = dataInputStream.readShort(); //2 bytes
					s.setId(sceneId);

					// The name length counts characters; the name itself takes twice as many
					// bytes.
					int sceneLen = dataInputStream.readUnsignedByte(); // 1
					byte[] name = new byte[sceneLen * 2];
					dataInputStream.read(name, 0, name.length); // sceneLen *2
																// bytes
					String sceneName = new String(name, "UTF-16BE");
					s.setName(sceneName); // n bytes

					// The two time bytes are read as separate unsigned hour and minute values, not
					// as one short.
					int hour = dataInputStream.readUnsignedByte(); // 1 byte
					int minute = dataInputStream.readUnsignedByte(); // 1 byte
					Time t = new Time(hour, minute);
					s.setTurnOnTime(t);

					// The byte is kept raw on the scene and also decoded into the repeat and
					// weekday flags.
					int repeatAndDate = dataInputStream.readUnsignedByte(); // 1
					s.setRepeatByte(repeatAndDate);
					parseRepeatAndDate(repeatAndDate, s);
					
					int roomId = dataInputStream.readShort(); //2 bytes
					s.setRoom_id(roomId);
					// State is set to 1 for every parsed scene; the packet carries no state byte
					// for it.
					s.setState(1);
					// Each device takes 9 bytes: 2 id, 1 hour, 1 minute and 5 state bytes. Worked:
					// a scene named "Hi" with one device spans 2+1+4+2+1+2+2+9 = 23 bytes.
					int deviceCount = dataInputStream.readShort(); // 2 bytes
					ArrayList<Device> listDev = new ArrayList<Device>();
					for (int j = 0; j < deviceCount; j++) {
						Device d = new Device();

						int deviceId = dataInputStream.readShort(); // 2 bytes
						d.setId(deviceId);

						hour = dataInputStream.readUnsignedByte(); // 1 byte
						minute = dataInputStream.readUnsignedByte(); // 1 byte
						Time t1 = new Time(hour, minute);
						d.setTime(t1);

						// A fresh array is used per device, so devices never share state bytes;
						// read may fill fewer than 5 if the stream runs short.
						byte[] stateByte = new byte[5];
						dataInputStream.read(stateByte, 0, 5);// 5 byte
						d.setStateBytes(stateByte);
						listDev.add(d);
					}

					s.setDevices(listDev);
					Log.e("Parsed scene", "scene [id = " + s.getId() + ", name = " + s.getName() + ", device count = "
							+ listDev.size() + "]");
					list.add(s);
				}
				this.scenes = list;

				dataInputStream.close();
				arrayInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bit i counted from the top decides field i: shifting left by i moves it to bit 7, the 0x80
	 * mask isolates it, and >> 7 turns it into 0 or 1. Worked: 0xC1 (1100 0001) sets repeat,
	 * Monday and Sunday, and every other flag is false.
	 */
	private void parseRepeatAndDate(int repeatAndDate, Scene s) {
		boolean isRepeat = false;
		boolean isMonday = false;
		boolean isTuesday = false;
		boolean isWnesday = false;
		boolean isThusday = false;
		boolean isFriday = false;
		boolean isSatday = false;
		boolean isSunday = false;

		int bit;
		for (int i = 0; i <= 7; i++) {
			switch (i) {
			case 0:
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
		// Every flag is written, so any earlier day settings on the scene are overwritten.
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
