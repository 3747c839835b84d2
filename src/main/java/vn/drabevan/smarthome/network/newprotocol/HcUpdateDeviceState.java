/*
 * Parses a hub report of device states and writes each state into the local device-state table.
 * parseMessage reads a count, then seven bytes per device: a two-byte id and five state bytes. The
 * provider turns these bytes into a state object, which needs mContext set before parsing.
 * doWhenReceived then updates the blind state, rgb and value columns of each device's existing
 * state row.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.provider.SmartHomeProvider;

public class HcUpdateDeviceState extends HcMessage {
	private ArrayList<Device> devices = new ArrayList<Device>();
	
	public HcUpdateDeviceState() {
		super(CMD_HC_UPDATE_DEVICE_STATE, CMD_GROUP_USER);
	}
	
	public ArrayList<Device> getDevices() {
		return devices;
	}
	
	@Override
	public void parseMessage(byte[] input, int length) {
		header = parseHeader(input);
		if (isCorrectFormat(input, length)){
			byte[] data = truncateHeader(input);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Skips the first two-byte field of the body; the device count follows it.
				dis.readShort();
				
				int numberOfDevices = (dis.readShort());
				Log.e("Number of devices", numberOfDevices + "");
				ArrayList<Device> list = new ArrayList<Device>();
				for (int i = 0 ; i < numberOfDevices; i++){					
					Device d = new Device();
					d.setId(dis.readShort());
					byte[] state = new byte[5];
					// The five raw bytes are kept on the Device as they are and are also decoded
					// below.
					dis.read(state, 0, 5);
					d.setStateBytes(state);
					int[] rawData = new int[5];
					int p = 0;
					// rawData receives the unsigned byte values, so 0xFF becomes 255.
					for (byte a : state){
						rawData[p++] = a & 0xFF;
					}
					// The message carries no type id; the device's type is read from the database
					// through the context the service sets.
					d.setDeviceState(SmartHomeProvider.getDeviceStateByID(mContext, d.getId(), rawData));
					list.add(d);				
				}
				// Replaced only when every entry parses; an IOException partway leaves the
				// previous devices.
				devices = list; 
				dis.close();
				bais.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}	
		
		}				
	}

	@Override
	public void doWhenReceived(Context context) {
		for (Device device : devices) {					
			int devStateID =
					SmartHomeProvider.getDeviceStateIDByDeviceID(context, device.getId());
			// A device without a state row is skipped; the devices after it are still updated.
			if (devStateID < 0 ){
				continue;
			}
			// Only these three columns change; the rest of the row is left as it is.
			ContentValues values = new ContentValues();
			values.put("blind_state", device.getDeviceState().getBlind_state());
			values.put("rgb", device.getDeviceState().getRGB());
			values.put("value", device.getDeviceState().getValue());					
			String selection = "_id=?";
			// Rows are matched by the state row's own _id, found from the device id above.
			String[] selectionArgs = { String.valueOf(devStateID) };
			context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
					values, selection, selectionArgs);
		}
	}
	
}
