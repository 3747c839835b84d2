/*
 * Parses a controller report listing the current state of several devices and writes each state
 * into the device_state table. parseMessage walks the frame record by record, asking
 * SmartHomeProvider how many state bytes each device id takes and turning those bytes into a
 * device state. doWhenReceived then updates the stored row of each parsed device. mContext must be
 * set before parseMessage, since the length lookups need it.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.provider.SmartHomeProvider;

public class UpdateDeviceStatus extends HCMsg {

    private ArrayList<Device> Devices = null;

    public UpdateDeviceStatus(Context context) {
        super(CMD_HC_UPDATE_DEVICE_STATUS, 0);
        Devices = new ArrayList<Device>();

        this.mContext = context;
    }

    // Doc trang thai tung thiet bi trong ban tin
    @Override
    public void parseMessage(byte[] data, int length) {

        if (isCorrectFormat(data, length)) {
            // Byte 0 is the command, and records start at 1, each being one id byte followed by as
            // many state bytes as the database says that device uses. Example: with device 5 using
            // one byte and device 7 two, the bytes 5, 16, 7, 1, 2 after the command yield two
            // devices.
            int currentPos = 1;
            int devID, devStateLength;
            devID = devStateLength = 0;
            int end = Math.min(length, data.length);

            while (currentPos < end) {
                Device dev = new Device();

                devID = Byte2Unsigned(data[currentPos]);
                currentPos++;
                dev.setId(devID);

                devStateLength = SmartHomeProvider.getStateLengthByID(
                        mContext, devID);
                // Nếu devID không có trong DB thì bỏ qua và đợi đến lần hỏi
                // trạng thái sau
                if (devStateLength < 0) {
                    // An unknown id skips one further byte, the step taken as if its state were
                    // one byte long.
                    currentPos++;
                    continue;
                }

                // A record cut off by the end of the frame stops parsing; devices read so far are
                // kept.
                if (currentPos + devStateLength > end) {
                    break;
                }

                int[] devState_array = new int[devStateLength];

                for (int i = 0; i < devStateLength; i++) {
                    devState_array[i] = Byte2Unsigned(data[currentPos]);
                    currentPos++;
                }

                dev.setDeviceState(SmartHomeProvider.getDeviceStateByID(
                        mContext, devID, devState_array));

                System.out.println("Dev id=" + dev.getId() + " state="
                        + Arrays.toString(devState_array));
                Devices.add(dev);
            }
        }
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void doWhenReceived(Context context) {

        String where = null;
        String arg[] = null;

        for (Device dev : Devices) {
            System.out.println("Dev id=" + dev.getId());
        }

        for (Device dev : Devices) {
            int deviceStateID = SmartHomeProvider.getDeviceStateIDByDeviceID(
                    context, dev.getId());

            ContentValues updateValues = new ContentValues();
            updateValues.put("blind_state", dev.getDeviceState()
                    .getBlind_state());
            updateValues.put("rgb", dev.getDeviceState().getRGB());
            updateValues.put("value", dev.getDeviceState()
                    .getValue());

            where = "_id=?";
            arg = new String[1];
            arg[0] = String.valueOf(deviceStateID);

            context.getContentResolver().update(
                    TBL_DeviceState.CONTENT_URI_DEVICE_STATE, updateValues,
                    where, arg);
        }

    }
}
