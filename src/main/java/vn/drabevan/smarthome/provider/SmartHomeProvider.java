/*
 * Exposes the app's SQLite tables for floors, rooms, devices, device states, scenes and schedules
 * through a content provider, and also works as a command channel to SmartHomeService. Table URIs
 * are read and written directly in the database. Command URIs given to update() are packed into
 * protocol message objects and sent to the service over a Messenger. Commands only reach the
 * service once a delete() on the bind URI has bound it and onServiceConnected has stored the
 * service Messenger. An update() on the end-application URI unregisters and unbinds. Static
 * helpers rebuild or refresh the tables from model lists, and look up device types, state ids and
 * state lengths through the content resolver.
 */
package vn.drabevan.smarthome.provider;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.DatabaseHelper;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Floor;
import vn.drabevan.smarthome.io.database.TBL_Room;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;
import vn.drabevan.smarthome.io.model.Floor;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Schedule;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.network.newprotocol.ActiveScene;
import vn.drabevan.smarthome.network.newprotocol.AppMessage;
import vn.drabevan.smarthome.network.newprotocol.CreateScene;
import vn.drabevan.smarthome.network.newprotocol.CreateSchedule;
import vn.drabevan.smarthome.network.newprotocol.DeleteScene;
import vn.drabevan.smarthome.network.newprotocol.DeleteSchedule;
import vn.drabevan.smarthome.network.newprotocol.EditScene;
import vn.drabevan.smarthome.network.newprotocol.EditSchedule;
import vn.drabevan.smarthome.network.newprotocol.ToggleSchedule;
import vn.drabevan.smarthome.network.newprotocol.UpdateDeviceState;
import vn.drabevan.smarthome.service.SmartHomeService;
import vn.drabevan.smarthome.ui.device.DeviceFragment;
import vn.drabevan.smarthome.ui.scene.AbstractSceneFragment;
import vn.drabevan.smarthome.ui.scene.EditListSceneFragment;

/**
 * Implements ServiceConnection so that the provider itself receives the bind and unbind callbacks
 * of SmartHomeService. mConnection points back to this object.
 */
public class SmartHomeProvider extends ContentProvider implements android.content.ServiceConnection {
	
	
	/**
	 * Every matcher entry below and both public URIs are built on this authority, so a change here
	 * changes every URI the provider answers to.
	 */
	public static final String AUTHORITY = "vn.drabevan.plus.smarthome.provider.SmartHomeProvider";
	
