package vn.drabevan.smarthome.io.model;

/**
 * Links one device to one scene, with the state_id the device is given there.
 */
public class DeviceScene {
	private int scene_id;
	private int device_id;
	private int state_id;
	/**
	 * Method to get the scene id
	 * @return the scene_id
	 */
	public int getScene_id() {
		return scene_id;
	}
	/**
	 * Method to set scene id
	 * @param scene_id the scene_id to set
	 */
	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}
	/**
	 * Method to get device id
	 * @return device id
	 */
	public int getDevice_id() {
		return device_id;
	}
	/**
	 * Method to set device id
	 * @param device_id the device_id to set
	 */
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}
	/**
	 * Method to get state id 
	 * @return the state_id
	 */
	public int getState_id() {
		return state_id;
	}
	/**
	 * Method to set state id
	 * @param state_id the state_id to set
	 */
	public void setState_id(int state_id) {
		this.state_id = state_id;
	}
	/**
	 * All ids default to 0 until set.
	 */
	public DeviceScene()
	{
		
	}
	
	/**
	 * Argument order is scene, device, state.
	 */
	public DeviceScene(int srcene_id, int device_id, int state_id)
	{
		this.scene_id = srcene_id;
		this.device_id = device_id;
		this.state_id = state_id;
	}
	
}
