/*
 * Runs as a bound Android service that carries messages between the app's screens and the home
 * controller over the static socket held in LumiHome. onCreate starts a receive thread and a
 * transmit thread on that socket, plus a timer that queues a KeepAlive every 5 seconds. Each
 * outgoing request is wrapped in a Message2HC, added to the shared Msg2HC list, and sent through
 * the transmit thread's handler by its own timer, up to three times, before it is reported as
 * failed and a reconnect begins. Buffers coming back are first offered to the pending requests as
 * an ACK or busy reply, and only unmatched ones are parsed as updates pushed by the controller.
 * Reconnect results return as RECON2SER_* messages to the same handler, which sets
 * LumiHome.SocketState and restarts the threads.
 */
package vn.drabevan.smarthome.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.network.AppMsg;
import vn.drabevan.smarthome.network.CautionPrMessage;
import vn.drabevan.smarthome.network.UpdateSceneActivated;
import vn.drabevan.smarthome.network.UpdateSceneDeleted;
import vn.drabevan.smarthome.network.UpdateSceneInfo;
import vn.drabevan.smarthome.network.UpdateScheduleDeleted;
import vn.drabevan.smarthome.network.UpdateScheduleInfo;
import vn.drabevan.smarthome.network.UpdateScheduleState;
import vn.drabevan.smarthome.network.newprotocol.ActiveScene;
import vn.drabevan.smarthome.network.newprotocol.AppMessage;
import vn.drabevan.smarthome.network.newprotocol.ChangePassword;
import vn.drabevan.smarthome.network.newprotocol.CreateScene;
import vn.drabevan.smarthome.network.newprotocol.CreateSchedule;
import vn.drabevan.smarthome.network.newprotocol.DeleteScene;
import vn.drabevan.smarthome.network.newprotocol.DeleteSchedule;
import vn.drabevan.smarthome.network.newprotocol.EditScene;
import vn.drabevan.smarthome.network.newprotocol.EditSchedule;
import vn.drabevan.smarthome.network.newprotocol.HcUpdateDeviceState;
import vn.drabevan.smarthome.network.newprotocol.KeepAlive;
import vn.drabevan.smarthome.network.newprotocol.Logout;
import vn.drabevan.smarthome.network.newprotocol.LumiMessage;
import vn.drabevan.smarthome.network.newprotocol.ToggleSchedule;
import vn.drabevan.smarthome.network.newprotocol.UpdateDeviceState;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ui.base.MainActivity;

public class SmartHomeService extends Service {
	/**
	 * Bundle key for raw frame bytes, used both for outgoing frames handed to the transmit thread
	 * and for incoming buffers read in the RECEI2SER_NEW_MSG case.
	 */
	public static final String MESSAGE = "Msg";

	// Message for Handeler
	public static final int SER2TRAN_NEW_MSG = 20;
	public static final int SER2TRAN_END_THREAD = 21;
	public static final int SER2TRAN_RESET = 22;
	public static final int SER2RECEI_END_THREAD = 30;
	public static final int SER2RECEI_RESET = 31;
	public static final int RECEI2SER_NEW_MSG = 32;
	/**
	 * The four RECON2SER codes are handled in IncomingMessageHandler; the success and the two
	 * failure codes set LumiHome.SocketState, while the session-deleted code sends the user back
	 * to MainActivity and leaves the state as it is.
	 */
	public static final int RECON2SER_SUCESSFUL = 40;
	public static final int RECON2SER_FAILED_NONETWORK = 41;
	public static final int RECON2SER_FAILED_CANNOT_CONNECT = 42;
	public static final int RECON2SER_FAILED_SESSION_DELETED = 43;
	public static final int SER2UI_MSG_SUCCESSFUL = 3;
	public static final int SER2UI_MSG_FAILED = 4;
	public static final int SER2UI_NEW_DEVICE_STATUS = 5;
	public static final int SER2UI_ALL_DEVICE_STATUS = 6;
	public static final int SER2UI_NEW_CONFIG = 7;
	/**
	 * Register and unregister both use msg.replyTo to add to or remove from mClients.
	 */
	public static final int MSG_REGISTER_CLIENT = 50;
	public static final int MSG_UNREGISTER_CLIENT = 51;
	/**
	 * A UI2SER_NEW_MSG bundle carries an int under "Message Type" that picks the request class,
	 * and usually a parcelable under "ContentProvider Message".
	 */
	public static final int UI2SER_NEW_MSG = 0;
	public static final int UI2SER_RECONNECT_HC = 1;
	public static final int UI2SER_END_APPLICATION = 2;

