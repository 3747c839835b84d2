/*
 * Holds a scene group's id and name, which can be read back. Its state, repeat and day flags,
 * turn-on Time and scenes can only be set through this class. The scenes list starts empty, and
 * setScenes stores the caller's list itself, so later changes to that list show through the group.
 */
package vn.drabevan.smarthome.io.model;

import java.util.ArrayList;

/**
 * A group of scenes that the HC turns on together at one time on the chosen days.
 */
public class SceneGroup {
	private int id;
	private String name;
	private int state;
	/**
	 * Uses one boolean per day; nothing here packs them into a byte the way Scene's repeatByte
	 * does.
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
	private ArrayList<Scene> scenes = new ArrayList<Scene>();

	public SceneGroup() {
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
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.state = state;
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
	public void setTurnOnTime(Time turnOnTime) {
		this.turnOnTime = turnOnTime;
	}
	/**
	 * A null here replaces the empty default, so the group then holds no list at all.
	 */
	public void setScenes(ArrayList<Scene> scenes) {
		this.scenes = scenes;
	}
}
