/*
 * Defines the app's local SQLite schema as ten tables and hands out one shared open-helper over
 * it. A static block assembles each CREATE TABLE statement once, in its own StringBuilder, when
 * the class loads. onCreate executes them in a fixed order when the database file is first made.
 * onUpgrade drops all ten tables and calls onCreate, so any version change discards stored rows
 * instead of migrating them. Callers must go through getInstance, because the constructor is
 * private.
 */
package vn.drabevan.smarthome.io.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.ulti.LogUltis;

public class DatabaseHelper extends SQLiteOpenHelper{

	//table name
	public static final String DB_TBL_FLOOR = "Floor";
	public static final String DB_TBL_ROOM = "Room";
	public static final String DB_TBL_DEVICE = "Device";
	public static final String DB_TBL_SCENE = "Scene";
	public static final String DB_TBL_DEVICE_SCENE = "DeviceScene";
	public static final String DB_TBL_SCHEDULE = "Schedule";
	public static final String DB_TBL_DEVICE_STATE="DeviceState";
	public static final String DB_TBL_USER = "User";
	public static final String DB_TBL_SCENE_GROUP = "SceneGroup";
	public static final String DB_TBL_CHILD_GROUP = "ChildGroup";
	
	private static final String TAG = DatabaseHelper.class.getName();
	/**
	 * The lazily created single instance returned by getInstance; it is null until the first call.
	 */
	private static DatabaseHelper mDatabaseHelper = null;
	
	//CREATE TABLE SCRIPT
	private static final StringBuilder DB_CREATE_TBL_DEVICE = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_DEVICE_SCENE = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_DEVICE_STATE= new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_FLOOR = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_ROOM = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_SCENE = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_SCHEDULE = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_USER = new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_SCENE_GROUP= new StringBuilder();
	private static final StringBuilder DB_CREATE_TBL_CHILD_GROUP= new StringBuilder();
	
