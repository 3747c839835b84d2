/*
 * Reads every scene of one room through the content resolver and returns them as an array in
 * cursor order. Each Scene is built from its row's id, room, name, state, mode, and a Time made
 * from the hour and minute columns.
 */
package vn.drabevan.smarthome.load;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.Time;

public class SceneListLoader extends AsyncTaskLoader<Scene[]>{
	private int mRoomID;
	public SceneListLoader(Context context, int roomID) {
		super(context);
		mRoomID = roomID;
	}

	@Override
	public Scene[] loadInBackground() {
		String selection = "room_id=?";
		String[] selectionArgs = {mRoomID + ""};
		Scene[] scenes;
		Cursor cursor_scene = getContext().getContentResolver().query(
				TBL_Scene.CONTENT_URI_SCENE,
				null, selection, selectionArgs, null);

		// A null cursor gives null, but a room with no scenes gives a zero-length array, so
		// callers must handle both.
		if (cursor_scene == null) {
			scenes = null;
		} else {
			scenes = new Scene[cursor_scene.getCount()];
			int i = 0;
			for (cursor_scene.moveToFirst(); !cursor_scene
					.isAfterLast(); cursor_scene.moveToNext()) 
			{
				int id = cursor_scene.getInt(cursor_scene
						.getColumnIndex("_id"));
				int roomID = cursor_scene.getInt(cursor_scene
						.getColumnIndex("room_id"));
				String name = cursor_scene.getString(cursor_scene
						.getColumnIndex("name"));
				int stateID = cursor_scene.getInt(cursor_scene
						.getColumnIndex("state"));
				int mode = cursor_scene.getInt(cursor_scene
						.getColumnIndex("mode"));
				int hour = cursor_scene.getInt(cursor_scene
						.getColumnIndex("hour"));
				int minute = cursor_scene.getInt(cursor_scene
						.getColumnIndex("minute"));
				// Hour and minute are read as separate columns and joined into one Time.
				Time time = new Time(hour, minute);
				Scene scene = new Scene(id, roomID, name, stateID, mode, time);
				
				scenes[i] = scene;
				i++;
			}
			cursor_scene.close();
		}
		return scenes;

	}

}
