package vn.drabevan.smarthome.io.model;

public class DeviceState {
	/**
	 * @return the blind_state
	 */
	public int getBlind_state() {
		return blind_state;
	}

	/**
	 * @param blind_state the blind_state to set
	 */
	public void setBlind_state(int blind_state) {
		this.blind_state = blind_state;
	}

	private int id;
	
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
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * @return the rGB
	 */
	public int getRGB() {
		return RGB;
	}

	/**
	 * @param rGB the rGB to set
	 */
	public void setRGB(int rGB) {
		RGB = rGB;
	}
	
	/**
	 * Starts off, with RGB off and the blind stopped; id stays 0.
	 */
	public DeviceState()
	{
		value = Device.DEVICE_STATE_DEVICE_OFF;
		RGB = Device.DEVICE_STATE_RGB_OFF;
		this.blind_state = Device.DEVICE_STATE_BLIND_STATE_STOPPED;
	}

	/**
	 * This value is treated in various ways, according to the device layout,
	 * e.g. on/off state (1 off, 2 on) or a level.
	 */
	private int value = Device.DEVICE_STATE_DEVICE_OFF;
	
	/**
	 * This value has meaning only when a layout of a device is RGB layout.
	 */
	private int RGB;
	
	/**
	 * This value is stored the current state of a blind, i.e, is opening, closing, or stopped.
	 */
	private int blind_state;
	
	public DeviceState(int id, int value, int RGB,int blind_state) {
		this.id = id;
		this.value = value;
		this.RGB = RGB;
		this.blind_state = blind_state;
	}

	/**
	 * Copies field by field; the source must not be null.
	 */
	public DeviceState(DeviceState deviceState) {
		blind_state=deviceState.blind_state;
		id=deviceState.id;
		value=deviceState.value;
		RGB=deviceState.RGB;
	}
	/**
	 * Overloads rather than overrides Object.equals, so collections and hash maps still compare by
	 * identity. id is ignored, and a null argument throws NullPointerException.
	 */
	public boolean equals (DeviceState deviceState)
	{
		return this.value == deviceState.value && this.RGB == deviceState.RGB && this.blind_state == deviceState.blind_state;
	}
}