	private static final int OPT_FLOOR=1;                    //return all Floor
	/**
	 * Codes up to OPT_SCHEDULE and OPT_DEVICE_TYPE name tables or table views. OPT_BIND_SERVICE
	 * and the codes after it name actions that are carried out through delete() or update()
	 * instead of plain row access.
	 */
	private static final int OPT_ROOM=2;
	private static final int OPT_DEVICES =3;
	private static final int OPT_DEVICE_STATE = 4;
	private static final int OPT_SCENE=5;
	private static final int OPT_SCENE_GROUP=6;
	private static final int OPT_CHILD_GROUP=7;
	private static final int OPT_DEVICE_SCENE=8;
	private static final int OPT_SCHEDULE=9;
	private static final int OPT_DEVICE_TYPE=10;
	private static final int OPT_BIND_SERVICE=11;
	private static final int OPT_CONTROL_NORMAL_DEVICE=12;
	private static final int OPT_CONTROL_RGB=13;
	private static final int OPT_END_APPLICATION=14;
	private static final int OPT_DEVICE_STATE_ID=15;
	private static final int OPT_SCENE_CREATE_SCENE=16;
	private static final int OPT_SCENE_TURNON_SCENE=17;
	private static final int OPT_SCENE_TURNOFF_SCENE=18;
	private static final int OPT_SCENE_EDIT_SCENE=19;
	private static final int OPT_SCENE_DELETE_SCENE=20;
	private static final int OPT_SCHEDULE_TURN_ON=21;
	private static final int OPT_SCHEDULE_TURN_OFF=22;
	private static final int OPT_SCHEDULE_ADD=23;
	private static final int OPT_SCHEDULE_EDIT=24;
	private static final int OPT_SCHEDULE_DELETE=25;
	private static final int OPT_SCHEDULE_DEVICE=26;
	private static final int OPT_SCENE_CREATE_SCENE_GROUP=27;
	private static final int OPT_SCENE_TURNON_SCENE_GROUP=28;
	private static final int OPT_SCENE_TURNOFF_SCENE_GROUP=29;
	private static final int OPT_SCENE_EDIT_SCENE_GROUP=30;
	private static final int OPT_SCENE_DELETE_SCENE_GROUP=31;
	
	
	/**
	 * NO_MATCH makes match() return -1 for unknown paths, so none of the switch cases in the CRUD
	 * methods is taken for them.
	 */
	private static UriMatcher sUriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * A delete() on this URI binds the service and returns 0 without touching any table.
	 */
	public static final Uri BIND_SERVICE_URI =Uri.parse("content://"+AUTHORITY+"/BIND_SERVICE");
	/**
	 * An update() on this URI unregisters from the service and unbinds it.
	 */
	public static final Uri END_APPLICATION_URI =Uri.parse("content://"+AUTHORITY+"/END_APPLICATION"); 
	private ServiceConnection mConnection = this;
	/**
	 * Set by doBindService and cleared by doUnbindService. sendMessageToService and
	 * doUnbindService only act while it is true.
	 */
	boolean mIsBound;
	/**
	 * Handed to the service as replyTo on registration and on each command. Replies land in
	 * IncomingMessageHandler.
	 */
	private final Messenger mMessenger =new Messenger(new IncomingMessageHandler()) ;
	/**
	 * Stays null until onServiceConnected runs and becomes null again on disconnect, so commands
	 * sent outside that window are dropped.
	 */
	private Messenger mServiceMessenger= null;
	static
	{
		sUriMatcher.addURI(AUTHORITY, TBL_Floor.FLOOR, OPT_FLOOR);
		sUriMatcher.addURI(AUTHORITY, "room", OPT_ROOM);
		sUriMatcher.addURI(AUTHORITY, "get_devices", OPT_DEVICES);
		// The '*' wildcard matches any single extra path segment, so get_devices/5 maps to the
		// DeviceState table while get_devices alone maps to the joined device view.
		sUriMatcher.addURI(AUTHORITY, "get_devices/*", OPT_DEVICE_STATE);
		sUriMatcher.addURI(AUTHORITY, "scene", OPT_SCENE);
		sUriMatcher.addURI(AUTHORITY, "device_scene", OPT_DEVICE_SCENE);
		sUriMatcher.addURI(AUTHORITY, "get_schedule", OPT_SCHEDULE);
		sUriMatcher.addURI(AUTHORITY, "BIND_SERVICE", OPT_BIND_SERVICE);
		sUriMatcher.addURI(AUTHORITY, "END_APPLICATION", OPT_END_APPLICATION);
		// Paths containing spaces are command names. They are matched literally and handled in
		// update(), except BIND_SERVICE, which is handled in delete().
		sUriMatcher.addURI(AUTHORITY, "control device", OPT_CONTROL_NORMAL_DEVICE);
		sUriMatcher.addURI(AUTHORITY, "change rgb color", OPT_CONTROL_RGB);
		sUriMatcher.addURI(AUTHORITY, "get device state id", OPT_DEVICE_STATE_ID);
		sUriMatcher.addURI(AUTHORITY, "create scene", OPT_SCENE_CREATE_SCENE);
		sUriMatcher.addURI(AUTHORITY, "edit scene", OPT_SCENE_EDIT_SCENE);
		sUriMatcher.addURI(AUTHORITY, "turn on scene", OPT_SCENE_TURNON_SCENE);
		sUriMatcher.addURI(AUTHORITY, "turn off scene", OPT_SCENE_TURNOFF_SCENE);
		sUriMatcher.addURI(AUTHORITY, "delete scene", OPT_SCENE_DELETE_SCENE);
		sUriMatcher.addURI(AUTHORITY, "get_device_type", OPT_DEVICE_TYPE);
		sUriMatcher.addURI(AUTHORITY, "schedule device", OPT_SCHEDULE_DEVICE);
		sUriMatcher.addURI(AUTHORITY, "turn on schedule", OPT_SCHEDULE_TURN_ON);
		sUriMatcher.addURI(AUTHORITY, "turn off schedule", OPT_SCHEDULE_TURN_OFF);
		sUriMatcher.addURI(AUTHORITY, "edit schedule", OPT_SCHEDULE_EDIT);
		sUriMatcher.addURI(AUTHORITY, "delete schedule", OPT_SCHEDULE_DELETE);
		sUriMatcher.addURI(AUTHORITY, "add schedule", OPT_SCHEDULE_ADD);
		sUriMatcher.addURI(AUTHORITY, "create scene group", OPT_SCENE_CREATE_SCENE_GROUP);
		sUriMatcher.addURI(AUTHORITY, "edit scene group", OPT_SCENE_EDIT_SCENE_GROUP);
		sUriMatcher.addURI(AUTHORITY, "turn on scene group", OPT_SCENE_TURNON_SCENE_GROUP);
		sUriMatcher.addURI(AUTHORITY, "turn off scene group", OPT_SCENE_TURNOFF_SCENE_GROUP);
		sUriMatcher.addURI(AUTHORITY, "delete scene group", OPT_SCENE_DELETE_SCENE_GROUP);
		sUriMatcher.addURI(AUTHORITY, "child_group", OPT_CHILD_GROUP);
	}
	LumiHome myApp;
	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// DatabaseHelper.getInstance is called on every request rather than once in onCreate, so
		// the database is opened lazily on first use.
		DatabaseHelper database = DatabaseHelper.getInstance(this.getContext());
		SQLiteDatabase sqldatabase = database.getWritableDatabase();
		int uriCode = sUriMatcher.match(uri);
		// Each table code maps to a table name, and the same selection and arguments are applied
		// to it.
		String tableName="";
		switch (uriCode) {	
			case OPT_FLOOR:
				tableName = "Floor";
				break;			
			case OPT_ROOM:
				tableName ="Room";
				break;
			case OPT_DEVICES:
				tableName ="Device";
				break;
			case OPT_DEVICE_STATE:
				tableName ="DeviceState";
				break;
			case OPT_SCENE:
				tableName ="Scene";
				break;
			case OPT_SCENE_GROUP:
				tableName ="SceneGroup";
				break;
			case OPT_CHILD_GROUP:
				tableName ="ChildGroup";
				break;
			case OPT_DEVICE_SCENE:
				tableName ="DeviceScene";
				break;
			case OPT_SCHEDULE:
				tableName ="Schedule";
				break;
			case OPT_BIND_SERVICE:
				// Binding is triggered through delete() so that callers can start it with an
				// ordinary ContentResolver call. The early return skips the table delete and the
				// change notification.
				doBindService();
				return 0;

		}
		// Returns the number of deleted rows. The following notifyChange lets cursors registered
		// on this URI by query() reload.
		int deleted = sqldatabase.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return deleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DatabaseHelper database = DatabaseHelper.getInstance(this.getContext());
		SQLiteDatabase sqldatabase = database.getWritableDatabase();
		int uriCode = sUriMatcher.match(uri);
		// Stays -1 when no table case matches, so the returned URI then ends in "-1".
		long row_id = -1;
		
		switch (uriCode) {	
		case OPT_FLOOR:
			row_id = sqldatabase.insert("Floor", null, values);
			break;
		case OPT_ROOM:
			row_id = sqldatabase.insert("Room", null, values);
			break;
		case OPT_DEVICES:
			row_id = sqldatabase.insert("Device", null, values);
			break;
		case OPT_DEVICE_STATE:
			row_id = sqldatabase.insert("DeviceState", null, values);
			break;
		case OPT_SCENE:
			row_id = sqldatabase.insert("Scene", null, values);
			break;
		case OPT_SCENE_GROUP:
			row_id = sqldatabase.insert("SceneGroup", null, values);
			break;
		case OPT_CHILD_GROUP:
			row_id = sqldatabase.insert("ChildGroup", null, values);
			break;
		case OPT_DEVICE_SCENE:
			row_id = sqldatabase.insert("DeviceScene", null, values);
			break;
		case OPT_SCHEDULE:
			row_id = sqldatabase.insert("Schedule", null, values);
			break;	
		}
		
