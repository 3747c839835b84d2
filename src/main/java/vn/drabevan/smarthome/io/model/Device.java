package vn.drabevan.smarthome.io.model;

import java.util.ArrayList;

/**
 * Model of one device in a room: identity, current DeviceState, scene-selection flag and attached
 * schedules.
 */
public class Device {
	/**
	 * Device types.
	 */
	public static final int DEVICE_TYPE_VER_BLIND = 4;
	public static final int DEVICE_TYPE_HOR_BLIND = 3;
	public static final int DEVICE_TYPE_ROLL_DOOR = 10;
	public static final int DEVICE_TYPE_GATE = 12;
	public static final int DEVICE_TYPE_DIMMER = 2;
	public static final int DEVICE_TYPE_LIGHT = 1;
	public static final int DEVICE_TYPE_AIRCON = 5;
	public static final int DEVICE_TYPE_HEATER = 6;
	public static final int DEVICE_TYPE_PIR = 9;
	public static final int DEVICE_TYPE_RGB = 7;
	public static final int DEVICE_TYPE_FAN = 8;
	public static final int DEVICE_TYPE_MULTIROOM_AUDIO = 11;
	/**
	 * Device states.
	 */
	public static final int DEVICE_STATE_DEVICE_OFF = 1;
	public static final int DEVICE_STATE_DEVICE_ON = 2;
	
	public static final int DEVICE_STATE_DEVICE_REMOVED = 0;
	// For RGB
	public static final int DEVICE_STATE_RGB_OFF = Math.abs(0x00010101);
	public static final int DEVICE_STATE_RGB_ON = Math.abs(0x00A0A0A0);
	// For dimmer
	public static final int DEVICE_STATE_DIMMER_OFF = 1;
	/**
	 * ON equals MAX_LEVEL (8) and OFF is level 1, so a dimmer switched on sits at its top level.
	 */
	public static final int DEVICE_STATE_DIMMER_ON = 8;
	public static final int DEVICE_STATE_DIMMER_MAX_LEVEL = 8;
	// For Fan
	public static final int DEVICE_STATE_FAN_OFF = 1;
	/**
	 * Same pattern as the dimmer: ON is the top level 5 and OFF equals MIN_LEVEL 1.
	 */
	public static final int DEVICE_STATE_FAN_ON = 5;
	public static final int DEVICE_STATE_FAN_MIN_LEVEL = 1;
	public static final int DEVICE_STATE_FAN_LEVEL_2 = 2;
	public static final int DEVICE_STATE_FAN_LEVEL_3 = 3;
	public static final int DEVICE_STATE_FAN_LEVEL_4 = 4;
	public static final int DEVICE_STATE_FAN_LEVEL_5 = 5;
	public static final int DEVICE_STATE_FAN_MAX_LEVEL = 5;
	// For Blind
	public static final int DEVICE_STATE_BLIND_STATE_OPENNING = 11;
	public static final int DEVICE_STATE_BLIND_STATE_CLOSING = 12;
	public static final int DEVICE_STATE_BLIND_STATE_STOPPED = 10;
	public static final int DEVICE_STATE_BLIND_MIN_LEVEL = 1;
	public static final int DEVICE_STATE_BLIND_LEVEL_2 = 2;
	public static final int DEVICE_STATE_BLIND_LEVEL_3 = 3;
	public static final int DEVICE_STATE_BLIND_LEVEL_4 = 4;
	public static final int DEVICE_STATE_BLIND_LEVEL_5 = 5;
	public static final int DEVICE_STATE_BLIND_LEVEL_6 = 6;
	public static final int DEVICE_STATE_BLIND_LEVEL_7 = 7;
	public static final int DEVICE_STATE_BLIND_MAX_LEVEL = 8;
	// Blind commands
	public static final int DEVICE_STATE_BLIND_CMD__LEFT = 11;
	public static final int DEVICE_STATE_BLIND_CMD_RIGHT = 12;
	public static final int DEVICE_STATE_BLIND_CMD_STOP = 10;
	
	
	public static final int DEVICE_STATE_FAN_CMD__LEFT = 17;
	public static final int DEVICE_STATE_FAN_CMD_RIGHT = 18;
	public static final int DEVICE_STATE_FAN_CMD_STOP = 16;
	
	/**
	 * Fan states reuse numbers that mean something else for blinds: 10 is the fan OPENNING state
	 * but the blind STOPPED state. Check the device type before reading the value.
	 */
	public static final int DEVICE_STATE_FAN_STATE_OPENNING = 10;
	public static final int DEVICE_STATE_FAN_STATE_CLOSING = 11;
	public static final int DEVICE_STATE_FAN_STATE_STOPPED = 0;
	
	
	/**
	 * Whether a device can be controlled: 1 means yes, 0 means no.
	 */
	public static final int DEVICE_STATE_CONTROL_NO = 0;
	public static final int DEVICE_STATE_CONTROL_YES = 1;

	
	