	public static final int MSG_DISPLAY_TOAST = 60;
	/**
	 * Bundle key for a string resource id that toastHandler turns into a toast.
	 */
	static final public String ToastTextKey = "Text for Toast";

	static LumiHome myApp;
	/**
	 * Set true in onCreate and false in onDestroy; the keep-alive task cancels itself once it
	 * reads false, and reconnectHC does nothing while it is false.
	 */
	static public boolean isRunning = false;

	static public final String RETRY = "Retry";
	static public final String TIMEOUT = "Timeout";

	/**
	 * Handler passed to the receive, transmit and reconnect threads; it is a separate
	 * IncomingMessageHandler instance from the one behind mMessenger, but both run the same
	 * switch.
	 */
	public Handler mHandler;

	// Shared with the keep-alive and per-message timer threads, which add and remove entries.
	private List<Message2HC> Msg2HC = Collections.synchronizedList(new ArrayList<Message2HC>());

	/**
	 * Its binder is what onBind returns, so every message from a bound client ends up in
	 * IncomingMessageHandler.handleMessage.
	 */
	private final Messenger mMessenger = new Messenger(
			new IncomingMessageHandler());

	/**
	 * Plain ArrayList, only touched from the handler's thread in the register and unregister
	 * cases.
	 */
	private List<Messenger> mClients = new ArrayList<Messenger>();

	private Handler toastHandler = null;

	ReceiveDataThread receiveThread = null;
	TransmitThread transmitThread = null;

	/**
	 * Rolls over from 250 to 1: a request taken at 250 bumps it to 251, which the check resets to
	 * 1. It is advanced both on the keep-alive timer thread and on the handler thread.
	 */
	private int current_Msg_id = 1;

