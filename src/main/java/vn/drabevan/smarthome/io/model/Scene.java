/*
 * Holds one scene: its id, room, name, state, mode and stt, a turn-on Time, the days either as
 * repeatByte or as separate flags, and the devices it sets. The devices are kept twice. devices
 * holds Device objects from the HC's scene config, while devicesId and devicesState are parallel
 * lists in which entry i of one belongs to entry i of the other. ConfigParsingTest shows that an
 * id with no matching state makes LumiDatabase.insertConfigData return false, so code that adds to
 * one of the two lists must add to the other.
 */
package vn.drabevan.smarthome.io.model;

import java.util.ArrayList;

/**
 * A scene of a room: its turn-on time, repeat days and the devices it sets, each with the state it
 * sets them to (devicesId and devicesState are paired by index).
 */
public class Scene {
	private int id;
	private int room_id;
	private String name;
	private int state;
	private int stt;
	/**
	 * Only the constructors set mode; there is no setter, so the no-argument constructor leaves it
	 * at 0.
	 */
	private int mode;
	/**
	 * The repeat and days byte as the HC sends it: bit 7 repeat, bits 6..0 Monday..Sunday.
	 */
	private int repeatByte;
	/**
	 * The repeat and day flags are set only through the setters below and are never read back in
	 * this class; repeatByte is stored apart from them.
	 */
	private boolean repeat;
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThursday;
	private boolean isFriday;
	private boolean isSaturday;
	private boolean isSunday;
	private Time turnOnTime;
	private ArrayList<Device> devices = new ArrayList<Device>();
	private ArrayList<Integer> devicesId = new ArrayList<Integer>();
	private ArrayList<DeviceState> devicesState = new ArrayList<DeviceState>();

	public Scene() {
	}

	/**
	 * Leaves stt and repeatByte at 0 and the three device lists empty.
	 */
	public Scene(int id, int room_id, String name, int state, int mode, Time turnOnTime) {
		this.id = id;
		this.room_id = room_id;
		this.name = name;
		this.state = state;
		this.mode = mode;
		this.turnOnTime = turnOnTime;
	}

	/**
	 * Takes the given lists themselves, not copies, so later changes by the caller show through
	 * this scene; passing null makes the matching getter return null.
	 */
	public Scene(int id, int room_id, String name, int state, ArrayList<Integer> devicesId,
			ArrayList<DeviceState> devicesState, int mode, Time turnOnTime) {
		this(id, room_id, name, state, mode, turnOnTime);
		this.devicesId = devicesId;
		this.devicesState = devicesState;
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
	 * @return the room_id
	 */
	public int getRoom_id() {
		return room_id;
	}
	/**
	 * @param room_id the room_id to set
	 */
	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
	/**
	 * @return the stt
	 */
	public int getStt() {
		return stt;
	}
	/**
	 * @param stt the stt to set
	 */
	public void setStt(int stt) {
		this.stt = stt;
	}
	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * @return the repeatByte
	 */
	public int getRepeatByte() {
		return repeatByte;
	}
	/**
	 * @param repeatByte the repeatByte to set
	 */
	public void setRepeatByte(int repeatByte) {
		this.repeatByte = repeatByte;
	}
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	public void setMonday(boolean isMonday) {
		this.isMonday = isMonday;
	}
	public void setTuesday(boolean isTuesday) {
		this.isTuesday = isTuesday;
	}
	public void setWednesday(boolean isWednesday) {
		this.isWednesday = isWednesday;
	}
	public void setThursday(boolean isThursday) {
		this.isThursday = isThursday;
	}
	public void setFriday(boolean isFriday) {
		this.isFriday = isFriday;
	}
	public void setSaturday(boolean isSaturday) {
		this.isSaturday = isSaturday;
	}
	public void setSunday(boolean isSunday) {
		this.isSunday = isSunday;
	}
	/**
	 * @return the turnOnTime
	 */
	public Time getTurnOnTime() {
		return turnOnTime;
	}
	/**
	 * @param turnOnTime the turnOnTime to set
	 */
	public void setTurnOnTime(Time turnOnTime) {
		this.turnOnTime = turnOnTime;
	}
	/**
	 * The devices as the HC's scene config lists them: id, time and raw state bytes only.
	 */
	public ArrayList<Device> getDevices() {
		return devices;
	}
	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
	}
	public ArrayList<Integer> getDevicesId() {
		return devicesId;
	}
	public void setDevicesId(ArrayList<Integer> devicesId) {
		this.devicesId = devicesId;
	}
	public ArrayList<DeviceState> getDevicesState() {
		return devicesState;
	}
	public void setDevicesState(ArrayList<DeviceState> devicesState) {
		this.devicesState = devicesState;
	}

	/**
	 * Callbacks keyed by scene id, one for turning a scene on and one for turning it off.
	 */
	public interface OnControlSceneListener {
		void OnTurnOnScene(int sceneID);
		void OnTurnOffScene(int sceneID);
	}
}
