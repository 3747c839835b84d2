/*
 * Holds one device schedule: its own id, the device_id it belongs to, a state, a repeat flag, one
 * flag per weekday, and a start and end time as separate hour and minute ints. The state it sets
 * is kept both as a DeviceState and as raw bytes. The 16-argument constructor fills everything
 * except those two state forms, which only their setters fill, so they stay null until then.
 * ConfigParsingTest reads such a schedule back as id 7 for device 101, from 06:30 to 07:45,
 * repeating on Monday and Sunday.
 */
package vn.drabevan.smarthome.io.model;

/**
 * A schedule of one device: on and off times, repeat days, and the state the device is set to
 * (as parsed DeviceState, and as the five raw bytes the HC sends).
 */
public class Schedule {
	private int id;
	private int device_id;
	private int state;
	private boolean repeat;
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThursday;
	private boolean isFriday;
	private boolean isSaturday;
	private boolean isSunday;
	/**
	 * This is the start time; hour_end and minute_end hold the end. None of the four is
	 * range-checked, so any int is kept as given.
	 */
	private int hour;
	private int minute;
	private int hour_end;
	private int minute_end;
	/**
	 * Id of the DeviceState row of this schedule.
	 */
	private int state_id;
	/**
	 * Nothing here keeps deviceState and deviceStateBytes in step; setting one leaves the other as
	 * it was.
	 */
	private DeviceState deviceState;
	/**
	 * In ConfigParsingTest's frame, the state is the five bytes after the device id; the first of
	 * them, 6, is what the stored DeviceState value reads back.
	 */
	private byte[] deviceStateBytes;

	public Schedule() {
	}

	/**
	 * Arguments come in field order, so the seven day flags run from Monday first to Sunday last.
	 */
	public Schedule(int id, int device_id, int state, boolean repeat, boolean isMonday,
			boolean isTuesday, boolean isWednesday, boolean isThursday, boolean isFriday,
			boolean isSaturday, boolean isSunday, int hour, int minute, int hour_end,
			int minute_end, int state_id) {
		this.id = id;
		this.device_id = device_id;
		this.state = state;
		this.repeat = repeat;
		this.isMonday = isMonday;
		this.isTuesday = isTuesday;
		this.isWednesday = isWednesday;
		this.isThursday = isThursday;
		this.isFriday = isFriday;
		this.isSaturday = isSaturday;
		this.isSunday = isSunday;
		this.hour = hour;
		this.minute = minute;
		this.hour_end = hour_end;
		this.minute_end = minute_end;
		this.state_id = state_id;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the device_id
	 */
	public int getDevice_id() {
		return device_id;
	}
	/**
	 * @param device_id the device_id to set
	 */
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}
	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}
	public boolean getRepeat() {
		return repeat;
	}
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	public boolean isMonday() {
		return isMonday;
	}
	public void setMonday(boolean isMonday) {
		this.isMonday = isMonday;
	}
	public boolean isTuesday() {
		return isTuesday;
	}
	public void setTuesday(boolean isTuesday) {
		this.isTuesday = isTuesday;
	}
	public boolean isWednesday() {
		return isWednesday;
	}
	public void setWednesday(boolean isWednesday) {
		this.isWednesday = isWednesday;
	}
	public boolean isThursday() {
		return isThursday;
	}
	public void setThursday(boolean isThursday) {
		this.isThursday = isThursday;
	}
	public boolean isFriday() {
		return isFriday;
	}
	public void setFriday(boolean isFriday) {
		this.isFriday = isFriday;
	}
	public boolean isSaturday() {
		return isSaturday;
	}
	public void setSaturday(boolean isSaturday) {
		this.isSaturday = isSaturday;
	}
	public boolean isSunday() {
		return isSunday;
	}
	public void setSunday(boolean isSunday) {
		this.isSunday = isSunday;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getHour_end() {
		return hour_end;
	}
	public void setHour_end(int hour_end) {
		this.hour_end = hour_end;
	}
	public int getMinute_end() {
		return minute_end;
	}
	public void setMinute_end(int minute_end) {
		this.minute_end = minute_end;
	}
	public DeviceState getDeviceState() {
		return deviceState;
	}
	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}
	/**
	 * Kept by reference, like Device's state bytes.
	 */
	public byte[] getDeviceStateBytes() {
		return deviceStateBytes;
	}
	public void setDeviceStateBytes(byte[] deviceStateBytes) {
		this.deviceStateBytes = deviceStateBytes;
	}

	/**
	 * Callbacks keyed by schedule id, one for turning a schedule on and one for turning it off.
	 */
	public interface OnControlScheduleListener {
		void OnTurnOnSchedule(int scheduleId);
		void OnTurnOffSchedule(int scheduleId);
	}
}