	private Timer keepAliveTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	public static boolean isRunning() {
		return isRunning;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate() {
		isRunning = true;
		myApp = (LumiHome) getApplication();
		mHandler = new IncomingMessageHandler();

		Log.d("Service", " created");
		// The receive thread is handed LumiHome.is as it stands at creation time, and the transmit
		// thread gets the application object.
		receiveThread = new ReceiveDataThread(LumiHome.is, mHandler);
		receiveThread.start();
		transmitThread = new TransmitThread(myApp, mHandler);
		transmitThread.start();

		// Reads the resource id under ToastTextKey; the 1500 passed on has no effect on length,
		// since DisplayToast always uses LENGTH_SHORT.
		toastHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DISPLAY_TOAST) {
					int textID = msg.getData().getInt(ToastTextKey);
					DisplayToast(textID, 1500);

				}
			}
		};

		keepAliveTimer = new Timer();
		// First KeepAlive after 2000 ms, then every 5000 ms (at 2 s, 7 s, 12 s ...). Each one goes
		// through the same Message2HC retry path, so a keep-alive that never gets its reply ends
		// in reconnectHC.
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isRunning == false) // stop timer when stop service
				{
					// Cancels only this task; keepAliveTimer itself is cancelled in onDestroy.
					this.cancel();
				} else {
					// No keep-alive is queued while a reconnect is in progress; in the CLOSED
					// state one still is, and its first tick then calls reconnectHC.
					if (LumiHome.SocketState != LumiHome.SOCKET_RECONNECTING) {
						KeepAlive keepAlive = new KeepAlive();
						Message2HC Msg = new Message2HC(getApplicationContext(), current_Msg_id, keepAlive, LumiHome.Timeout);
						current_Msg_id = current_Msg_id + 1;
						if (current_Msg_id > 250) {
							current_Msg_id = 1;
						}
						Msg2HC.add(Msg);
						Log.d("Service", "KeepAlive created");
						Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
						Msg.startTimer();
					}
				}
			}
		}, 2000, 5000);
	}

	@Override
	public void onDestroy() {
		Log.d("Service", "stop now, bye bye!!!");
		if (keepAliveTimer != null) {

			// Stopped first so no new KeepAlive enters Msg2HC while the pending timers are being
			// cancelled.
			keepAliveTimer.cancel();
		}
		// Pending requests stop with the service, so none is resent on a later login's socket.
		for (Message2HC msg : new ArrayList<Message2HC>(Msg2HC)) {
			// The loop walks a copy of the list, so a timer thread removing its own entry at the
			// same moment does not disturb it. An entry whose startTimer has not run yet has no
			// timer.
			if (msg.timer != null)
				msg.timer.cancel();
		}
		// Cleared after the cancels; a keep-alive tick that is already running still sees the flag
		// and cancels itself.
		isRunning = false;

		// Output stream, input stream, then socket; the first exception skips the remaining closes
		// and is only printed.
		try {
			LumiHome.os.close();
			LumiHome.is.close();
			LumiHome.socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {

	}

	/*********************************************
	 * Display toast
	 *********************************************/
	private void DisplayNoNetwork() {
		DisplayToast(R.string.No_Wifi_3g, 1500);
	}

	private void DisplayLoginAgain() {
		DisplayToast(R.string.txt_login_again, 1500);
	}

	public void DisplayToast(int textID, int miliseconds) {
		// Shown through the application context, because the service has no window of its own.
		Toast.makeText(getApplicationContext(), getString(textID), Toast.LENGTH_SHORT).show();
	}

	private void DisplayHCReconnected() {
		DisplayToast(R.string.HC_Reconnected, 1500);
	}

	private void DisplayCannotConnectHC() {
		DisplayToast(R.string.Cannot_connect_HC, 1500);
	}

	/**
	 * One pending request to the controller. States go WAIT_TRANSMIT, TRANSMITTED, RETRY1, RETRY2,
	 * then FAILED, or SUCESSFUL as soon as a matching ACK arrives. It is an inner class so that it
	 * can reach Msg2HC, sendMessageToHC and reconnectHC of the service.
	 */
	public class Message2HC {
		public static final int MSG_STATE_TRANSMITTED = 1;
		public static final int MSG_STATE_WAIT_TRANSMIT = 2;
		public static final int MSG_STATE_RETRY1 = 3;
		public static final int MSG_STATE_RETRY2 = 4;
		public static final int MSG_STATE_SUCESSFUL = 5;
		public static final int MSG_STATE_FAILED = 6;

		/**
		 * Used in startTimer as the period, in milliseconds, between send attempts.
		 */
		public int Timeout = 0;
		public int RetryTimes = 0;
		/**
		 * Created by startTimer; isCorrectACK cancels it without a null check, so startTimer has
		 * to run before a reply can be matched.
		 */
		public Timer timer = null;
		protected int Msg_state = 0;
		private AppMessage appMsg;
		private Context mContext;

		public Message2HC(Context context,int Msg_id, AppMsg appMsg, int Timeout) {

		}

		/**
		 * The retry period is copied from LumiHome.Timeout when the object is built.
		 */
		public Message2HC(Context context,int Msg_id, AppMessage appMsg, int Timeout) {
			this.appMsg = appMsg;
			this.Timeout = LumiHome.Timeout;
			this.Msg_state = Message2HC.MSG_STATE_WAIT_TRANSMIT;
			this.mContext=context;
		}

		/**
		 * Message2HC does not override equals, so this removes this exact object; the synchronized
		 * list makes the removal atomic.
		 */
		private void removeFromList(List<Message2HC> MsgList) {
			MsgList.remove(this);
		}

		/**
		 * The first tick runs at once and later ones every Timeout ms. With Timeout = 1000, sends
		 * go out at 0, 1000 and 2000 ms, and at 3000 ms the request is declared failed.
		 */
		public void startTimer() {
			this.Msg_state = MSG_STATE_WAIT_TRANSMIT; //for resend msg when reconnect hc
			timer = new Timer();
			try {
				timer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						// A closed socket fails the request at once and starts a reconnect, which
						// also sets the state to RECONNECTING.
						if (LumiHome.SocketState == LumiHome.SOCKET_CLOSED) {
							Msg_state = MSG_STATE_FAILED;
							appMsg.doIfSendFail(mContext);
							Log.d("Service",
									"Socket is closed, try reconnect now, Send msg failed:"
											+ Arrays.toString(appMsg
													.generateByteArray()));
							removeFromList(Msg2HC);
							reconnectHC();
							timer.cancel(); // close timer
						} else if (LumiHome.SocketState == LumiHome.SOCKET_RECONNECTING) {
							Msg_state = MSG_STATE_FAILED;
							appMsg.doIfSendFail(mContext);
							Log.d("Service",
									"Socket is closed, Send msg failed:"
											+ Arrays.toString(appMsg.generateByteArray()));
							removeFromList(Msg2HC);
							timer.cancel(); // close timer
						} else {
							if (Msg_state == MSG_STATE_WAIT_TRANSMIT) // lan 1
							{
								// Each attempt builds a fresh Message and Bundle and regenerates
								// the bytes, since a Message cannot be queued twice.
								Message msg = Message.obtain();
								msg.what = SER2TRAN_NEW_MSG;
								Bundle b = new Bundle();
								byte[] data = appMsg.generateByteArray();
								b.putByteArray(MESSAGE, data);
								msg.setData(b);
								Log.d("Service",
										"Msg to Transmit Thread, time=1:"
												+ Arrays.toString(data));
								sendMessageToHC(msg);
								Msg_state = MSG_STATE_TRANSMITTED;
							} else if (Msg_state == MSG_STATE_TRANSMITTED) // lan 2
							{
								Message msg = Message.obtain();
								msg.what = SER2TRAN_NEW_MSG;
								Bundle b = new Bundle();
								b.putByteArray(MESSAGE,
										appMsg.generateByteArray());
								msg.setData(b);
								Log.d("Service",
										"Msg to Transmit Thread, time=2:"
												+ Arrays.toString(appMsg
														.generateByteArray()));
								sendMessageToHC(msg);
								Msg_state = MSG_STATE_RETRY1;
							} else if (Msg_state == MSG_STATE_RETRY1) // lan 3
							{
								Message msg = Message.obtain();
								msg.what = SER2TRAN_NEW_MSG;
								Bundle b = new Bundle();
								b.putByteArray(MESSAGE,
										appMsg.generateByteArray());
								msg.setData(b);
								Log.d("Service",
										"Msg to Transmit Thread, time=3:"
												+ Arrays.toString(appMsg
														.generateByteArray()));
								sendMessageToHC(msg);
								Msg_state = MSG_STATE_RETRY2;

							} else if (Msg_state == MSG_STATE_RETRY2) // send msg failed
							{
								// Three sends without an ACK: the request reports failure, leaves
								// the list, triggers a reconnect and stops its timer.
								Msg_state = MSG_STATE_FAILED;
								appMsg.doIfSendFail(mContext);
								Log.d(
										"Service",
										"Send msg failed:"
												+ Arrays.toString(appMsg
														.generateByteArray()));
								removeFromList(Msg2HC);
								reconnectHC();
								timer.cancel(); // close timer
							}
						}
					}
				}, 0, Timeout);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Called from the RECEI2SER_NEW_MSG loop while Msg2HC is locked, so removing itself here
		 * happens on the thread that holds the lock. A null buffer never matches.
		 */
		public boolean isCorrectACK(byte[] Msg) {
			boolean result = false;
			if (Msg == null) {
				return false;
			}
			if (appMsg.isCorrectReply(Msg, Msg.length)) {
				result = true;
				Msg_state = MSG_STATE_SUCESSFUL;
				timer.cancel();
				Log.d("Service", "Send msg SUCCESS:" + Arrays.toString(appMsg.generateByteArray()));
				appMsg.doIfSendSuccessful(mContext);
				removeFromList(Msg2HC);
				Log.d("Service", "Msg2HC bufferSize = " + Msg2HC.size());
			}

			return result;
		}

		/**
		 * A busy reply puts the request back to WAIT_TRANSMIT. The timer keeps running, so the
		 * next tick sends it as a first attempt again and the three-send budget starts over.
		 */
		public boolean isBusyAck(byte[] Msg) {
			boolean result = false;
			if (Msg == null) {
				return false;
			}
			if (appMsg.isCorrectBusy(Msg, Msg.length)) {
				result = true;
				Msg_state = Message2HC.MSG_STATE_WAIT_TRANSMIT;
				Log.e("ban tin", "HC is busy");
			}
			return result;
		}
	}

	// onCommand use to handle Intent from UI
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; handleCommand does
		// nothing with the intent.
		Log.d("Service", "onStartCommand");
		handleCommand(intent);
		return START_STICKY;
	}

	private void handleCommand(Intent i)
	{
	}

	/**
	 * Called from the Message2HC timer threads; the actual write happens on the transmit thread
	 * when its handler processes SER2TRAN_NEW_MSG.
	 */
	private void sendMessageToHC(Message msg) {
		// Send message to Transmit Thread
		transmitThread.getHandler().sendMessage(msg);
	}

	/**
	 * If closing throws, the method returns before changing SocketState, so no reconnect starts.
	 * Otherwise the state becomes RECONNECTING before the receive thread is paused, which stops
	 * keep-alives and makes pending requests fail without starting more reconnects; the outcome
	 * returns to mHandler as a RECON2SER_* message.
	 */
	private void reconnectHC() {
		// Close all socket
		if (isRunning == true) {

			try {
				LumiHome.socket.close();
				LumiHome.is.close();
				LumiHome.os.close();

			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Service", "Can not close socket");
				return;
			}
			LumiHome.SocketState = LumiHome.SOCKET_RECONNECTING;
			receiveThread.Pause(); // Stopping receive thread

			ReconnectThread reconnect = new ReconnectThread(mHandler, getApplicationContext());

			reconnect.start();
		}

	}

	@SuppressLint("HandlerLeak")
	class IncomingMessageHandler extends Handler { // Handler of incoming
													// messages comes to Service
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each known type follows the same steps: build the request, take and advance
			// current_Msg_id, add it to Msg2HC, then start its timer. Types 165 and 166 build
			// their request here instead of reading a parcelable, and an unknown type is ignored.
			case UI2SER_NEW_MSG: {
				Bundle b = new Bundle();
				b = msg.getData();
				int MsgType = b.getInt("Message Type");
				if (MsgType ==1) {
					UpdateDeviceState appMsg = (UpdateDeviceState) b.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = UpdateDeviceState");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Log.d("Service", "Msg2HC bufferSize = " + Msg2HC.size());
					Msg.startTimer();
				} else if (MsgType == 208) {
					CreateScene appMsg = (CreateScene) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = CreateModifyScene");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 212) {
					ActiveScene appMsg = (ActiveScene) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = ActivateScene");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 213) {
					EditScene appMsg = (EditScene) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = EditScene");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());

				} else if (MsgType == 211) {
					DeleteScene appMsg = (DeleteScene) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = DelScene");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 224) {
					CreateSchedule appMsg = (CreateSchedule) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = CreateSchedule");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 225) {
					EditSchedule appMsg = (EditSchedule) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = EditSchedule");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 230) {
					DeleteSchedule appMsg = (DeleteSchedule) b
							.getParcelable("ContentProvider Message");
					Log.d("Service", "CP: New Msg, type = DelSchedule");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.d("Service", "Msg2HC buffer=" + Msg2HC.size());
				} else if (MsgType == 228) {
					ToggleSchedule appMsg = (ToggleSchedule) b
							.getParcelable("ContentProvider Message");
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, appMsg, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.e("ban tin", "CMD_TOOGLE");
				} else if (MsgType == 165) {
					// The new password arrives as a plain string under "PassWord".
					String pass = b.getString("PassWord");
					ChangePassword changPass = new ChangePassword(pass);
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, changPass, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.e("change pass", "password change requested");
				} else if (MsgType == 166) {
					Logout logout = new Logout();
					Message2HC Msg = new Message2HC(getApplicationContext(),
							current_Msg_id, logout, LumiHome.Timeout);
					current_Msg_id = current_Msg_id + 1;
					if (current_Msg_id > 250) {
						current_Msg_id = 1;
					}
					Msg2HC.add(Msg);
					Msg.startTimer();
					Log.e("LOG OUT", "LOGOUT");
				}
				break;
			}
			case UI2SER_END_APPLICATION:
				break;

			case RECEI2SER_NEW_MSG: {
				Bundle b = new Bundle();
				b = msg.getData();
				byte[] buffer = b.getByteArray(MESSAGE);
				Log.d("Service", "Received new msg from HC "
						+ Arrays.toString(buffer));
				boolean isHcAck = false;
				boolean isBusyAck = false;
				// A buffer is offered to each pending request in order, ACK check first, then busy
				// check. The loop breaks right after a match because isCorrectACK removes that
				// entry from Msg2HC, which would shift the indices. The list is held meanwhile, so
				// no timer thread adds or removes an entry under the loop.
				synchronized (Msg2HC) {
					if (Msg2HC.size() != 0) {
						for (int i = 0; i < Msg2HC.size(); i++) {
							isHcAck = Msg2HC.get(i).isCorrectACK(buffer);
							if (isHcAck == true) {
								break;
							}
							isBusyAck = Msg2HC.get(i).isBusyAck(buffer);
							if (isBusyAck == true) {
								break;
							}
						}
					}
				}
				// Only buffers that no pending request claimed are read as controller pushes,
				// picked by command id. Each parser checks the format before parsing and acting,
				// so a malformed buffer or an unknown id is dropped without notice.
				if (isHcAck == false && isBusyAck == false) {

					HcUpdateDeviceState update;
					switch (LumiMessage.getCmdId(buffer)) {
					case LumiMessage.CMD_HC_UPDATE_DEVICE_STATE:
						update = new HcUpdateDeviceState();
						// This parser gets its context through a setter, while the scene and
						// schedule parsers take LumiHome.Uid in their constructors.
						update.setContext(getApplicationContext());
						if (update.isCorrectFormat(buffer, buffer.length)) {
							update.parseMessage(buffer, buffer.length);
							update.doWhenReceived(getApplicationContext());
							Log.e("IncomingMessageHandler",
									"update deivice status");
						}
						break;
					case 180:
						CautionPrMessage cautionPrMsg = new CautionPrMessage();
						if (cautionPrMsg.isCorrectFormat(buffer,buffer.length)) {
							cautionPrMsg.parseMessage(buffer, buffer.length);
							cautionPrMsg.doWhenReceived(getApplicationContext());
						}
						break;
					case 214:
						UpdateSceneInfo updateSceneInfo = new UpdateSceneInfo(
								LumiHome.Uid);
						if (updateSceneInfo.isCorrectFormat(buffer,
								buffer.length)) {
							updateSceneInfo.parseMessage(buffer, buffer.length);
							updateSceneInfo
									.doWhenReceived(getApplicationContext());
						}
						break;
					case 216:
						UpdateSceneDeleted updateSceneDeleted = new UpdateSceneDeleted(
								LumiHome.Uid);
						if (updateSceneDeleted.isCorrectFormat(buffer,
								buffer.length)) {
							updateSceneDeleted.parseMessage(buffer,
									buffer.length);
							updateSceneDeleted
									.doWhenReceived(getApplicationContext());
						}
						break;
					case 226:
						UpdateScheduleInfo updateScheduleInfo = new UpdateScheduleInfo(
								LumiHome.Uid);
						if (updateScheduleInfo.isCorrectFormat(buffer,
								buffer.length)) {
							updateScheduleInfo
									.parseMessage(buffer, buffer.length);
							updateScheduleInfo
									.doWhenReceived(getApplicationContext());
						}
						break;
					case 231:
						UpdateScheduleDeleted updateScheduleDeleted = new UpdateScheduleDeleted(
								LumiHome.Uid);
						if (updateScheduleDeleted.isCorrectFormat(buffer,
								buffer.length)) {
							updateScheduleDeleted.parseMessage(buffer,
									buffer.length);
							updateScheduleDeleted
									.doWhenReceived(getApplicationContext());
						}
						break;
					case 229:
						UpdateScheduleState updateScheduleState = new UpdateScheduleState(
								LumiHome.Uid);
						if (updateScheduleState.isCorrectFormat(buffer,
								buffer.length)) {
							updateScheduleState
									.parseMessage(buffer, buffer.length);
							updateScheduleState
									.doWhenReceived(getApplicationContext());
						}
						break;
					case 215:
						UpdateSceneActivated updateSceneActivated = new UpdateSceneActivated(
								LumiHome.Uid);
						if (updateSceneActivated.isCorrectFormat(buffer,
								buffer.length)) {
							updateSceneActivated.parseMessage(buffer,
									buffer.length);
							updateSceneActivated
									.doWhenReceived(getApplicationContext());
						}
						break;
					default:
						break;

					}
				}
				break;
			}

			case RECON2SER_SUCESSFUL:
				// Set to OPENED before the threads restart, so keep-alives resume on the next
				// tick. Requests that already failed during the outage were removed and are not
				// resent.
				LumiHome.SocketState = LumiHome.SOCKET_OPENED;
				Log.d("Service",
						"Reconnect Thread: Sucess, restart Receive Thread");
				transmitThread.Restart();
				receiveThread.Restart();
				DisplayHCReconnected();
				break;

			case RECON2SER_FAILED_NONETWORK:
				// Left CLOSED, the next keep-alive, within 5 s, is still queued; its first tick
				// sees CLOSED and calls reconnectHC, so reconnecting is retried about every 5
				// seconds.
				LumiHome.SocketState = LumiHome.SOCKET_CLOSED;
				DisplayNoNetwork();
				break;

			case RECON2SER_FAILED_CANNOT_CONNECT:
				// Same retry cycle as the no-network case: CLOSED lets the next keep-alive start
				// another reconnect.
				LumiHome.SocketState = LumiHome.SOCKET_CLOSED;
				DisplayCannotConnectHC();
				break;

			case RECON2SER_FAILED_SESSION_DELETED:
				// SocketState stays RECONNECTING here, so keep-alives stay stopped. NEW_TASK is
				// required to start an activity from a service context, and CLEAR_TOP with the
				// "finish" extra is read by MainActivity.
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("finish", true);
				DisplayLoginAgain();
				startActivity(intent);
				break;

			case MSG_REGISTER_CLIENT: {
				// Duplicates are not checked, so a client that registers twice is stored twice,
				// and one unregister removes only one entry.
				mClients.add(msg.replyTo);
				Log.d("Service",
						"New client: " + msg.replyTo.getClass().getName());
				break;
			}

			case MSG_UNREGISTER_CLIENT: {
				mClients.remove(msg.replyTo);
				Log.d("Service",
						"Remove client: " + msg.replyTo.getClass().getName());
				break;
			}

			// Only logged; no cleanup happens for this code.
			case 1000: {
				Log.d("Service", "CP :End app");
				break;
			}

			default:
				super.handleMessage(msg);
			}
		}
	}
}
