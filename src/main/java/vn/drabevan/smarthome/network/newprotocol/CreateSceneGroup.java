/*
 * Holds a scene group request: a name, a start time, and parallel arrays of scene ids, states and
 * delays that survive a round trip through a Parcel. generateByteArray returns null and
 * isCorrectReply always returns false, while the send, fail and busy handlers do nothing.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import vn.drabevan.smarthome.io.model.Time;

public class CreateSceneGroup extends AppMessage{

    /**
     * The constructor never sets this and it is not written to the Parcel, so it stays 0.
     */
    private int groupId;
    private String groupName;
    int[] sceneIdArray;
    int[] sceneStateArray;
    int[] sceneTimeDelayArray;
    Time turnOnTime;


    public CreateSceneGroup(String groupName, Time turnOnTime, int[] sceneIdArray, int[] sceneStateArray, int[] sceneTimeDelayArray)
    {
        super(CMD_APP_CREATE_OR_EDIT_SCENE_GROUP, CMD_GROUP_SCENE);
        this.groupName = groupName;
        this.sceneIdArray = sceneIdArray;
        this.sceneStateArray = sceneStateArray;
        this.turnOnTime = turnOnTime;
        this.sceneTimeDelayArray = sceneTimeDelayArray;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
        // groupName is written first and read back first, then hour, minute and the three arrays
        // follow in the same order as in readFromParcel.
        dest.writeString(groupName);
        dest.writeInt(turnOnTime.getHour());
        dest.writeInt(turnOnTime.getMinute());
        dest.writeIntArray(sceneIdArray);
        dest.writeIntArray(sceneStateArray);
        dest.writeIntArray(sceneTimeDelayArray);

	}

	@Override
	public byte[] generateByteArray() {
		
		return null;
	}

	@Override
	public void doIfSendFail(Context context) {
	}

	@Override
	public void doIfSendSuccessful(Context context) {
	}

	@Override
	public void readFromParcel(Parcel in) {
        groupName = in.readString();
        turnOnTime = new Time(in.readInt(), in.readInt());
        sceneIdArray = in.createIntArray();
        sceneStateArray = in.createIntArray();
        sceneTimeDelayArray = in.createIntArray();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		
			return false;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		return false;
	}

    @Override
    public void doIfHcBusying() {

    }
}
