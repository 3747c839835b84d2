/*
 * Parses the hub's floor list into Floor objects. Each entry is a two-byte id, a one-byte name
 * length in characters, the name in UTF-16BE and a two-byte stt value. The list is read through
 * getFloors; nothing happens on receipt.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.drabevan.smarthome.io.model.Floor;

public class FloorConfig extends HcMessage {
	private ArrayList<Floor> floors = new ArrayList<Floor>();
	
	public FloorConfig() {
		super(CMD_HC_CONFIG_FLOOR, CMD_GROUP_USER);
	}
	
	public ArrayList<Floor> getFloors() {
		return floors;
	}
	
	@Override
	public void parseMessage(byte[] input, int length) {
		header = parseHeader(input);
		if (isCorrectFormat(input, length)){
			byte[] data = truncateHeader(input);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Skips the first two-byte field of the body; the floor count follows it.
				dis.readShort();
				
				int numberOfFloors = (dis.readShort());
				Log.e("Number of floors", "" + numberOfFloors);
				ArrayList<Floor> list = new ArrayList<Floor>();
				for (int i = 0 ; i < numberOfFloors; i++){					
					Floor f = new Floor();
					f.setId(dis.readShort());
					int nameLen = dis.readUnsignedByte();
					// The length byte counts characters at two bytes each, so a value of 3 reads 6
					// bytes.
					byte[] name = new byte[nameLen * 2];
					dis.read(name, 0, name.length);
					String floorName = new String(name, "UTF-16BE");
					f.setName(floorName);
					f.setStt(dis.readShort());
					list.add(f);				
					Log.e("Parsed floor", "floor [id = " + f.getId() + " name = " + f.getName() + " stt = " + f.getStt() + "]");
					
				}
				// Replaced only after every entry parses; an IOException partway leaves the
				// previous list.
				floors = list; 
				dis.close();
				bais.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}	
		
		}				
	}

	@Override
	public void doWhenReceived(Context context) {
		
	}
}
