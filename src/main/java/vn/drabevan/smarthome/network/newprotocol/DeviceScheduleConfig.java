/*
 * Decodes the controller's schedule-configuration message into a list of schedules. parseMessage
 * checks the format, strips the header, skips one 16-bit field and reads a 16-bit count, then
 * reads fixed 15-byte records: id, state, start and end times, a packed repeat/day byte, device id
 * and five raw device-state bytes. parseRepeatAndDate unpacks the packed byte into the schedule's
 * repeat flag and seven day flags. getSchedules returns the list from the last full parse.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Schedule;

public class DeviceScheduleConfig extends HcMessage {

	/*
	 * Data Struct -----------------------------------------------------------------------
	 * (16bit, skipped) +Schedule_count (16bit)
	 * per schedule: +Schedule_ID (16bit) +STT (8bit) +Hour (8bit) +minute (8bit)
	 * +Hour_end (8bit) +minute_end (8bit) +repeat (1bit) +days (7bit)
	 * +device_id (16bit) +Device state (40bit)
	 */

	private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

	public DeviceScheduleConfig() {
		super(CMD_HC_CONFIG_DEVICE_SCHEDULE, CMD_GROUP_USER);
	}
	
	public ArrayList<Schedule> getSchedules() {
		return schedules;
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
				int counter = dis.readShort();
				Log.e("Device Schedule", "" + counter);
				// Records go into a local list that replaces schedules only after every record is
				// read, so an IOException partway keeps the previous result.
				ArrayList<Schedule> list = new ArrayList<Schedule>();
				for (int i = 0; i < counter; i++) {
					Schedule s = new Schedule();
					s.setId(dis.readShort());
					s.setState(dis.readUnsignedByte());
					s.setHour(dis.readUnsignedByte());
					s.setMinute(dis.readUnsignedByte());
					s.setHour_end(dis.readUnsignedByte());
					s.setMinute_end(dis.readUnsignedByte());
					// Read as a signed byte; parseRepeatAndDate masks with 0x80, so a set top bit
					// still reads as 1.
					byte repeatAndDate =dis.readByte();
					parseRepeatAndDate(repeatAndDate, s);
					s.setDevice_id(dis.readShort());
					byte[] deviceStateBytes = new byte[5];
					dis.read(deviceStateBytes, 0, 5);
					// Kept as raw bytes; unlike device parsing, no typed state is built here.
					s.setDeviceStateBytes(deviceStateBytes);
					Log.e("Parsed Schedule", "schedule [ device id = "
							+ s.getDevice_id()+"]");
					list.add(s);
				}
				schedules = list;
				dis.close();
				bais.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// bit 7: repeat, bits 6..0: Monday..Sunday
	private void parseRepeatAndDate(byte repeatAndDate, Schedule s) {
		boolean isRepeat = false;
		boolean isMonday =false;
		boolean isTuesday =false;
		boolean isWnesday =false;
		boolean isThusday =false;
		boolean isFriday =false;
		boolean isSatday =false;
		boolean isSunday =false;
		// Shifting left by n then masking 0x80 and shifting right by 7 isolates bit 7-n, so n
		// walks from the top bit to the bottom one. For 0xC1 (byte -63), n=0 gives 1 (repeat), n=1
		// gives 1 (Monday), n=7 gives 1 (Sunday) and the rest give 0.
		for (int n=0 ; n<=7; n++) {
			switch (n) {
			case 0:
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isRepeat = true;
				} else {
					isRepeat = false;
				}
				break;
				
			case 1: 
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isMonday = true;
				} else {
					isMonday = false;
				}
				break;
			case 2:
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isTuesday = true;
				} else {
					isTuesday = false;
				}
				break;
			case 3: 
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isWnesday = true;
				} else {
					isWnesday = false;
				}
				break;
			case 4:
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isThusday = true;
				} else {
					isThusday = false;
				}
				break;
			case 5: 
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isFriday = true;
				} else {
					isFriday = false;
				}
				break;
			case 6:
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isSatday = true;
				} else {
					isSatday = false;
				}
				break;
			case 7: 
				if ((((repeatAndDate)<<n) & 0x80)>>7 == 1) {
					isSunday = true;
				} else {
					isSunday = false;
				}
				break;
			}
		}
		// Every flag is assigned, so values from an earlier parse into the same Schedule are
		// overwritten.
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
