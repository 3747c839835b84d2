/*
 * Keeps one cached writable SQLite handle and replaces the stored home configuration with a new
 * tree of floors, rooms, devices, schedules and scenes. getDatabaseInstance must run first,
 * because deleteAllData and insertConfigData use the cached handle directly. insertConfigData
 * walks the tree top-down inside one transaction. Every device, schedule and scene member first
 * gets its own DeviceState row, and the row id that insert returns is written into the owner's
 * state_id column. Table names come from the constants here, and column names come from the TBL_
 * classes.
 */
package vn.drabevan.smarthome.io.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;
import vn.drabevan.smarthome.io.model.Floor;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Schedule;

public class LumiDatabase {
    /**
     * Shared by every method here and starts as null, so calling deleteAllData or insertConfigData
     * before getDatabaseInstance throws a NullPointerException.
     */
    private static SQLiteDatabase db = null;

    /**
     * Table names
     */
    public final static String DB_TBL_FLOOR = "Floor";
    public final static String DB_TBL_ROOM = "Room";
    public final static String DB_TBL_DEVICE = "Device";
    public final static String DB_TBL_SCENE = "Scene";
    public final static String DB_TBL_DEVICE_SCENE = "DeviceScene";
    public final static String DB_TBL_SCHEDULE = "Schedule";
    /**
     * Declared with the other table names but left out of deleteAllData, so rows in User survive a
     * config reload.
     */
    public final static String DB_TBL_USER = "User";
    public final static String DB_TBL_DEVICE_STATE = "DeviceState";

    /**
     * @param context
     * @return SQLiteDatabase instance of Lumi database
     */
    public static SQLiteDatabase getDatabaseInstance(Context context) {
        // A handle that another caller has closed is replaced, not returned, so callers always get
        // an open database from DatabaseHelper's writable connection.
        if (db == null || !db.isOpen()) {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
        }
        return db;
    }

    /**
     * Delete all data in table
     */
    public static void deleteAllData() {
        // A null where-clause deletes every row. Seven tables are emptied, which covers every
        // table that insertConfigData refills. When called alone this runs outside any
        // transaction; insertConfigData calls it inside its own so the wipe can be undone.
        db.delete(DB_TBL_DEVICE, null, null);
        db.delete(DB_TBL_DEVICE_SCENE, null, null);
        db.delete(DB_TBL_DEVICE_STATE, null, null);
        db.delete(DB_TBL_FLOOR, null, null);
        db.delete(DB_TBL_ROOM, null, null);
        db.delete(DB_TBL_SCHEDULE, null, null);
        db.delete(DB_TBL_SCENE, null, null);
    }

