/*
 * Names the schedule columns that LumiDatabase fills for each device schedule, and pairs schedule
 * action strings with content URIs. A schedule row links to its device through DEVICE_ID and to
 * its own target DeviceState row through STATE_ID. It holds a start and an end time as separate
 * hour and minute columns. A repeat flag goes with seven weekday columns. Each action URI is the
 * provider authority plus the action text as its last segment.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_Schedule implements BaseColumns 
{
	public static final String SCHEDULE = "get_schedule";
	/**
	 * Points to a DeviceState row inserted just before the schedule row, separate from the
	 * device's own current state.
	 */
	public static final String STATE_ID = "state_id";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String DEVICE_ID = "device_id";
	public static final String STATE = "state";
	public static final String REPEAT = "repeat";
	/**
	 * The end time is kept beside the start time in HOUR and MINUTE, so a schedule covers a span,
	 * not a single moment.
	 */
	public static final String HOUR_END = "hour_end";
	public static final String MINUTE_END = "minute_end";
	/**
	 * One column per weekday, each filled from a boolean getter of Schedule; REPEAT is kept beside
	 * them as its own flag.
	 */
	public static final String MONDAY = "monday";
	public static final String TUESDAY = "tuesday";
	public static final String WEDNESDAY = "wednesday";
	public static final String THURSDAY = "thursday";
	public static final String FRIDAY = "friday";
	public static final String SATURDAY = "saturday";
	public static final String SUNDAY = "sunday";
	public static final Uri CONTENT_URI_SCHEDULE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE);
	/**
	 * Turning a schedule on and off use separate URIs, not one URI with a value, so the provider
	 * decides the action from the path segment alone.
	 */
	public static final String SCHEDULE_TURN_ON = "turn on schedule";
	public static final Uri CONTENT_URI_SCHEDULE_TURN_ON = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_TURN_ON);
	public static final String SCHEDULE_TURN_OFF = "turn off schedule";
	public static final Uri CONTENT_URI_SCHEDULE_TURN_OFF = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_TURN_OFF);
	public static final String SCHEDULE_ADD = "add schedule";
	public static final Uri CONTENT_URI_SCHEDULE_ADD = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_ADD);
	public static final String SCHEDULE_EDIT = "edit schedule";
	public static final Uri CONTENT_URI_SCHEDULE_EDIT = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_EDIT);
	public static final String SCHEDULE_DELETE = "delete schedule";
	public static final Uri CONTENT_URI_SCHEDULE_DELETE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_DELETE);
	/**
	 * Like the others, this action string is used unchanged as the path segment, including its
	 * space.
	 */
	public static final String SCHEDULE_DEVICE = "schedule device";
	public static final Uri CONTENT_URI_SCHEDULE_DEVICE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCHEDULE_DEVICE);
}
