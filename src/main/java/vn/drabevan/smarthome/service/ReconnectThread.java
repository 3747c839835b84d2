/*
 * Re-establishes the socket to the hub and reports the outcome to the service Handler as a single
 * message. run checks that Wi-Fi or mobile data is connected, tries LAN only when Wi-Fi is up, and
 * falls back to WAN. Once connected it stores the user id and a timeout in LumiHome. TryReconnect
 * opens the socket, sends the Reconnect login and fills the shared LoginFeedback. Its status then
 * decides whether GetConfigFromHC waits for the hub's ACK or the session is reported as deleted.
 * The socket and streams live in static LumiHome fields shared with the receive thread.
 */
package vn.drabevan.smarthome.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.network.AllStatus;
import vn.drabevan.smarthome.network.newprotocol.LoginFeedback;
import vn.drabevan.smarthome.network.newprotocol.LumiMessage;
import vn.drabevan.smarthome.network.newprotocol.Reconnect;
import vn.drabevan.smarthome.ulti.DataUtils;
import vn.drabevan.smarthome.ulti.Preference;

public class ReconnectThread extends Thread{

	private String TAG = "ReconnectThread";
	private Handler serviceHandler;
	private Context mContext;

	public ReconnectThread(Handler handler, Context context){

		this.serviceHandler = handler;
		this.mContext = context;

		Log.d("ReconnectThread", "created");
	}

	public void run(){
		Log.d("ReconnectThread", "running");

		// Check network
		boolean haveWifi = false;
		boolean have3G = false;

		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isAvailable()
				&& wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			haveWifi = true;
		}
		if (mobile != null && mobile.isAvailable()
				&& mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			have3G = true;
		}
		if (!haveWifi && !have3G) {
			Log.d(TAG, "No network, send msg to Service");
			// Without either network, no socket is tried at all.
			serviceHandler.sendEmptyMessage(SmartHomeService.RECON2SER_FAILED_NONETWORK);
			Thread.currentThread().interrupt();
			return;
		}

		boolean noLAN=true;
		boolean noWAN=true;

		// One feedback object is handed to both attempts and filled in place by whichever attempt
		// gets a well-formed reply.
		LoginFeedback feedback = new LoginFeedback();

		if (haveWifi) {					// We should call open socket
			noLAN=!TryReconnect("LAN", feedback);
		}
		if (noLAN) {
			noWAN = !TryReconnect("WAN", feedback);
		}

		if (noLAN && noWAN) {
			Log.d(TAG, "Can not get data from HC");
			serviceHandler.sendEmptyMessage(SmartHomeService.RECON2SER_FAILED_CANNOT_CONNECT);
			Thread.currentThread().interrupt();
			return;
		}
		else{									// Successfully reconnect
			LumiHome.Uid = feedback.getUserId();

			// Adjust time out
			if (!noLAN)  LumiHome.Timeout = 3000;
			else if (!noWAN)  LumiHome.Timeout = 6000;
		}

		if (feedback.getStatus()==LoginFeedback.LOGIN_SUCCESSFUL) {
			if(GetConfigFromHC(feedback)==false){
				Log.d(TAG, "Can not get config from HC");
				serviceHandler.sendEmptyMessage(SmartHomeService.RECON2SER_FAILED_CANNOT_CONNECT);
				Thread.currentThread().interrupt();
				return;
			}

			Log.d(TAG, "Got new config from HC");

			Message msg = Message.obtain();
			msg.what = SmartHomeService.RECON2SER_SUCESSFUL;
			serviceHandler.sendMessage(msg);

			Log.d(TAG, "Stopping");
			Thread.currentThread().interrupt();
			return;

		} //if new config
		else{
			// A status of 2 is reported as a deleted session after the socket and streams are
			// closed. Any other unsuccessful status ends the thread without a message to the
			// handler.
			if(feedback.getStatus()==2) {
				
				try {
					LumiHome.socket.close();
					LumiHome.is.close();
					LumiHome.os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Log.d(TAG, "Session deleted, informing Service, close socket, then stop");
				serviceHandler.sendEmptyMessage(SmartHomeService.RECON2SER_FAILED_SESSION_DELETED);
				Thread.currentThread().interrupt();
				return;
			}
		}

	}		// end run


