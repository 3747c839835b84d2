/*
 * Handles a hub caution frame carrying a room id at byte 1 and a state at byte 2, and on receipt
 * may start a one-second VibrateThread.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.database.Cursor;

import vn.drabevan.smarthome.io.database.TBL_Room;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ulti.Preference;

public class CautionPrMessage extends HCMsg {
	private boolean isCorrectFormat = false;
	private int romID = 0;
	private int state = 0;

	private static final int IndexRomId = 1; // room id
	private static final int IndexState = 2; // state

	public CautionPrMessage() {
		super(CMD_HC_CAUTION_PR, 0);
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		 // The format result is kept in a field, but doWhenReceived acts on whatever romID and
		 // state currently hold.
		 this.isCorrectFormat = isCorrectFormat(input, length);
		if (isCorrectFormat) {
			romID = Byte2Unsigned(input[IndexRomId]);
			state = Byte2Unsigned(input[IndexState]);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
		// In both branches only state 2 with the vibrate preference on starts vibration. For a
		// nonzero room, the room's name row is first queried by id through the content resolver.
		if(romID == 0){
			if (state == 2 && Preference.getVibratePr(context))
				new VibrateThread(context,1000).start();
		}else if (state == 2) {
			String colum[] = {"name"};
			String condition = "_id=?";
			String value[] = {romID+""};
			Cursor cursor = context.getContentResolver().query(TBL_Room.CONTENT_URI_ROOM, colum, condition, value, null);
			cursor.moveToFirst();
			cursor.close();
			
			if (Preference.getVibratePr(context))
				new VibrateThread(context,1000).start();

		}
	}

}