    /**
     * main purpose of this function is to store Config info into database
     *
     * @param Floors
     * @return true when the new config was stored, false when the load was rolled back
     */
    public static boolean insertConfigData(ArrayList<Floor> Floors) {
        // Everything up to endTransaction is one unit: the commit happens in finally, and only if
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            // The wipe runs inside the transaction, so the old rows disappear only once the new
            // ones commit.
            deleteAllData();
            // One ContentValues is reused for every row. Each clear() before filling it stops
            // columns from the previous row, such as a floor's stt, from leaking into the next
            // insert.
            ContentValues row = new ContentValues();
            for (Floor f : Floors) {
                row.clear();
                row.put(TBL_Floor._ID, f.getId());
                row.put(TBL_Floor.NAME, f.getName());
                row.put(TBL_Floor.STT, f.getStt());
                db.insert(DB_TBL_FLOOR, null, row);

                ArrayList<Room> rooms = f.getRooms();
                for (Room room : rooms) {
                    // handle room
                    row.clear();
                    row.put(TBL_Room._ID, room.getId());
                    row.put(TBL_Room.FLOOR_ID, room.getFloor_id());
                    row.put(TBL_Room.NAME, room.getName());
                    row.put(TBL_Room.STT, room.getStt());
                    db.insert(DB_TBL_ROOM, null, row);

                    // handle device
                    ArrayList<Device> devices = room.getDevices();
                    for (Device device : devices) {
                        // The state row is inserted before the device row because its returned row
                        // id is the device's STATE_ID. SQLiteDatabase.insert reports a rejected
                        // row by returning -1 instead of throwing, so only exceptions (for
                        // example, from a null state) reach the catch and roll back.
                        long state_id = 0;
                        // handle state of current device
                        row.clear();
                        DeviceState deviceState = device.getDeviceState();
                        row.put(TBL_DeviceState.VALUE, deviceState.getValue());
                        row.put(TBL_DeviceState.RGB, deviceState.getRGB());
                        row.put(TBL_DeviceState.BLIND_STATE, deviceState.getBlind_state());
                        // insert into DB
                        state_id = db.insert(DB_TBL_DEVICE_STATE, null, row);
                        // insert into DB
                        row.clear();
                        row.put(TBL_Device._ID, device.getId());
                        row.put(TBL_Device.NAME, device.getName());
                        row.put(TBL_Device.ROOM_ID, device.getRoom_id());
                        row.put(TBL_Device.STATE_ID, state_id);
                        row.put(TBL_Device.TYPE_ID, device.getType_id());
                        // Every device loaded from a config starts with is_control set to 0,
                        // whatever the incoming object holds.
                        row.put(TBL_Device.IS_CONTROL, 0);
                        row.put(TBL_Device.STT, device.getStt());
                        row.put(TBL_Device.NUM_ORDER, device.getOrderNum());
                        db.insert(DB_TBL_DEVICE, null, row);

                        // handle schedule
                        if (!device.isEmptySchedule()) {
                            // Each schedule gets its own DeviceState row, separate from the
                            // device's current state, and links to it through STATE_ID, in the
                            // same way as a device.
                            int count = device.getCountSchedule();
                            for (int i = 0; i < count; ++i) {
                                Schedule schedule = device.getSchedule(i);
                                // insert state of current schedule -> DB_TBL_DEVICE_STATE
                                row.clear();
                                DeviceState sche_deviceState = schedule.getDeviceState();
                                row.put(TBL_DeviceState.VALUE, sche_deviceState.getValue());
                                row.put(TBL_DeviceState.RGB, sche_deviceState.getRGB());
                                row.put(TBL_DeviceState.BLIND_STATE, sche_deviceState.getBlind_state());
                                // insert into DB
                                long schedule_state_id = db.insert(DB_TBL_DEVICE_STATE, null, row);
                                // insert schedule -> DB_TBL_SCHEDULE
                                row.clear();
                                row.put(TBL_Schedule._ID, schedule.getId());
                                row.put(TBL_Schedule.DEVICE_ID, schedule.getDevice_id());
                                row.put(TBL_Schedule.STATE, schedule.getState());
                                row.put(TBL_Schedule.REPEAT, schedule.getRepeat());//boolean
                                row.put(TBL_Schedule.MONDAY, schedule.isMonday());//boolean
                                row.put(TBL_Schedule.TUESDAY, schedule.isTuesday());//boolean
                                row.put(TBL_Schedule.WEDNESDAY, schedule.isWednesday());//boolean
                                row.put(TBL_Schedule.THURSDAY, schedule.isThursday());//boolean
                                row.put(TBL_Schedule.FRIDAY, schedule.isFriday());//boolean
                                row.put(TBL_Schedule.SATURDAY, schedule.isSaturday());//boolean
                                row.put(TBL_Schedule.SUNDAY, schedule.isSunday());//boolean
                                row.put(TBL_Schedule.HOUR, schedule.getHour());
                                row.put(TBL_Schedule.MINUTE, schedule.getMinute());
                                row.put(TBL_Schedule.HOUR_END, schedule.getHour_end());
                                row.put(TBL_Schedule.MINUTE_END, schedule.getMinute_end());
                                row.put(TBL_Schedule.STATE_ID, schedule_state_id);
                                // insert into DB
                                db.insert(DB_TBL_SCHEDULE, null, row);
                            }
                        }
                    }

                    // handle scene
                    ArrayList<Scene> scenes = room.getScenes();
                    for (Scene scene : scenes) {
                        // Device ids and device states are paired by index, so the state list must
                        // be at least as long as the id list. A scene with 2 device ids writes 2
                        // DeviceState rows, 2 DeviceScene rows and then 1 Scene row.
                        int NumOfDevices = scene.getDevicesId().size();
                        for (int i = 0; i < NumOfDevices; ++i) {
                            // insert devicestate belong to device in scene
                            row.clear();
                            row.put(TBL_DeviceState.VALUE, scene.getDevicesState().get(i).getValue());
                            row.put(TBL_DeviceState.BLIND_STATE, scene.getDevicesState().get(i).getBlind_state());
                            row.put(TBL_DeviceState.RGB, scene.getDevicesState().get(i).getRGB());
                            long device_state_id = db.insert(DB_TBL_DEVICE_STATE, null, row);
                            // insert device thuoc table deviceScene
                            row.clear();
                            row.put(TBL_DeviceScene.DEVICE_ID, scene.getDevicesId().get(i));
                            row.put(TBL_DeviceScene.SCENE_ID, scene.getId());
                            row.put(TBL_DeviceScene.STATE_ID, device_state_id);
                            // update DB
                            db.insert(DB_TBL_DEVICE_SCENE, null, row);
                        }
                        // The scene's own row is written after its member rows. Its HOUR and
                        // MINUTE come from the turn-on time, and REPEAT is the byte form of the
                        // repeat days.
                        row.clear();
                        row.put(TBL_Scene._ID, scene.getId());
                        row.put(TBL_Scene.HOUR, scene.getTurnOnTime().getHour());
                        row.put(TBL_Scene.MINUTE, scene.getTurnOnTime().getMinute());
                        row.put(TBL_Scene.MODE, scene.getMode());
                        row.put(TBL_Scene.NAME, scene.getName());
                        row.put(TBL_Scene.REPEAT, scene.getRepeatByte());
                        row.put(TBL_Scene.ROOM_ID, scene.getRoom_id());
                        row.put(TBL_Scene.STATE, scene.getState());
                        row.put(TBL_Scene.STT, scene.getStt());
                        // update DB
                        db.insert(DB_TBL_SCENE, null, row);
                    }
                }
            }

            // This only marks success, and the commit itself happens in finally. Returning true
            // here is still correct because nothing between this line and endTransaction can
            // throw.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // The rollback keeps the previous data, and the caller is told the load failed.
            e.printStackTrace();
            // Any exception, including a NullPointerException from a missing child list, lands
            // here. The finally block then ends the transaction without the success mark.
            return false;
        } finally {
            db.endTransaction();
        }
    }

}
