/*
 * Fragment base holding the selected room and floor ids and names, plus argument key names for the
 * ids.
 */
package vn.drabevan.smarthome.ui.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public static final String ROOM_ID = "room_id";
    public static final String FLOOR_ID = "floor_id";
    public String nameRoom;
    public String nameFloor;
    public int mRoom_id;
    public int mFloor_id;
}
