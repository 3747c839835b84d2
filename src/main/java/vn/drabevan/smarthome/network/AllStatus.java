/*
 * Turns the hub's all-device status frame into a list of Device objects, each with an id and a
 * state. SmartHomeProvider builds that state from the per-device state length, which it looks up
 * through the context passed to the constructor.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.provider.SmartHomeProvider;

public class AllStatus extends HCMsg {
	private ArrayList<Device> Devices = null;

	public AllStatus(Context context) {
		super(CMD_HC_UPDATE_ALL_DEVICE, 0);
		super.setContext(context);
		Devices = new ArrayList<Device>();
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		if (isCorrectFormat(input, length)) {
			int currentPos = 1;
			while (currentPos < length) {
				Device dev = new Device();

				// device_id
				dev.setId(Byte2Unsigned(input[currentPos]));
				// length
				int stateLength = SmartHomeProvider.getStateLengthByID(mContext, dev.getId());
				// Parsing stops at the first id whose state length is below one, or whose state
				// would run past the shorter of length and the array. Devices read before that
				// point are kept.
				if (stateLength < 1 || currentPos + stateLength > Math.min(length, input.length)) {
					break;
				}
				int[] state = new int[stateLength];
				for (int k = 0; k < stateLength; k++) {
					// value
					state[k] = Byte2Unsigned(input[currentPos]);
					currentPos++;
				}
				dev.setDeviceState(SmartHomeProvider.getDeviceStateByID(mContext, dev.getId(), state));
				System.out.println("Dev id="+dev.getId()+" state="+ Arrays.toString(state));
				Devices.add(dev);
			}
		}
	}

	@Override
	public void doWhenReceived(Context context) {
	}

	public ArrayList<Device> getDevices() {
		return Devices;
	}

}