	/**
	 * Layout types, differing by device type.
	 */
	public static final int NUM_LAYOUT_TYPE = 6;
	public static final int TYPE_LAYOUT_ONOFF = 0;
	public static final int TYPE_LAYOUT_DIMMER = 1;
	public static final int TYPE_LAYOUT_VER_BLIND = 2;
	public static final int TYPE_LAYOUT_HOR_BLIND = 3;
	public static final int TYPE_LAYOUT_RGB = 4;
	public static final int TYPE_LAYOUT_FAN = 5;
	
	
	public static enum TYPE {LIGHT};
	private Time time;
	private int icon;
	private boolean isControl = false;
	private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
	
	private int stt;
	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getStt() {
		return stt;
	}

	public void setStt(int stt) {
		this.stt = stt;
	}

	/**
	 * Stored and returned by reference, never copied, so changes made through either side are
	 * shared.
	 */
	private byte[] stateBytes;

	public byte[] getStateBytes() {
		return stateBytes;
	}

	public void setStateBytes(byte[] stateBytes) {
		this.stateBytes = stateBytes;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	private int orderNum;
	
	
	/**
	 * True if the device is turned on, otherwise, false.
	 */
	private boolean isTurnOn = false;
	
	
	/**
	 * True if the device is selected, otherwise, false.
	 */
	private boolean isSelected = false;
	
	
	public boolean isTurnOn() {
		return isTurnOn;
	}

	public void setTurnOn(boolean isTurnOn) {
		this.isTurnOn = isTurnOn;
	}

	

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isControl() {
		return isControl;
	}

	public void setControl(boolean isControl) {
		this.isControl = isControl;
	}

	

	private int id;
	private int type_id;
	private int room_id;
	private String name;
	private int state_id;
	private DeviceState deviceState;
	
	/**
	 * Method to get state of the device.
	 * 
	 * @return State of the device.
	 */
	public DeviceState getDeviceState() {
		return deviceState;
	}


	/**
	 * Method to set state of the device.
	 * 
	 * @param deviceState The device state.
	 */
	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}


	public Device() {}
	
	/**
	 * Constructor of Device with detail information.
	 * 
	 * @param id ID of the device.
	 * @param type_id Type ID of device.
	 * @param room_id Room ID of device.
	 * @param name Name of device.
	 * @param state_id State ID of device.
	 * @param deviceState State info of device.
	 * @param isControl Device in control or not.
	 */
	public Device(int id, int type_id, int room_id, String name, int state_id, DeviceState deviceState, boolean isControl) {
		this.id = id;
		this.type_id = type_id;
		this.room_id = room_id;
		this.name = name;
		this.state_id = state_id;
		this.deviceState = deviceState;
		this.isControl = isControl;
		this.isSelected = false;
	}
	
	
	/**
	 * The state is copied into a new DeviceState, so changing the copy's state leaves the source
	 * untouched. The source's state must not be null. time, icon, schedules, stt, stateBytes and
	 * orderNum are not copied and keep their defaults.
	 */
	public Device(Device device) {
		deviceState = new DeviceState(device.getDeviceState());
		id = device.id;
		isControl = device.isControl;
		isSelected = device.isSelected;
		isTurnOn = device.isTurnOn;
		name = device.name;
		room_id = device.room_id;
		state_id = device.state_id;
		type_id = device.type_id;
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
	 * @return the type_id
	 */
	public int getType_id() {
		return type_id;
	}
	/**
	 * @param type_id the type_id to set
	 */
	public void setType_id(int type_id) {
		this.type_id = type_id;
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
	 * @return the state_id
	 */
	public int getState_id() {
		return state_id;
	}
	/**
	 * @param state_id the state_id to set
	 */
	public void setState_id(int state_id) {
		this.state_id = state_id;
	}
	
	/**
	 * Appends rather than replaces, so repeated calls keep every schedule, duplicates included.
	 */
	public void setSchedule(Schedule sched) {
		schedules.add(sched);
	}
	/**
	 * Takes a list index; an index out of range throws IndexOutOfBoundsException.
	 */
	public Schedule getSchedule(int stt) {
		return schedules.get(stt);
	}
	public boolean isEmptySchedule() {
		return schedules.isEmpty();
	}
	public int getCountSchedule() {
		return schedules.size();
	}
	
	/**
	 * The cases match device type codes. Example:
	 * DEVICE_TYPE_FAN (8) gives TYPE_LAYOUT_FAN (5). Lights, aircon, heaters, PIR, doors, gates,
	 * audio and any unknown code all fall to the on/off layout.
	 */
	public static int getLayoutType(int type_id)
	{
		switch(type_id)
		{
		case DEVICE_TYPE_DIMMER:
			return TYPE_LAYOUT_DIMMER;
		case DEVICE_TYPE_HOR_BLIND:
			return TYPE_LAYOUT_HOR_BLIND;
		case DEVICE_TYPE_VER_BLIND:
			return TYPE_LAYOUT_VER_BLIND;
		case DEVICE_TYPE_RGB:
			return TYPE_LAYOUT_RGB;
		case DEVICE_TYPE_FAN:
			return TYPE_LAYOUT_FAN;
		case DEVICE_TYPE_LIGHT:
		default:
			return TYPE_LAYOUT_ONOFF;
		}
	}
	
	public interface OnControlDeviceListener 
	{
		void onControlNormalDevice(Device[] devices, int[]types);
		void onControlRGB(Device[] devices, int[]types);
	}
}