	static{
				//Table Device
				DB_CREATE_TBL_DEVICE.append("create table ");
				DB_CREATE_TBL_DEVICE.append(DB_TBL_DEVICE);
				DB_CREATE_TBL_DEVICE.append(" (");
				// Each table starts with an autoincrement integer _id key. Links such as room_id
				// are plain integers with no foreign key constraint, so deleting a row never
				// cascades to rows that refer to it.
				DB_CREATE_TBL_DEVICE.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("type_id integer");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("room_id integer");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("name text");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("state_id integer");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("is_control integer");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("num_order integer");
				DB_CREATE_TBL_DEVICE.append(",");
				DB_CREATE_TBL_DEVICE.append("stt integer");
				DB_CREATE_TBL_DEVICE.append(")");
				
				//Table Child Group
				DB_CREATE_TBL_CHILD_GROUP.append("create table ");
				DB_CREATE_TBL_CHILD_GROUP.append(DB_TBL_CHILD_GROUP);
				DB_CREATE_TBL_CHILD_GROUP.append(" (");
				DB_CREATE_TBL_CHILD_GROUP.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("group_id integer");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("scene_id integer");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("state integer");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("delayhour integer");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("delayminute integer");
				DB_CREATE_TBL_CHILD_GROUP.append(",");
				DB_CREATE_TBL_CHILD_GROUP.append("stt integer");
				DB_CREATE_TBL_CHILD_GROUP.append(")");
				
				
				//Table Device_Scene
				DB_CREATE_TBL_DEVICE_SCENE.append("create table ");
				DB_CREATE_TBL_DEVICE_SCENE.append(DB_TBL_DEVICE_SCENE);
				DB_CREATE_TBL_DEVICE_SCENE.append(" (");
				DB_CREATE_TBL_DEVICE_SCENE.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_DEVICE_SCENE.append(",");
				DB_CREATE_TBL_DEVICE_SCENE.append("scene_id integer");
				DB_CREATE_TBL_DEVICE_SCENE.append(",");
				DB_CREATE_TBL_DEVICE_SCENE.append("device_id integer");
				DB_CREATE_TBL_DEVICE_SCENE.append(",");
				DB_CREATE_TBL_DEVICE_SCENE.append("state_id integer");
				DB_CREATE_TBL_DEVICE_SCENE.append(",");
				DB_CREATE_TBL_DEVICE_SCENE.append("stt integer");
				DB_CREATE_TBL_DEVICE_SCENE.append(")");
							
				//Table Device_State
				DB_CREATE_TBL_DEVICE_STATE.append("create table ");
				DB_CREATE_TBL_DEVICE_STATE.append(DB_TBL_DEVICE_STATE);
				DB_CREATE_TBL_DEVICE_STATE.append(" (");
				DB_CREATE_TBL_DEVICE_STATE.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_DEVICE_STATE.append(",");
				DB_CREATE_TBL_DEVICE_STATE.append("blind_state integer");
				DB_CREATE_TBL_DEVICE_STATE.append(",");
				DB_CREATE_TBL_DEVICE_STATE.append("value integer");
				DB_CREATE_TBL_DEVICE_STATE.append(",");
				DB_CREATE_TBL_DEVICE_STATE.append("rgb integer");
				DB_CREATE_TBL_DEVICE_STATE.append(")");
				
				//Table Floor
				DB_CREATE_TBL_FLOOR.append("create table ");
				DB_CREATE_TBL_FLOOR.append(DB_TBL_FLOOR);
				DB_CREATE_TBL_FLOOR.append(" (");
				DB_CREATE_TBL_FLOOR.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_FLOOR.append(",");
				DB_CREATE_TBL_FLOOR.append("name text");
				DB_CREATE_TBL_FLOOR.append(",");
				DB_CREATE_TBL_FLOOR.append("stt integer");
				DB_CREATE_TBL_FLOOR.append(")");
				
				//Table SceneGroup
				DB_CREATE_TBL_SCENE_GROUP.append("create table ");
				DB_CREATE_TBL_SCENE_GROUP.append(DB_TBL_SCENE_GROUP);
				DB_CREATE_TBL_SCENE_GROUP.append(" (");
				DB_CREATE_TBL_SCENE_GROUP.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_SCENE_GROUP.append(",");
				DB_CREATE_TBL_SCENE_GROUP.append("name text");
				DB_CREATE_TBL_SCENE_GROUP.append(",");
				DB_CREATE_TBL_SCENE_GROUP.append("repeat integer");
				DB_CREATE_TBL_SCENE_GROUP.append(",");
				DB_CREATE_TBL_SCENE_GROUP.append("hour integer");
				DB_CREATE_TBL_SCENE_GROUP.append(",");
				DB_CREATE_TBL_SCENE_GROUP.append("minute integer");
				DB_CREATE_TBL_SCENE_GROUP.append(",");
				DB_CREATE_TBL_SCENE_GROUP.append("stt integer");
				DB_CREATE_TBL_SCENE_GROUP.append(")");
				
				//Table Room
				DB_CREATE_TBL_ROOM.append("create table ");
				DB_CREATE_TBL_ROOM.append(DB_TBL_ROOM);
				DB_CREATE_TBL_ROOM.append(" (");
				DB_CREATE_TBL_ROOM.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_ROOM.append(",");
				DB_CREATE_TBL_ROOM.append("floor_id integer");
				DB_CREATE_TBL_ROOM.append(",");
				DB_CREATE_TBL_ROOM.append("name text");
				DB_CREATE_TBL_ROOM.append(",");
				DB_CREATE_TBL_ROOM.append("stt integer");
				DB_CREATE_TBL_ROOM.append(")");
				
				//Table Scene
				DB_CREATE_TBL_SCENE.append("create table ");
				DB_CREATE_TBL_SCENE.append(DB_TBL_SCENE);
				DB_CREATE_TBL_SCENE.append(" (");
				DB_CREATE_TBL_SCENE.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("room_id integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("name text");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("state integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("mode integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("repeat integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("hour integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("minute integer");
				DB_CREATE_TBL_SCENE.append(",");
				DB_CREATE_TBL_SCENE.append("stt integer");
				DB_CREATE_TBL_SCENE.append(")");
				
				//Table Schedule
				DB_CREATE_TBL_SCHEDULE.append("create table ");
				DB_CREATE_TBL_SCHEDULE.append(DB_TBL_SCHEDULE);
				DB_CREATE_TBL_SCHEDULE.append(" (");
				DB_CREATE_TBL_SCHEDULE.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("device_id integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("state integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("repeat integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				// Schedule stores one integer column per weekday, plus a start time in hour/minute
				// and an end time in hour_end/minute_end, each as a separate integer.
				DB_CREATE_TBL_SCHEDULE.append("monday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("tuesday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("wednesday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("thursday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("friday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("saturday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("sunday integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("hour integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("minute integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("hour_end integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("minute_end integer");
				DB_CREATE_TBL_SCHEDULE.append(",");
				DB_CREATE_TBL_SCHEDULE.append("state_id integer"); 
				DB_CREATE_TBL_SCHEDULE.append(")");
				
				//Table User
				DB_CREATE_TBL_USER.append("create table ");
				DB_CREATE_TBL_USER.append(DB_TBL_USER);
				DB_CREATE_TBL_USER.append(" (");
				DB_CREATE_TBL_USER.append("_id integer primary key autoincrement");
				DB_CREATE_TBL_USER.append(",");
				// User keeps uid and pwd as text, while lan_ip and dns_server are declared
				// integer. Under SQLite column affinity, a non-numeric string written to those two
				// columns is still stored, as text.
				DB_CREATE_TBL_USER.append("uid text");
				DB_CREATE_TBL_USER.append(",");
				DB_CREATE_TBL_USER.append("pwd text");
				DB_CREATE_TBL_USER.append(",");
				DB_CREATE_TBL_USER.append("autologin integer");
				DB_CREATE_TBL_USER.append(",");
				DB_CREATE_TBL_USER.append("config_version integer");
				DB_CREATE_TBL_USER.append(",");
				DB_CREATE_TBL_USER.append("lan_ip integer");
				DB_CREATE_TBL_USER.append(",");
				DB_CREATE_TBL_USER.append("dns_server integer");
				DB_CREATE_TBL_USER.append(")");
	}
	
	public static final String DB_NAME = Config.DATABASE_NAME;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened, which wipes every table. Lowering it leads SQLiteOpenHelper to call onDowngrade,
	 * which is not overridden here, and whose default throws.
	 */
	public static final int DATABASE_VERSION = 5;
	/**
	 * Returns the single helper, creating it on the first call with the given context and the
	 * fixed name and version. Later calls ignore their context argument and return the same
	 * object.
	 */
	public static DatabaseHelper getInstance(Context context){
		if (mDatabaseHelper == null)
			mDatabaseHelper = new DatabaseHelper(context, DB_NAME, null, DATABASE_VERSION);
		
		return mDatabaseHelper;
	}
	
	/**
	 * Private, so that getInstance is the only way to build the helper. getInstance passes a null
	 * factory, which selects the default cursor factory.
	 */
	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper runs this when the database file has no schema yet, inside the transaction
	 * it opens for setup; onUpgrade also calls it after dropping every table. The tables are
	 * created in the order Floor, Room, Device, Scene, DeviceScene, Schedule, DeviceState, User,
	 * SceneGroup, ChildGroup. Because none of them declares a foreign key, that order carries no
	 * dependency. If any statement throws, the exception propagates and the setup transaction
	 * rolls back.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_TBL_FLOOR.toString());
		db.execSQL(DB_CREATE_TBL_ROOM.toString());
		db.execSQL(DB_CREATE_TBL_DEVICE.toString());
		db.execSQL(DB_CREATE_TBL_SCENE.toString());
		db.execSQL(DB_CREATE_TBL_DEVICE_SCENE.toString());
		db.execSQL(DB_CREATE_TBL_SCHEDULE.toString());
		db.execSQL(DB_CREATE_TBL_DEVICE_STATE.toString());
		db.execSQL(DB_CREATE_TBL_USER.toString());
		db.execSQL(DB_CREATE_TBL_SCENE_GROUP.toString());
		db.execSQL(DB_CREATE_TBL_CHILD_GROUP.toString());
		// The log line comes after all ten creates, so it appears only if none of them threw.
		LogUltis.i(TAG, "create database");
	}

	/**
	 * Instead of migrating, this drops every table and rebuilds the schema, so all stored floors,
	 * rooms, devices, scenes, schedules and user rows are lost. For example, a file at version 4
	 * opened with DATABASE_VERSION 5 comes back with ten empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the stored version is lower than the requested
		// one, so the guard passes on every such call.
		if (oldVersion != newVersion) {
			// IF EXISTS lets each drop succeed even for a table that an older schema never had, so
			// an upgrade from any earlier version reaches onCreate.
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_DEVICE_SCENE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_DEVICE_STATE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_FLOOR);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_ROOM);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_SCENE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_SCHEDULE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_USER);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_SCENE_GROUP);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TBL_CHILD_GROUP);
			// Rebuilding through onCreate keeps the upgraded schema identical to a fresh
			// install's.
			onCreate(db);
			LogUltis.i(TAG, "upgrade db");
		}
	}
}
