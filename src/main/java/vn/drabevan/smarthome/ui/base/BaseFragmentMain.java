/*
 * Abstract fragment base with room and floor ids, names and argument keys; subclasses implement
 * refreshData to take a new floor, room and their names.
 */
package vn.drabevan.smarthome.ui.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragmentMain extends Fragment {
    protected static final String ROOM_ID = "room_id";

    protected static final String FLOOR_ID = "floor_id";
    public int mRoom_id;
    public int mFloor_id;
    protected String nameRoom;
    protected String nameFloor;

    public abstract void refreshData(int floorId, int roomId, String roomName, String floorName);
}