	/**
	 * Makes at most two connection attempts on the given path, each with a fresh socket, then
	 * sends the login and checks the reply. Returns true only when the socket opened and the reply
	 * passed isCorrectFormat, in which case feedback has been parsed.
	 */
	public boolean TryReconnect(String path, LoginFeedback feedback) {
		boolean HCConnected = false;
		int i = 0;
		Log.d(TAG, "Openning socket to " + path + " HC");
		while ((!HCConnected) && i < 2) {
			try {
				/*
				 * refresh socket
				 */
				LumiHome.socket = new Socket();
				LumiHome.socket.setReceiveBufferSize(10000);
				if (path == "LAN") {
					if (LumiHome.LAN_ip==null || LumiHome.LAN_ip.trim().length()==0) {		// # LAN address
						// A blank LAN address returns at once and skips the second attempt.
						return false;				// no LAN address, no retry
					} 
					else {
						Log.e("Reconnect", "LAN connecting...");
						LumiHome.socket.connect(new InetSocketAddress(LumiHome.LAN_ip, LumiHome.LAN_port), 3000);
						// The connect timeout and the read timeout are both 3 s on LAN and 5 s on
						// WAN.
						LumiHome.socket.setSoTimeout(3000);
						Log.e("Reconnect", "LAN connected");
					}
				}
				else if (path == "WAN") {
					Log.e("Reconnect", "WAN connecting...");
					LumiHome.socket.connect(new InetSocketAddress(LumiHome.DNS_address, LumiHome.WAN_port), 5000);
					LumiHome.socket.setSoTimeout(5000);
					Log.e("Reconnect", "WAN connected...");
				}


				LumiHome.is = LumiHome.socket.getInputStream();
				LumiHome.os = LumiHome.socket.getOutputStream();
				HCConnected = true;
				Log.d("Socket", "Socket opened");
			} catch (Exception e) { // problem connect 
				Log.d(TAG, "Failed to open socket to " + path + ", retry=" + (i+1));
				e.printStackTrace();

				// Closes whatever the failed attempt left open before the next try; the attempt
				// counter still advances.
				HCConnected = false; // open socket error => try 2 times
				try {
					if(LumiHome.is !=null )LumiHome.is.close();
					if(LumiHome.os !=null )LumiHome.os.close();
					if(LumiHome.socket !=null )LumiHome.socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			i++;
		}
		//  Write to reconnect switch  
		if(HCConnected == true){
			String user = Preference.getUID(mContext);
			String pwd = Preference.getPWD(mContext);
			// The credentials come from stored preferences.
			Reconnect reconnectMessage = new Reconnect(user, pwd);

			byte[] dataout = reconnectMessage.generateByteArray();

			try {
				LumiHome.os.write(dataout);
				byte[] buffer_temp=new byte[1000];

				try {
					// All 16 bytes, even when the reply comes in pieces
					new DataInputStream(LumiHome.is).readFully(buffer_temp, 0, LoginFeedback.LENGTH);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only the first LENGTH bytes are kept for parsing; the rest of the 1000-byte
				// buffer is scratch.
				byte[] buffer= Arrays.copyOfRange(buffer_temp, 0, LoginFeedback.LENGTH);


				Log.e("Reconnect", "feedback " + Arrays.toString(buffer));
				if(feedback.isCorrectFormat(buffer, buffer.length)){
					HCConnected = true;
					feedback.parseMessage(buffer, buffer.length);
					Log.d("Socket", "Reconnect Feedback is ok!");
				}
				else{
					HCConnected = false;
					Log.d("Socket", "Reconnect Feedback is wrong!");
					// A malformed reply closes the socket, so the caller falls through to WAN or
					// to failure.
					LumiHome.socket.close();
				}
			} catch (IOException e) {
				Log.d("Socket", "Failed to get reconnect reply from HC");
				e.printStackTrace();
				HCConnected = false;
			}
		}
		return HCConnected;
	}

	// Get status from hc
	public boolean GetStatusFromHC(ArrayList<Device> listAllDevices){
		boolean result ;
		// read into buffer
		byte[] buffer_temp=new byte[1000];
		int length;
		try {
			result = true;

			// read header
			new DataInputStream(LumiHome.is).readFully(buffer_temp, 0, 3);
			// This is a big-endian unsigned length; for example, bytes 0x01 0x05 give 1*256 + 5 =
			// 261. The buffer grows to length+1 whenever that exceeds 1000.
			length=Byte2Unsigned(buffer_temp[1])*256+Byte2Unsigned(buffer_temp[2]);
			if (length + 1 > buffer_temp.length) {
				buffer_temp = Arrays.copyOf(buffer_temp, length + 1);
			}
			// read data
			new DataInputStream(LumiHome.is).readFully(buffer_temp, 1, length);
			//put to buffer
			byte[] buffer= new byte[length+1];
			for (int i = 0; i<length+1; i++){
				buffer[i]=buffer_temp[i];
			}
			String log="";
			for(byte b: buffer){
				log+=" "+String.format("%x", b);
			}
			Log.d(TAG, "status: length = "+length+":"+log);

			AllStatus deviceStatus = new AllStatus(mContext);
			deviceStatus.parseMessage(buffer, buffer.length);

			listAllDevices.addAll(deviceStatus.getDevices());
		} catch (Exception e) {
			result = false;
			try {
				LumiHome.socket.close();
				LumiHome.is.close();
				LumiHome.os.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			LumiHome.SocketState=LumiHome.SOCKET_CLOSED;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads whole frames (header, 2-byte length, dataLen+1 bytes) and discards them until one has
	 * command code CMD_HC_ACK, then returns true. Any exception, including the end of the stream,
	 * returns false and marks SocketState closed; otherwise the loop keeps reading.
	 */
	private boolean GetConfigFromHC(LoginFeedback loginFeedback){
		boolean result = false;
		boolean got_ack = false;
		
		while(!got_ack){
			try {

				result = true;

				// Whole frames, even when they come in pieces; the end of the stream throws
				byte[] head = DataUtils.receiveDataFromStream(LumiHome.is, LumiMessage.HEADER_LENGTH);

				byte[] lenBytes  = DataUtils.receiveDataFromStream(LumiHome.is, 2);
				int dataLen = DataUtils.wordToInteger(lenBytes[0], lenBytes[1]);

				//Read data
				byte[] data = DataUtils.receiveDataFromStream(LumiHome.is, dataLen+1);

				byte[] arrRecvData = ArrayUtils.addAll(head, lenBytes);
				arrRecvData = ArrayUtils.addAll(arrRecvData, data);

				// The feedback object serves here only to parse the frame header.
				LumiMessage.LumiMessageHeader lumiHeader = loginFeedback.parseHeader(arrRecvData);
				switch (lumiHeader.getCommandCode()) {
					case LumiMessage.CMD_HC_ACK:
						got_ack = true;
						break;

					default:
						break;
				}				

			} catch (Exception e) {
				result = false;
				LumiHome.SocketState=LumiHome.SOCKET_CLOSED;
				e.printStackTrace();
				return  result;
			}
		}

		return result;		

	}

	/**
	 * For example, (byte)0xF0 gives 240 rather than -16.
	 */
	public int Byte2Unsigned(byte i){
		return i & 0xff;

	}

}
