/*
 * Holds a floor's id, name and stt together with the rooms on it. The rooms list is created empty
 * with the object and has no setter, so it is never null. addRoom and getRooms both reach that
 * same list, and rooms stay in the order they were added.
 */
package vn.drabevan.smarthome.io.model;

import java.util.ArrayList;

/**
 * A floor of the home and the rooms on it.
 */
public class Floor {
	private int id;
	private String name;
	private int stt;
	private ArrayList<Room> rooms = new ArrayList<Room>();

	public Floor() {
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
	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void addRoom(Room room) {
		rooms.add(room);
	}
}
