/*
 * Holds a room's id, name, floor_id and stt together with its devices and scenes, each in a list
 * created empty with the object. Neither list has a setter, so both are never null. addDevice and
 * addScene reach the same lists that the getters hand out, which the config load fills either way.
 */
package vn.drabevan.smarthome.io.model;

import java.util.ArrayList;

/**
 * A room on a floor, with its devices and scenes.
 */
public class Room {
	private int id;
	private String name;
	/**
	 * A plain int; nothing in this class checks it against a Floor's id.
	 */
	private int floor_id;
	private int stt;
	private ArrayList<Device> devices = new ArrayList<Device>();
	private ArrayList<Scene> scenes = new ArrayList<Scene>();

	public Room() {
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
	 * @return the floor_id
	 */
	public int getFloor_id() {
		return floor_id;
	}
	/**
	 * @param floor_id the floor_id to set
	 */
	public void setFloor_id(int floor_id) {
		this.floor_id = floor_id;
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
	 * The list itself, so callers add to it directly.
	 */
	public ArrayList<Device> getDevices() {
		return devices;
	}

	/**
	 * The list itself, so callers add to it directly.
	 */
	public ArrayList<Scene> getScenes() {
		return scenes;
	}

	public void addDevice(Device device) {
		devices.add(device);
	}

	public void addScene(Scene scene) {
		scenes.add(scene);
	}
}
