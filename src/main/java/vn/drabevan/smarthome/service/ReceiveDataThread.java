/*
 * Reads framed messages from the shared hub input stream on a background thread and hands each
 * complete frame to the service Handler. A static volatile state, shared by every instance,
 * controls the loop: the thread polls every 300 ms, reads only while RUNNING, and exits once End
 * sets END. Each frame is a fixed-length header, a 2-byte length word, and that many payload bytes
 * plus one checksum byte. The parts are joined and sent as RECEI2SER_NEW_MSG under the "Msg" key.
 * Pause and Restart only change the shared state, so they affect whichever thread is polling.
 */
package vn.drabevan.smarthome.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.network.newprotocol.HcMessage;
import vn.drabevan.smarthome.network.newprotocol.LumiMessage;
import vn.drabevan.smarthome.ulti.DataUtils;

public class ReceiveDataThread extends Thread{	
	private Handler ServiceHandler;			

	public static volatile int state;
	private static ReceiveDataThread running;
	public static final int STATE_END =0;
	public static final int STATE_PAUSING =1;
	public static final int STATE_RUNNING=2;

	public ReceiveDataThread(InputStream is, Handler ServiceHandler){
		this.ServiceHandler = ServiceHandler;
		state=STATE_RUNNING;
		// Only the most recently constructed thread is remembered, and that is the one End
		// interrupts.
		running = this;
		Log.d("Receive Thread", "Created");
	}	

	/**
	 * Closing the streams and socket makes a read blocked in the loop fail with IOException. The
	 * interrupt cuts the 300 ms sleep short, so the loop sees END promptly.
	 */
	public static void End(){
		state = STATE_END;
		try {
			if(LumiHome.is!=null) LumiHome.is.close();
			if(LumiHome.os!=null) LumiHome.os.close();
			if(LumiHome.socket!=null) LumiHome.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("Receive Thread","Service: end now");	
		if (running != null) running.interrupt();
	}	

	public void Restart(){
		state = STATE_RUNNING;	
		Log.d("Receive Thread", "restart");
	}

	public void Pause(){
		state = STATE_PAUSING;
		Log.d("Receive Thread", "state = pause");
	}

	@Override
	public void run() {
		super.run();
		// If End already ran before start, the loop below never executes and the thread finishes
		// after this short wait.
		if (state == STATE_END){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d("ReceiveThread", "I'm still alive!!!");
		}

		while(state != STATE_END){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(state == STATE_RUNNING 
					&& LumiHome.is != null){ 				// Read only while running and the input stream exists
				try {
					// Drains every frame already buffered before sleeping again; a partial frame
					// blocks until the rest of it arrives.
					while(LumiHome.is.available()!=0){			
						Log.e("Receive Thread", "Begin Available bytes:" + LumiHome.is.available());
						byte[] header;
						int read;
						//Read header, all 10 bytes even when they come in pieces
						try {
							header = DataUtils.receiveDataFromStream(LumiHome.is, LumiMessage.HEADER_LENGTH);
							read = header.length;
							Log.e("Receive Thread", "Read "+ read + " header bytes");
						} 
						catch (Exception e) {
							e.printStackTrace();
							break;	// jump out of while loop
						}

						// A bad header leaves the inner loop, and any bytes still buffered are
						// read on the next poll, from wherever the stream now stands.
						if( !HcMessage.isValidHeader(header)){
							Log.e("Receive Thread", "Receved "+ read +" junk bytes");
							Log.e("Receive Thread", "Junk first 10bytes " + Arrays.toString(header));
							Log.e("Receive Thread", "Available bytes: " + LumiHome.is.available());
							break; // jump out of while loop
						}
						Log.e("Receive Thread", "Header byte: " + Arrays.toString(header) + " TYPE: "+HcMessage.getHeaderType(header));
						//Read length bytes
						byte[] lenBytes  = DataUtils.receiveDataFromStream(LumiHome.is, 2);
						read = lenBytes.length;
						Log.e("Receive Thread", "Read " + read + " length bytes DATA = " + Arrays.toString(lenBytes) );
						int dataLen = DataUtils.wordToInteger(lenBytes[0], lenBytes[1]);

						// Handle repeat in length byte
						if(dataLen==0xcbc1){
							int i=0;
							do{
								Log.e("Receive Thread", "Get header repeat....., availabel = " + LumiHome.is.available());
								byte[] tmp = DataUtils.receiveDataFromStream(LumiHome.is, 8);
								read = tmp.length;
								Log.e("Receive Thread", "Read "+ read +"bytes remain header = " + Arrays.toString(tmp));
								header = ArrayUtils.addAll(lenBytes, tmp);
								Log.e("Receive Thread", "Complete header = " + Arrays.toString(header));
								lenBytes = DataUtils.receiveDataFromStream(LumiHome.is, 2);
								read = lenBytes.length;
								Log.e("Receive Thread", "Read " + read + " length bytes DATA = " + Arrays.toString(lenBytes) );
								dataLen = DataUtils.wordToInteger(lenBytes[0], lenBytes[1]);
								i++;
							}while (dataLen==0xcbc1 && i<10); 

							if( dataLen > 10000 ){
								Log.e("Receive Thread", "Big data");
								break; //jump out of while loop
							}
						}

						Log.e("Receive Thread","Len bytes = " + Arrays.toString(lenBytes) + "Data len = "+dataLen);
						if( dataLen > 10000 ){
							Log.e("Receive Thread", "Big data");
						}

						//Read data
						byte[] data;
						try {
							// The extra byte is the trailing checksum, which the log below reads
							// as data[dataLen].
							data = DataUtils.receiveDataFromStream(LumiHome.is, dataLen + 1);
						} catch (Exception e) {
							e.printStackTrace();
							break ; //jump out of while loop
						}

						// Notify message
						byte[] arrRecvData = ArrayUtils.addAll(header, lenBytes);
						arrRecvData = ArrayUtils.addAll(arrRecvData, data);

						Log.d("Receive Thread", "New message, length = " + dataLen 
													+ " data = " + Arrays.toString(data)
													+ " checkxor = " + data[dataLen]);
						Message Msg2Service = new Message();
						Msg2Service.what = SmartHomeService.RECEI2SER_NEW_MSG;

						Bundle b = new Bundle();
						b.putByteArray("Msg", arrRecvData);
						Msg2Service.setData(b);
						ServiceHandler.sendMessage(Msg2Service);		// send to Service the msg for handling
						Log.d("Receive Thread", "Sent msg to Service");
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}// endif state
		}//end while
		Log.d("ReceiveThead", " really end!");
	}
}
