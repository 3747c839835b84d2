/*
 * Holds an hour and a minute that only the constructor sets, with no range check; the no-argument
 * form leaves both at 0.
 */
package vn.drabevan.smarthome.io.model;

/**
 * An hour and a minute of the day, kept as given.
 */
public class Time {
	private int hour;
	private int minute;

	public Time() {
	}

	public Time(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}
}