		// Observers are notified before the URI is built. Callers such as insertConfigFromHCToDB
		// parse the appended row id back out with getLastPathSegment to link rows to each other.
		getContext().getContentResolver().notifyChange(uri, null);
		// Return the Uri we were provided, but with the new id appended to the end
		return Uri.withAppendedPath(uri, String.valueOf(row_id));
	}

	@Override
	public boolean onCreate() {
		return false;
	}
	
	/**
	 * Binds only when SmartHomeService reports it is running, so a bind request made before the
	 * service starts leaves mIsBound false and later commands are dropped. BIND_AUTO_CREATE keeps
	 * the service alive while it is bound.
	 */
	public void doBindService() {
		if (SmartHomeService.isRunning()) {
			
			this.getContext().bindService(new Intent(this.getContext(),SmartHomeService.class), mConnection , Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		
		// getWritableDatabase is used for reads as well, so the same helper instance serves every
		// operation.
		int uriCode = sUriMatcher.match(uri);
		DatabaseHelper database = DatabaseHelper.getInstance(this.getContext());
		SQLiteDatabase sqldatabase = database.getWritableDatabase(); 
		Cursor cursor = null;
		switch (uriCode) {
		case OPT_FLOOR:
			cursor =  sqldatabase.query("Floor", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case OPT_ROOM:
			cursor = sqldatabase.query("Room", projection, selection, selectionArgs, null, null, sortOrder);
			break;	
		// Builds one row per device: each device is joined to its current state, and its schedules
		// are left-joined and grouped by Device._id. MAX(Schedule.state) becomes
		// max_schedule_state, which is null for devices with no schedule. The caller's projection
		// is ignored in favour of this fixed column list.
		case OPT_DEVICES:
			{
				String DeviceID = "Device._id";
				String Device_TYPE_ID = "Device.type_id";
				String ROOM_ID = "Device.room_id";
				String DEVICE_NAME = "Device.name";
				String DEVICE_STATEID = "Device.state_id";
				String IS_CONTROL = "Device.is_control";
				String DeviceStateID = "DeviceState._id";
				String DeviceStateValue = "DeviceState.value";
				String DeviceStateRgb = "DeviceState.rgb";
				String ScheduleDeviceID= "Schedule.device_id";
				String ScheduleState = "Schedule.state";
				String projections[] = {	
						DeviceID,
						Device_TYPE_ID,
						ROOM_ID,
						DEVICE_NAME,
						DEVICE_STATEID,
						IS_CONTROL,
						DeviceStateValue,
						DeviceStateRgb,
						ScheduleDeviceID,
						"MAX("+ScheduleState+") AS max_schedule_state"};
			
				String stringInner="Device INNER JOIN " + 
						"DeviceState ON ("+DEVICE_STATEID+"="+DeviceStateID+")" 
						+" LEFT JOIN Schedule ON ("+DeviceID+"="+ScheduleDeviceID+" )";
						
						SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
						builder.setTables(stringInner);
						String clause="";
						// On API levels below 11 the older buildQuery overload that also takes
						// selectionArgs is used. In both branches the arguments are then bound by
						// rawQuery.
						if (Build.VERSION.SDK_INT < 11) {
							clause = builder.buildQuery(projections, selection, selectionArgs, DeviceID, null, sortOrder, null);
							cursor =  sqldatabase.rawQuery(clause, selectionArgs);
						}	    					
						else{
							clause = builder.buildQuery(projections, selection, DeviceID, null, sortOrder, null);
							cursor =  sqldatabase.rawQuery(clause, selectionArgs);
						}
							
			
			}
			break;
		// Reads type_id straight from the Device table for getType_id. The caller's sortOrder is
		// passed in the having position of this query call.
		case OPT_DEVICE_TYPE:
			cursor = sqldatabase.query("Device", projection, selection, selectionArgs, null, sortOrder, null);
			break;
		case OPT_DEVICE_STATE:
			cursor = sqldatabase.query("DeviceState", projection, selection, selectionArgs, null, null, null);
			break;
		// Serves getDeviceStateIDByDeviceID. It reads the Device table in the same way as
		// OPT_DEVICE_TYPE, only under a separate path.
		case OPT_DEVICE_STATE_ID:
			cursor = sqldatabase.query("Device", projection, selection, selectionArgs, null, sortOrder, null);
			break;	
		case OPT_SCENE:
			cursor = sqldatabase.query("Scene", projection, selection, selectionArgs, null, null, null);
			break;
		case OPT_SCENE_GROUP:
			cursor = sqldatabase.query("SceneGroup", projection, selection, selectionArgs, null, null, null);
			break;	
		// Lists each scene entry with its stored state and the device's type_id by joining
		// DeviceScene to DeviceState and Device. DeviceScene._id is aliased to _id so that cursor
		// adapters, which need an _id column, can use the result.
		case OPT_DEVICE_SCENE:
			{
				String conjProjections[] = {
						"DeviceScene._id AS _id"	,				
						"scene_id",
						"device_id",
						"DeviceScene.state_id",
						"value",
						"blind_state",
						"rgb",
						"type_id",

						};		
				String stringConj = "DeviceScene INNER JOIN DeviceState" 
						+ " ON (DeviceScene.state_id=DeviceState._id)"
						+"  INNER JOIN Device"
						+" ON (device_id=Device._id)";

				String clause="";
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(stringConj);
				if (Build.VERSION.SDK_INT < 11) {
					clause = builder.buildQuery(conjProjections, selection, selectionArgs, null, null, sortOrder, null);
					cursor =  sqldatabase.rawQuery(clause, selectionArgs);
				}	    					
				else{
					clause = builder.buildQuery(conjProjections, selection, null, null, sortOrder, null);
					cursor =  sqldatabase.rawQuery(clause, selectionArgs);
				}			
			}
				
			break;	
		case OPT_SCHEDULE:
			cursor = sqldatabase.query("Schedule", projection, selection, selectionArgs, null, null, null);
			break;	
		// Joins each schedule to its target DeviceState so that one row carries the timing fields
		// plus value, blind_state and rgb. Schedule._id is aliased to _id.
		case OPT_SCHEDULE_DEVICE:
			{
				String scheduleProjections[] = {
						"Schedule._id AS _id",
						"device_id",				
						"state",
						"repeat",
						"monday",
						"tuesday",
						"wednesday",
						"thursday",
						"friday",
						"saturday",
						"sunday",
						"hour",
						"minute",
						"hour_end",
						"minute_end",
						
						"Schedule.state_id",
						"value",
						"blind_state",
						"rgb",				
						};		
				String stringConj="Schedule INNER JOIN DeviceState" 
						+ " ON (Schedule.state_id=DeviceState._id)"
						+" ";
				String clause="";
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(stringConj);
				// On API level 11 and above the selection is prefixed with the table name, so it
				// must start with a bare column name. For example "device_id=?" becomes
				// "Schedule.device_id=?", which removes the ambiguity with DeviceState columns. On
				// older levels the selection is passed through unchanged.
				String tmpSelection = "Schedule."+selection;
				if (Build.VERSION.SDK_INT < 11) {
					tmpSelection=selection;
					clause = builder.buildQuery(scheduleProjections, tmpSelection, selectionArgs, null, null, sortOrder, null);
					cursor =  sqldatabase.rawQuery(clause, selectionArgs);
				}	    					
				else{
					clause = builder.buildQuery(scheduleProjections, tmpSelection, null, null, sortOrder, null);
					cursor =  sqldatabase.rawQuery(clause, selectionArgs);
				}
			}			
			break;	
		}
		// Registers the cursor for change notifications on the requested URI. The notifyChange
		// calls in insert, update and delete then trigger reloads. An unmatched URI returns null.
		if(cursor != null){
			cursor.setNotificationUri(getContext().getContentResolver(), uri);			
		}			
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DatabaseHelper database = DatabaseHelper.getInstance(this.getContext());
		SQLiteDatabase sqldatabase = database.getWritableDatabase();		
		int uriCode = sUriMatcher.match(uri);
		// Only the four table cases set this. Command cases return 0 even when a message was sent,
		// and notifyChange still runs for every matched or unmatched URI.
		int numrows = 0;
		String[] tmpSelectionArg1=null;
		switch(uriCode)
		{
		case OPT_DEVICES:
			numrows =sqldatabase.update("Device", values, selection, selectionArgs);
			break;
		case OPT_DEVICE_STATE:
			numrows = sqldatabase.update("DeviceState", values, selection, selectionArgs);
			break;
		case OPT_SCENE:
			numrows = sqldatabase.update("Scene", values, selection, selectionArgs);
			break;
		case OPT_SCHEDULE:
			numrows = sqldatabase.update("Schedule", values, selection, selectionArgs);
			break;
		// Expects DeviceID, DeviceStateValue and StateID as strings that
		// DeviceFragment.convertStringToIntArray turns into parallel int arrays. Index i of each
		// array describes the same device.
		case OPT_CONTROL_NORMAL_DEVICE :
		{
			int tmpCopyDevID[] = DeviceFragment.convertStringToIntArray(values.getAsString("DeviceID"));
			int tmpCopyState[] = DeviceFragment.convertStringToIntArray(values.getAsString("DeviceStateValue"));
			int tmpCopyStateID[] =DeviceFragment.convertStringToIntArray(values.getAsString("StateID"));
			if (tmpCopyDevID == null)
			{
				return 0;
			}
			int tmpInt[]=null;
			int m = tmpCopyDevID.length;
			// The outgoing state buffer reserves five slots per device. For two devices with
			// levels 3 and 7, the loop below fills it as [3,0,0,0,0,7,0,0,0,0].
			tmpInt = new int[m*5];
			int p=0;
			
			for (int i = 0; i < m; i++)
			{
				ContentValues tmpContentValues = new ContentValues();
				// Marks the device as under control in the local table before the command is sent.
				// Dimmers and fans also have their new level written to DeviceState at once.
				tmpContentValues.put("is_control", 1);					
				
				tmpSelectionArg1 = new String[1];
				tmpSelectionArg1[0] = String.valueOf(tmpCopyDevID[i]);
				sqldatabase.update("Device", tmpContentValues, "_id=?", tmpSelectionArg1);
				int deviceType = getType_id(this.getContext(),tmpCopyDevID[i]);
				if(deviceType == Device.DEVICE_TYPE_DIMMER || deviceType == Device.DEVICE_TYPE_FAN)
				{
					tmpContentValues.clear();
					tmpContentValues.put("value", tmpCopyState[i]);	
					tmpSelectionArg1 = new String[1];
					tmpSelectionArg1[0] = String.valueOf(tmpCopyStateID[i]);
					sqldatabase.update("DeviceState", tmpContentValues, "_id=?", tmpSelectionArg1);
				}
				
				// 5 state bytes per device, only the first one is used
				for (int j = 0; j < 5; j++)
				{
					if(j==0){ tmpInt[p] = tmpCopyState[i];}
					else		{ tmpInt[p] = 0;}
					p = p+1;
				}
			}
			UpdateDeviceState msg= new UpdateDeviceState(tmpCopyDevID,tmpInt,tmpCopyStateID);
			// Message type 1 is used for both plain device control and RGB control. Only the
			// layout of the state buffer differs.
			sendMessageToService(1,msg);				
		}
		
		break;
		case OPT_CONTROL_RGB:
		{
			// Same parallel-array input as plain control, but each DeviceStateValue holds a packed
			// 24-bit colour.
			int tmpCopyDevID[] = DeviceFragment.convertStringToIntArray(values.getAsString("DeviceID"));
			int tmpRGBState[] = DeviceFragment.convertStringToIntArray(values.getAsString("DeviceStateValue"));
			int tmpCopyStateID[] =DeviceFragment.convertStringToIntArray(values.getAsString("StateID"));
			int tmpState[] = new int[tmpRGBState.length*3];
			if(tmpCopyDevID == null)
			{
				return 0;
			}
			int tmpInt[]=null;
			int m = tmpCopyDevID.length;
			tmpInt = new int[m*5];
			int p=0;
			for (int i = 0; i < m; i++)
			{				
				ContentValues tmpContentValues = new ContentValues();
				tmpContentValues.put("is_control", 1);					
				
				tmpSelectionArg1 = new String[1];
				tmpSelectionArg1[0] = String.valueOf(tmpCopyDevID[i]);    					
				// Unlike the plain-control case, is_control is written through the content
				// resolver here, so it passes through update() and its change notification again.
				this.getContext().getContentResolver().update(TBL_Device.CONTENT_URI_DEVICES, tmpContentValues, "_id=?", tmpSelectionArg1);
			}	
			for (int i = 0; i < tmpRGBState.length; i++)
			{
				int tmpBlue=0;
				int tmpRed=0;
				int tmpGreen=0;
				// Splits the packed colour by repeated division by 256. For example, 1193046 gives
				// blue 86, then green 52, then red 18. The three bytes go into slots 0 to 2 of the
				// device's five-slot block, and slots 3 and 4 stay 0.
				int tmpLastrgb = tmpRGBState[i];
				tmpBlue = tmpLastrgb % 256;
				tmpLastrgb = tmpLastrgb/256;
				tmpGreen = tmpLastrgb % 256;
				tmpLastrgb = tmpLastrgb/256;
				tmpRed = tmpLastrgb % 256;	    					    					
				tmpState[i*3] = tmpRed;
				tmpState[i*3+1] = tmpGreen;
				tmpState[i*3+2] = tmpBlue;
				for (int j = 0; j < 5; j++)
				{
					if(j==0){ tmpInt[p] = tmpRed;}
					else if(j==1){ tmpInt[p] = tmpGreen;}
					else if(j==2){ tmpInt[p] = tmpBlue;}
					else {	tmpInt[p] = 0;}
					p = p+1;
				}
			}
			UpdateDeviceState msg= new UpdateDeviceState(tmpCopyDevID,tmpInt,tmpCopyStateID);
			sendMessageToService(1,msg);					
		}
		
		break;	
		case OPT_END_APPLICATION:
			// Any failure while unbinding is logged rather than thrown, so the end-application
			// request never fails back to the caller.
			try {
				doUnbindService();
			}
			catch (Throwable t) {
				Log.e("CP", "Failed to unbind from the service", t);
			}
			break;
				
		case OPT_SCENE_CREATE_SCENE:
			{
				// The integer keys read here are unboxed straight away, so Room ID, hour, minute,
				// Scene mode and Repeat Byte must all be present in values.
				String sceneName = values.getAsString("Scene Name");
				int RoomID = values.getAsInteger("Room ID");
				int hour = values.getAsInteger("hour");
				int minute = values.getAsInteger("minute");
				int sceneMode = values.getAsInteger("Scene mode");
				int normalDeviceID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("Normal Devices ID"));
				int normalDeviceState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("Normal Devices State"));
				int RGBsID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("RGBs ID"));
				int RGBsState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("RGBs State"));
				
				// A scene needs at least one plain device or one RGB device. With both lists
				// missing, no message is sent and 0 is returned.
				if(normalDeviceID == null && RGBsID == null){
					return 0;
				}
				int RGB[]=null;
				// Each RGB device contributes three consecutive ints, red, green and blue, in the
				// same byte order as the control path. RGBsState must be at least as long as
				// RGBsID.
				if(RGBsID != null){
					RGB = new int[RGBsID.length*3];
					for (int i = 0; i < RGBsID.length; i++)
					{
						int tmpLastrgb = RGBsState[i];
						int tmpBlue = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpGreen = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpRed = tmpLastrgb % 256;
						RGB[3*i+2]=tmpBlue;
						RGB[3*i+1]=tmpGreen;
						RGB[3*i]=tmpRed;
					}
				}
				int repeatByte = values.getAsInteger("Repeat Byte");
				CreateScene msg= new CreateScene(sceneName,RoomID,sceneMode,new Time(hour,minute),normalDeviceID,normalDeviceState,RGBsID,RGB,repeatByte);
				sendMessageToService(208,msg);
			}

			break;
		case OPT_SCENE_EDIT_SCENE:
			{
				// The edit request carries four groups: unchanged, changed and new entries with
				// states, and deleted entries as bare ids. The key spellings here differ from
				// those of the create case, for example "Scene name" versus "Scene Name".
				String scene_name = values.getAsString("Scene name");
				int sceneId = values.getAsInteger("Scene ID");
				int scene_mode = values.getAsInteger("Scene mode");
				int hour = values.getAsInteger("Hour");
				int min = values.getAsInteger("Minute");
				int room_id = values.getAsInteger("Room id");
				int unchangedNormalDevicesID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("unchangedNormalDevicesID"));
				int unchangedNormalDevicesState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("unchangedNormalDevicesState"));
				int unchangedRGBsID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("unchangedRGBsID"));
				int unchangedRGBsState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("unchangedRGBsState"));
				int changedNormalDevicesID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("changedNormalDevicesID"));
				int changedNormalDevicesState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("changedNormalDevicesState"));
				int changedRGBsID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("changedRGBsID"));
				int changedRGBsState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("changedRGBsState"));
				int newNormalDevicesID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("newNormalDevicesID"));
				int newNormalDevicesState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("newNormalDevicesState"));
				int newRGBsID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("newRGBsID"));
				int newRGBsState[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("newRGBsState"));
				int deletedNormalDevicesID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("deletedNormalDevicesID"));
				int deletedRGBsID[]=AbstractSceneFragment.convertStringToIntArray( values.getAsString("deletedRGBsID"));
				// The three loops below unpack the colours of the unchanged, changed and new RGB
				// groups into RGB, RGB1 and RGB2. Each array holds three ints per device, and a
				// null id list leaves its array null.
				int RGB[]=null;
				if(unchangedRGBsID != null){
					RGB = new int[unchangedRGBsID.length*3];
					for (int i = 0; i < unchangedRGBsID.length; i++)
					{
						int tmpLastrgb = unchangedRGBsState[i];
						int tmpBlue = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpGreen = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpRed = tmpLastrgb % 256;
						RGB[3*i+2]=tmpBlue;
						RGB[3*i+1]=tmpGreen;
						RGB[3*i]=tmpRed;
					}
				}
				int RGB1[]=null;
				if(changedRGBsID != null){
					RGB1 = new int[changedRGBsID.length*3];
					for (int i = 0; i < changedRGBsID.length; i++)
					{
						int tmpLastrgb = changedRGBsState[i];
						int tmpBlue = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpGreen = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpRed = tmpLastrgb % 256;
						RGB1[3*i+2]=tmpBlue;
						RGB1[3*i+1]=tmpGreen;
						RGB1[3*i]=tmpRed;
					}
				}
				int RGB2[]=null;
				if(newRGBsID != null){
					RGB2 = new int[newRGBsID.length*3];
					for (int i = 0; i < newRGBsID.length; i++)
					{
						int tmpLastrgb = newRGBsState[i];
						int tmpBlue = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpGreen = tmpLastrgb % 256;
						tmpLastrgb = tmpLastrgb/256;
						int tmpRed = tmpLastrgb % 256;
						RGB2[3*i+2]=tmpBlue;
						RGB2[3*i+1]=tmpGreen;
						RGB2[3*i]=tmpRed;
					}
				}
				EditScene msg= new EditScene(scene_name,sceneId,room_id,scene_mode,hour,min,unchangedNormalDevicesID,unchangedNormalDevicesState,unchangedRGBsID,RGB,changedNormalDevicesID,changedNormalDevicesState,changedRGBsID,RGB1,newNormalDevicesID,newNormalDevicesState,newRGBsID,RGB2,deletedNormalDevicesID,deletedRGBsID,values.getAsInteger("Repeat Byte"));
				sendMessageToService(213,msg);
			}
			
			break;
		case OPT_SCENE_DELETE_SCENE:
		{
			// Scene IDs is a list that is sent as one DeleteScene message per id, all with message
			// type 211.
			int sceneIDs[]=EditListSceneFragment.convertStringToIntArray(values.getAsString("Scene IDs"));
			for (int i = 0; i < sceneIDs.length; i++)
			{
				DeleteScene msg= new DeleteScene(sceneIDs[i]);
				sendMessageToService(211,msg);
			}		
		}
		break;
		case OPT_SCENE_TURNON_SCENE:
		{
			// Only the scene's _id is needed. The scene's stored contents are not read here.
			int sceneId = values.getAsInteger("_id");
			ActiveScene msg= new ActiveScene(sceneId);
			sendMessageToService(212,msg);
		}
		break;
		case OPT_SCHEDULE_TURN_ON:
		{
			// Turning a schedule on and turning it off send the same message type. They differ
			// only in the second ToggleSchedule argument.
			int schId= values.getAsInteger("scheduleId");
			ToggleSchedule msg= new ToggleSchedule(schId,2);
			sendMessageToService(228,msg);
			Log.d("ban tin","OnturnOff");
		}
		break;
		case OPT_SCHEDULE_TURN_OFF:
		{
			int schId= values.getAsInteger("scheduleId");
			ToggleSchedule msg= new ToggleSchedule(schId,1);
			sendMessageToService(228,msg);
		}
		break;
		case OPT_SCHEDULE_ADD:
		{
			boolean repeat = values.getAsBoolean("Repeat");
			int device_id = values.getAsInteger("Device Id");
			// Index 0 is Monday and index 6 is Sunday, matching the order of the Monday..Sunday
			// columns in the Schedule table.
			boolean daysInWeek[] = new boolean[7];
			daysInWeek[0] = values.getAsBoolean("Monday");
			daysInWeek[1] = values.getAsBoolean("Tuesday");
			daysInWeek[2] = values.getAsBoolean("Wednesday");
			daysInWeek[3] = values.getAsBoolean("Thursday");
			daysInWeek[4] = values.getAsBoolean("Friday");
			daysInWeek[5] = values.getAsBoolean("Saturday");
			daysInWeek[6] = values.getAsBoolean("Sunday");
			final int turnOnHour = values.getAsInteger("Turn on hour");
			final int turnOnMinute = values.getAsInteger("Turn on minute");
			final int turnOffHour = values.getAsInteger("Turn off hour");
			final int turnOffMinute = values.getAsInteger("Turn off minute");
			// The device state for the schedule is passed through as raw bytes, not as a
			// DeviceState row.
			byte[] dev_state= values.getAsByteArray("Dev_state"); 
			CreateSchedule msg= new CreateSchedule(0, 2, device_id,repeat, daysInWeek,new Time(turnOnHour,turnOnMinute), new Time(turnOffHour,turnOffMinute),dev_state);
			sendMessageToService(224,msg);
		}
		break;
		case OPT_SCHEDULE_EDIT:
		{
			boolean repeat = values.getAsBoolean("isNow");
			// The Repeat value read here is the one that is sent.
			repeat = values.getAsBoolean("Repeat");
			int device_id = values.getAsInteger("Device Id");
			int schedule_id = values.getAsInteger("Schedule id");
			boolean daysInWeek[] = new boolean[7];
			daysInWeek[0] = values.getAsBoolean("Monday");
			daysInWeek[1] = values.getAsBoolean("Tuesday");
			daysInWeek[2] = values.getAsBoolean("Wednesday");
			daysInWeek[3] = values.getAsBoolean("Thursday");
			daysInWeek[4] = values.getAsBoolean("Friday");
			daysInWeek[5] = values.getAsBoolean("Saturday");
			daysInWeek[6] = values.getAsBoolean("Sunday");
			final int turnOnHour = values.getAsInteger("Turn on hour");
			final int turnOnMinute = values.getAsInteger("Turn on minute");
			final int turnOffMinute = values.getAsInteger("Turn off minute");
			final int turnOffHour = values.getAsInteger("Turn off hour");
			byte[] dev_state= values.getAsByteArray("Dev_state"); 
			EditSchedule msg= new EditSchedule( schedule_id,2,device_id,repeat,daysInWeek, new Time(turnOnHour,turnOnMinute), new Time(turnOffHour,turnOffMinute),dev_state);
			sendMessageToService(225,msg);
		}
		break;
		case OPT_SCHEDULE_DELETE:
		{
			// Only the schedule id goes into the DeleteSchedule message.
			int schedule_id = values.getAsInteger("Schedule id");
			int device_id = values.getAsInteger("device_id");
			DeleteSchedule msg= new DeleteSchedule(schedule_id);
			sendMessageToService(230,msg);
		}
		break;				
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return numrows;
	}	
		
	/**
	 * Returns the state_id of the device row. The result is 0 if the device has no row, and -1 if
	 * the query returns null or throws. Callers therefore have to treat both 0 and -1 as not
	 * found.
	 */
	public static int getDeviceStateIDByDeviceID(Context context,int DevID)
	{
		int devStID = -1;
		try
		{
		Uri uri = TBL_Device.CONTENT_URI_DEVICE_STATE_ID;
		String[] projection = {"state_id"};
		String selection = "_id=?";
		String[] selectionArgs = {""+DevID};
		devStID = 0;
		// Goes through the content resolver to the OPT_DEVICE_STATE_ID path instead of opening the
		// database directly, so this static method only needs a Context.
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					devStID = cursor.getInt(cursor.getColumnIndex("state_id"));									
				}
			}		
			cursor.close();	
		}
		else
		{
			devStID = -1;
		}
		
		}catch(Exception e)
		{
			e.printStackTrace();
			devStID = -1;
		}
		
		return devStID;
	}
	
	/**
	 * Refreshes value, rgb and blind_state of each device's existing state row in place. It looks
	 * up the row id per device first, so it issues two resolver calls per device. No rows are
	 * added or removed.
	 */
	public static void insertDataStateFromHCToDB(Context context, ArrayList<Device> lsDevice)
	{		
		for(int k=0;k < lsDevice.size();k++)
		{			
			DeviceState dvstate=lsDevice.get(k).getDeviceState();
			int DeviceStateID=getDeviceStateIDByDeviceID(context, lsDevice.get(k).getId());
			ContentValues cv = new ContentValues();			
    		cv.put("value", dvstate.getValue());
    		cv.put("rgb", dvstate.getRGB());
    		cv.put("blind_state", dvstate.getBlind_state());
    		cv.put("_id", DeviceStateID);
    		// Writing _id again with its own value leaves the primary key unchanged. The selection
    		// picks the same row.
    		context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv, "_id=?", new String[] {String.valueOf(DeviceStateID)});
    		cv.clear();
		}
	}
	
	/**
	 * Replaces the whole configuration. All seven tables are emptied first, then floors, rooms,
	 * devices with their schedules, and scenes are inserted level by level. The clear() calls
	 * below empty the caller's room, device and scene lists, so the Floor objects lose their
	 * children once this returns.
	 */
	public static void insertConfigFromHCToDB(Context context, ArrayList<Floor> lsFloor)
	{
		Floor floor;
		context.getContentResolver().delete(TBL_Floor.CONTENT_URI_FLOOR, null, null);
		context.getContentResolver().delete(TBL_Room.CONTENT_URI_ROOM, null, null);
		context.getContentResolver().delete(TBL_Device.CONTENT_URI_DEVICES, null, null);
		context.getContentResolver().delete(TBL_Scene.CONTENT_URI_SCENE, null, null);
		context.getContentResolver().delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, null, null);
		context.getContentResolver().delete(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, null, null);
		context.getContentResolver().delete(TBL_Schedule.CONTENT_URI_SCHEDULE, null, null);
		for(int i=0;i < lsFloor.size();i++)
		{					
			floor = lsFloor.get(i);	
			ContentValues cv = new ContentValues();
			cv.put("_id", floor.getId());
    		cv.put("name", floor.getName());
    		cv.put("stt", floor.getStt());
    		context.getContentResolver().insert(TBL_Floor.CONTENT_URI_FLOOR, cv);
    		cv.clear();
    		ArrayList<Room> roomlist = floor.getRooms();
    		for(int j=0;j < roomlist.size();j++)
    		{
    			
    			Room room = roomlist.get(j);
    			cv.put("_id",room.getId());
    			cv.put("floor_id",floor.getId());
    			cv.put("name", room.getName());
    			cv.put("stt", room.getStt());
        		context.getContentResolver().insert(TBL_Room.CONTENT_URI_ROOM, cv);
        		cv.clear();
    			ArrayList<Device> devicelist= room.getDevices();
        		for (int k = 0; k < devicelist.size(); k++)
            	{   
            		DeviceState devicestate =  devicelist.get(k).getDeviceState();                		
            		cv.put("value", devicestate.getValue());
                    cv.put("rgb", devicestate.getRGB());
                    cv.put("blind_state", devicestate.getBlind_state());                   
                    // A device's state row is inserted before the device itself, because the
                    // device row needs the new state id. The id is parsed from the last segment of
                    // the URI returned by insert.
                    Uri uri = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv);    
                    int device_state_id= Integer.parseInt(uri.getLastPathSegment());                   
            		cv.clear();

            		//insert the device that has information with device_state_id to table Device
            		Device dev = devicelist.get(k);
            		cv.put("_id", dev.getId());
            		cv.put("name", dev.getName());
            		cv.put("room_id", room.getId());
            		cv.put("state_id", device_state_id);
            		cv.put("type_id", dev.getType_id());
            		// Rebuilt devices always start with is_control 0. Control commands set it to 1
            		// later.
            		cv.put("is_control",0);
            		cv.put("stt",dev.getStt());
            		cv.put("num_order",dev.getOrderNum());
            		context.getContentResolver().insert(TBL_Device.CONTENT_URI_DEVICES, cv);
            		cv.clear();
            		
            		// insert the schedule of device into scheduleTable
            		if(!dev.isEmptySchedule())
            		{	
            			int count = dev.getCountSchedule();
            			
            			for (int a = 0; a < count; a++)
						{
            				Schedule sch = dev.getSchedule(a);
            				DeviceState ds = sch.getDeviceState();
            				cv.put("value", ds.getValue());
            				cv.put("rgb", ds.getRGB());
            				cv.put("blind_state", ds.getBlind_state());
            				// Each schedule gets its own DeviceState row, separate from the
            				// device's live state, so editing one never changes the other.
            				Uri uriSchedule = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv);
            				int schedule_state_id= Integer.parseInt(uriSchedule.getLastPathSegment());
            				cv.clear();
            				//INSERT SCHEDULE TO DATABASE
            				cv.put("_id", sch.getId());
            				cv.put("device_id", sch.getDevice_id());
            				cv.put("state", sch.getState());
            				cv.put("repeat", sch.getRepeat());
            				cv.put("monday", sch.isMonday());
            				cv.put("tuesday", sch.isTuesday());
            				cv.put("wednesday", sch.isWednesday());
            				cv.put("thursday", sch.isThursday());
            				cv.put("friday", sch.isFriday());
            				cv.put("saturday", sch.isSaturday());
            				cv.put("sunday", sch.isSunday());
            				cv.put("hour", sch.getHour());
            				cv.put("minute", sch.getMinute());
            				cv.put("hour_end", sch.getHour_end());
            				cv.put("minute_end", sch.getMinute_end());

            				cv.put("state_id", schedule_state_id);
            				context.getContentResolver().insert(TBL_Schedule.CONTENT_URI_SCHEDULE, cv);
            				cv.clear();                    				
						}                	           		
            		}	
            	}
            	devicelist.clear();
            	ArrayList<Scene> sceneList = room.getScenes();
                for (Scene scene : sceneList)//with each scene
                {                   
                	int NumOfDevices = scene.getDevicesId().size(); 
                	// Each device in a scene also gets a private DeviceState row, and a
                	// DeviceScene row links scene, device and that state. getDevicesId and
                	// getDevicesState are read as parallel lists.
                	for (int l = 0; l < NumOfDevices; l++)// scan each device of scene
                	{
                		
                		cv.put("value", scene.getDevicesState().get(l).getValue());
                		cv.put("blind_state", scene.getDevicesState().get(l).getBlind_state());
                		cv.put("rgb", scene.getDevicesState().get(l).getRGB());
                		Uri uri  = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv);
                		int device_state_id = Integer.parseInt(uri.getLastPathSegment());
                		cv.clear();		 
                		//insert device_scene to database
                		cv.put("device_id", scene.getDevicesId().get(l)); 
                		cv.put("scene_id", scene.getId());
                		cv.put("state_id", device_state_id);       		
                		context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
                		cv.clear();                 		
                	}           	
                	// The Scene row is inserted after its DeviceScene entries and keeps the
                	// scene's own id.
                	cv.put("_id", scene.getId());
                	cv.put("hour", scene.getTurnOnTime().getHour());
                	cv.put("minute", scene.getTurnOnTime().getMinute());
                	cv.put("repeat", scene.getRepeatByte());
                	cv.put("name", scene.getName());
                	cv.put("room_id", scene.getRoom_id());
                	cv.put("state", scene.getState());
                	cv.put("stt", scene.getStt());
                	context.getContentResolver().insert(TBL_Scene.CONTENT_URI_SCENE, cv);
                	cv.clear();
                }
                sceneList.clear();
    		}
    		roomlist.clear();
		}
		
	}
	/**
	 * Returns 3 for RGB devices, which carry red, green and blue, and 1 for every other listed
	 * type. Types not listed give -1.
	 */
	public static int getStateLengthByType(int Type)
	{ 
	   	int stateLength = -1;
    	if (Type == Device.DEVICE_TYPE_LIGHT) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_DIMMER) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_VER_BLIND) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_HOR_BLIND) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_AIRCON) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_HEATER) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_RGB) stateLength = 3;
    	if (Type == Device.DEVICE_TYPE_FAN) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_PIR) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_ROLL_DOOR) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_MULTIROOM_AUDIO) stateLength = 1;
    	if (Type == Device.DEVICE_TYPE_GATE) stateLength = 1;
    	return stateLength;
    }
	
	/**
	 * Turns a raw state array into a DeviceState according to the device type. State must have at
	 * least three entries for RGB and at least one for the other types except roll doors. A roll
	 * door gets a default DeviceState with nothing set.
	 */
	public static DeviceState getDeviceStateByType(int DeviceType, int[] State)
	{
		DeviceState devState = new DeviceState();
    	if ((DeviceType == Device.DEVICE_TYPE_HOR_BLIND) || (DeviceType == Device.DEVICE_TYPE_VER_BLIND))
    	{
    		// value is kept in the low nibble, clamped to 1..8
    		int value = State[0]%16;
    		// For example, a raw byte of 37 gives 37 % 16 = 5, which is kept as it is when it lies
    		// between the min and max blind level constants. Values outside that range are clamped
    		// to the nearer bound.
    		if (value < Device.DEVICE_STATE_BLIND_MIN_LEVEL)
    		{    			
    			devState.setValue(Device.DEVICE_STATE_BLIND_MIN_LEVEL);  
    		}
    		else if(value > Device.DEVICE_STATE_BLIND_MAX_LEVEL)
    		{
    			devState.setValue(Device.DEVICE_STATE_BLIND_MAX_LEVEL);
    		}
    		else
    		{    			
    			devState.setValue(value);     		
    		}    		    	
    		devState.setBlind_state(Device.DEVICE_STATE_BLIND_STATE_STOPPED);
    	}
    	else if (DeviceType == Device.DEVICE_TYPE_RGB)
    	{
  		  // This reverses the byte split in update(): red 18, green 52 and blue 86 give 18*65536 +
  		  // 52*256 + 86 = 1193046.
  		  devState.setRGB(State[0] * 65536 + State[1] * 256 + State[2]); 
    	} 
    	else if (DeviceType != Device.DEVICE_TYPE_ROLL_DOOR)
    	{
    		devState.setValue(State[0]); 
    	}

    	return devState;
	}
	
	/**
	 * Returns the device's type_id, or -1 when the query returns null or finds no row.
	 */
	public static int getType_id(Context context,int deviceID)
	{
		int DeviceType=-1;
		Uri uri = TBL_Device.CONTENT_URI_DEVICE_TYPE;
        String[] projection = {"type_id"};
        String selection = "_id=?";
        String[] selectionArgs = {""+deviceID};
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		
		if(cursor != null)
		{				
			
			if (cursor.moveToFirst())
			{
				DeviceType = cursor.getInt(cursor.getColumnIndex("type_id"));									
			}		

			cursor.close();	
		}	
		return DeviceType;
	}
	
	public static int getStateLengthByID(Context context,int DevID)
	{
		int stateLength = -1;
		int deviceType = getType_id(context, DevID);
		// Types of 0 or less, including the -1 from an unknown device, skip the table and give -1.
		if (deviceType > 0)
		{
			stateLength=getStateLengthByType(deviceType);
		}		
    	return stateLength;
    }
    
	public static DeviceState getDeviceStateByID(Context context,int DevID, int[] State)
    {
		// An unknown device gives type -1, which falls into the final branch of
		// getDeviceStateByType and takes State[0] as the value.
		int deviceType = getType_id(context, DevID);
    	return getDeviceStateByType(deviceType, State);
    }
	
	public static String getFloorName(int floor_id)
    {
    	String FloorName;
    	// Floor 0 has its own label. Any other number is appended to the common prefix, so 3 gives
    	// "Tầng 3".
    	switch (floor_id)
    	{
    		case 0:
    			FloorName = "Tầng hầm ";
    			break;
    		default:
    			FloorName = "Tầng " + floor_id;
    			break;
    	}
    	return FloorName;
    }
	
	public static DeviceState getDeviceStateFromDB(Context context,int stateID)
	{
		DeviceState deviceState = new DeviceState();		
		Uri uri = TBL_DeviceState.CONTENT_URI_DEVICE_STATE;
		String selection = "_id=?";
		String[] selectionArgs = {""+stateID};
		// A null projection returns every DeviceState column, but only rgb, _id and value are
		// copied. If no row matches, an empty DeviceState is returned.
		Cursor cursor =context.getContentResolver().query(uri, null, selection, selectionArgs, null);
		if (cursor != null )
		{
			if(cursor.moveToFirst())
			{
				deviceState.setRGB(cursor.getInt(cursor.getColumnIndex("rgb")));
				deviceState.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				deviceState.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			}
			cursor.close();
		}
		return deviceState;
	}


	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	// Wraps the service binder so that commands can be sent. The provider then registers its
    	// own Messenger, so the service knows where to send replies.
    	mServiceMessenger = new Messenger(service);

        try {
            Message msg = Message.obtain(null, SmartHomeService.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            // Service has crashed before handling the message, there's nothing we can do
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	// Clearing the Messenger makes sendMessageToService drop commands until the service
    	// reconnects. mIsBound stays true.
    	mServiceMessenger = null;
    	Log.d("CP","onServiceDisconnected");
    }
	
	private void sendMessageToService(int MsgType, AppMessage appMsg) {
        // Both a live binding and a connected Messenger are required. Otherwise the command is
        // silently discarded, and the caller cannot tell this from the return value of update.
        if (mIsBound && mServiceMessenger != null) {
            try {
                Message msg = Message.obtain(null, SmartHomeService.UI2SER_NEW_MSG);
                Bundle b = new  Bundle();
                // The service reads the command code under "Message Type" and the Parcelable
                // message object under "ContentProvider Message".
                b.putInt("Message Type", MsgType);
                b.putParcelable("ContentProvider Message", appMsg);
                msg.setData(b);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
                Log.d("ContentProvider","Send Msg to Service, MsgType = "+ MsgType);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
    }
	
	
	/**
	 * Receives replies from the service on the thread whose Looper it was created with. Every
	 * message is ignored.
	 */
	private static class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
	
	private void doUnbindService() {
        if (mIsBound) {

            // Unregisters from the service first, while the Messenger is still valid. The unbind
            // then tears the connection down.
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, SmartHomeService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            

            // Detach our existing connection.
            this.getContext().unbindService(mConnection);
            // Clearing the flag keeps a second end-application request from unbinding again and
            // keeps later commands from being sent.
            mIsBound = false;
            Log.d("CP","Unbinding from Service");
        }
    }
}
