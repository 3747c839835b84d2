/*
 * Drives the login screen for a home controller. It reads saved credentials and controller
 * addresses from preferences, and when Wi-Fi or mobile data is connected it starts a background
 * task that opens a socket to the controller, first over LAN when Wi-Fi is up and then over WAN.
 * After a successful login reply, the task reads configuration messages until an acknowledgement
 * arrives, links schedules, scenes, devices, rooms and floors together, and stores the floors in
 * the database. Static flags shared by the task and the activity then decide, on the UI thread,
 * whether an error dialog appears or the service and main screen start.
 */
package vn.drabevan.smarthome.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.LumiDatabase;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;
import vn.drabevan.smarthome.io.model.Floor;
import vn.drabevan.smarthome.io.model.Room;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.io.model.SceneGroup;
import vn.drabevan.smarthome.io.model.Schedule;
import vn.drabevan.smarthome.network.newprotocol.DeviceConfig;
import vn.drabevan.smarthome.network.newprotocol.DeviceScheduleConfig;
import vn.drabevan.smarthome.network.newprotocol.FloorConfig;
import vn.drabevan.smarthome.network.newprotocol.Login;
import vn.drabevan.smarthome.network.newprotocol.LoginFeedback;
import vn.drabevan.smarthome.network.newprotocol.LumiMessage;
import vn.drabevan.smarthome.network.newprotocol.RoomConfig;
import vn.drabevan.smarthome.network.newprotocol.SceneConfig;
import vn.drabevan.smarthome.network.newprotocol.SceneGroupConfig;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.provider.SmartHomeProvider;
import vn.drabevan.smarthome.service.SmartHomeService;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.MainActivity;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.DataUtils;
import vn.drabevan.smarthome.ulti.Preference;

public class LoginActivity extends Activity implements OnClickListener {
	public static final boolean isConfigVersion = true;
	// DEFAULT CODE
	private static final int DO_NOTHING = 0;
	/**
	 * doInBackground acts only on this command; any other command returns null and leaves every
	 * flag untouched.
	 */
	private static final int LOGIN = 2;

	/**
	 * CheckHCLogin chooses its connect branch by comparing the tag against these constants with
	 * ==, so callers pass these same constants.
	 */
	static final String LAN_TAG = "LAN";
	static final String WAN_TAG = "WAN";

	static LumiHome myApp;

	// LAN
	private static boolean haveLAN = false;

	// Socket status
	static boolean socket_working = false;

	// Network status
	private static boolean haveWifi = false;
	/**
	 * haveWifi and have3G are recomputed on every TryLogin, and a login starts only when at least
	 * one of them is true.
	 */
	private static boolean have3G = false;
	/**
	 * haveLAN and haveWAN record which route reached the controller. TryLogin resets them,
	 * doInBackground sets them, processData clears them when storing fails, and onPostExecute
	 * reads them.
	 */
	private static boolean haveWAN = false;
	/**
	 * Read only by onPostExecute. False shows the version error and also keeps the cannot-connect
	 * dialog from showing.
	 */
	private static boolean isVersionCorrect = true;
	// Login Sucess
	static boolean LoginState = false;

	// value for set version hc
	int versionOfHc;
	private Button btnLogin, btnSetting;
	private EditText edtPwd, edtUid;
	LinearLayout uiviewlogin;
	LinearLayout uiviewlogin2;
	GetDataSocket LoginAsyncTask;
	String userName;
	String password;
	byte isUserValid;

	/**
	 * Sums the lengths first, then copies each array in argument order. For example, {1,2} and {3}
	 * give {1,2,3}, and no arguments give an empty array.
	 */
	byte[] concat(byte[]... arrays) {
		// Determine the length of the result array
		int totalLength = 0;
		for (int i = 0; i < arrays.length; i++) {
			totalLength += arrays[i].length;
		}

		// create the result array
		byte[] result = new byte[totalLength];

		// copy the source arrays into the result array
		int currentIndex = 0;
		for (int i = 0; i < arrays.length; i++) {
			System.arraycopy(arrays[i], 0, result, currentIndex,
					arrays[i].length);
			currentIndex += arrays[i].length;
		}

		return result;

	}

	/**
	 * Always returns exactly 20 bytes of UTF-16BE, which uses two bytes per basic character. For
	 * example, "abc" gives 6 bytes followed by 14 zeros, and anything past 10 such characters is
	 * cut off.
	 */
	byte[] StringToByte(String input) {
		byte temp[] = new byte[20];
		byte temp2[] = null;
		try {
			temp2 = input.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 20; i++) {
			if (i < temp2.length)
				temp[i] = temp2[i];
			else
				temp[i] = 0;
		}
		return temp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so that the layout inflates with strings in
		// the saved language.
		Config.configLanguage(getBaseContext(),
				Preference.getLanguage(getApplicationContext()));
		setContentView(R.layout.activity_login);
		myApp = (LumiHome) getApplication();
		initView();
		initData();
		// Logs in automatically only when both values are non-empty. SaveUserInfo stores them
		// after a successful login, and EraseUserInfo blanks them after a wrong-user reply.
		if (!"".equals(Preference.getUID(getApplicationContext()))
				&& !"".equals(Preference.getPWD(getApplicationContext())))
			TryLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a vibration setting changed elsewhere takes effect when the
		// user returns to this screen.
		Config.isVibrate = Preference.getVibrate(LoginActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Config.isVibrate) {
			new VibrateThread(getApplicationContext()).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initView() {
		edtUid = (EditText) findViewById(R.id.activity_login_edt_username);
		edtPwd = (EditText) findViewById(R.id.activity_login_edt_pwd);
		btnLogin = (Button) findViewById(R.id.activity_login_btn_login);
		btnLogin.setBackgroundResource(R.drawable.dangnhap_hiligth);
		btnSetting = (Button) findViewById(R.id.activity_login_btn_Setting);
		btnSetting.setBackgroundResource(R.drawable.setting_hiligth);
		btnLogin.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
	}

	private void initData() {
		edtPwd.setText(Preference.getPWD(getApplicationContext()));
		edtUid.setText(Preference.getUID(getApplicationContext()));
		// CheckHCLogin reads the addresses from these LumiHome statics, and the settings dialog in
		// onClick updates both the statics and the preferences.
		LumiHome.LAN_ip = Preference.getLAN_IP(getApplicationContext());
		LumiHome.LAN_port = Preference.getLAN_port(getApplicationContext());
		LumiHome.DNS_address = Preference.getDNS_Address(getApplicationContext());
		LumiHome.WAN_port = Preference.getDNS_port(getApplicationContext());
	}

	/**
	 * Must run on the UI thread, because it reads the text fields and starts an AsyncTask.
	 */
	public void TryLogin() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isAvailable()
				&& wifi.getDetailedState() == DetailedState.CONNECTED)
			haveWifi = true;
		else
			haveWifi = false;

		if (mobile != null && mobile.isAvailable()
				&& mobile.getDetailedState() == DetailedState.CONNECTED)
			have3G = true;
		else
			have3G = false;

		if (!haveWifi & !have3G) {
			showCustomDialog(R.string.glb_txt_error, R.string.No_Wifi_3g);
		} else {
			// The credentials are copied into fields here because CheckHCLogin reads userName and
			// password later, from the background thread.
			userName = edtUid.getText().toString();
			password = edtPwd.getText().toString();
			socket_working = true;
			// Clearing these flags keeps the result of an earlier attempt from deciding this one.
			haveLAN = false;
			haveWAN = false;
			LoginAsyncTask = new GetDataSocket(getApplicationContext(),
					LoginActivity.this, LOGIN);
			LoginAsyncTask.execute();
		}
	}

	// Save user information
	public void SaveUserInfo() {
		// Storing these values, together with the remember flag, is what lets onCreate log in
		// automatically on the next launch.
		LumiHome.password = edtPwd.getText().toString();
		Preference.savepwd(getApplicationContext(), edtPwd.getText()
				.toString());
		Preference.saveRemember(getApplicationContext(), true);
		Preference.saveUID(getApplicationContext(), edtUid.getText().toString());
	}

	// Erase user information
	public void EraseUserInfo() {
		// Blank values make the check in onCreate skip the automatic login.
		Preference.savepwd(getApplicationContext(), "");
		Preference.saveRemember(getApplicationContext(), false);
		Preference.saveUID(getApplicationContext(), "");
	}

	/*
	 * Homecontroller socket is used to connect, login and read Homecontroller
	 * configuration
	 */
	public boolean CheckHCLogin(final Context context,
			final ProgressDialog dialog, String ConnectionTag,
			LoginFeedback feedback, ArrayList<Device> devices,
			ArrayList<Floor> floors, ArrayList<Room> rooms,
			ArrayList<Scene> scenes, ArrayList<SceneGroup> groups,
			ArrayList<Schedule> schedules) {
		// Returns false when no socket opens, when two login sends get no reply, or when reading
		// the config fails. It returns true once a login reply has been read, even a rejected or
		// malformed one, so the caller must also check the feedback status.
		boolean HCConnected = false;
		int openSocketRetry;

		Log.d("Socket", "Openning socket to "
				+ ConnectionTag + " HC");
		// The bound of 1 allows a single connect attempt per call.
		for (openSocketRetry = 0; openSocketRetry < 1; openSocketRetry++) {
			try {
				// A new socket is stored in the shared static field on every attempt, replacing
				// any earlier one.
				LumiHome.socket = new Socket();
				/* Connect with estimated buffer */
				LumiHome.socket.setReceiveBufferSize(10000);

				// A blank IP or a port of 0 returns false before any connect. The settings dialog
				// saves 0 for an empty port field.
				if (ConnectionTag == LAN_TAG) {
					if (LumiHome.LAN_ip == null
							|| LumiHome.LAN_ip.trim().length() == 0) {
						Log.e("Login", "LAN IP is empty");
						HCConnected = false;
						return HCConnected;
					}
					if (LumiHome.LAN_port == 0) {
						HCConnected = false;
						return HCConnected;
					}
					// LAN uses a 2 s connect timeout and a 3 s read timeout, while WAN below
					// allows 8 s and 6 s.
					LumiHome.socket
							.connect(
									new InetSocketAddress(LumiHome.LAN_ip,
											LumiHome.LAN_port), 2000); // 2s
																		// Timeout
					LumiHome.socket.setSoTimeout(3000);
				} else if (ConnectionTag == WAN_TAG) {
					if (LumiHome.WAN_port == 0) {
						HCConnected = false;
						return HCConnected;
					}

					Log.d("Login", "WAN connecting...");

					// When the configured name matches this pattern, it is resolved through an
					// HTTPS lookup before connecting. Otherwise the name goes to InetSocketAddress
					// unchanged.
					Pattern pattern = Pattern.compile(".vendor.example");
					Matcher matcher = pattern.matcher(LumiHome.DNS_address);
					String addressDNS = LumiHome.DNS_address;
					if (matcher.find()) {
						Log.d("DNS Vendor", LumiHome.DNS_address);
						URL html = new URL("https://dns.vendor.example/dns.php?cmd=getIP&domain="
								+ URLEncoder.encode(LumiHome.DNS_address, "UTF-8"));
						BufferedReader in = new BufferedReader(new InputStreamReader(html.openStream()));
						// An empty answer, like one holding "#", gives no address: the domain is used as it is
						String line = in.readLine();
						StringBuilder content = new StringBuilder(line == null ? "#" : line);

						pattern = Pattern.compile("#");
						// A reply that contains "#" anywhere leaves addressDNS as the configured
						// domain.
						if (!pattern.matcher(content.toString()).find()) {
							// Keep only digits and dots of the returned address
							Pattern pt = Pattern.compile("[.0-9]");
							for (int z = 0; z < content.length(); z++) {
								if (!pt.matcher(String.valueOf(content.charAt(z))).matches()) {
									content.deleteCharAt(z);
									z--;
								}
							}
							addressDNS = content.toString();
						}
						in.close();
					}
					LumiHome.socket.connect(
							new InetSocketAddress(addressDNS,
									LumiHome.WAN_port), 8000); // 8s connect
																// timeout
					LumiHome.socket.setSoTimeout(6000); // 6s read timeout
					Log.d("Login", "WAN connected");

				}

				// The streams are published in LumiHome statics. The login exchange and the config
				// loop below use them, and they stay open after a successful login.
				LumiHome.is = LumiHome.socket.getInputStream();
				LumiHome.os = LumiHome.socket.getOutputStream();
				HCConnected = true;
				break;

			} catch (IOException e) {
				// Any connect or lookup failure lands here. With only one attempt, the continue
				// ends the loop and HCConnected stays false.
				Log.e("Login", "Exception: " + e.toString());
				e.printStackTrace();
				HCConnected = false;
				try {
					if (LumiHome.is != null)
						LumiHome.is.close();
					if (LumiHome.os != null)
						LumiHome.os.close();
					if (LumiHome.socket != null)
						LumiHome.socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				continue;
			}

		}
		// The count is 0 after a successful connect, which leaves the loop by break, and 1 after a
		// failure.
		Log.d("Login", "Retry count = " + openSocketRetry);
		if (HCConnected == true) {
			int loginRetry = 0;
			Login login = new Login(userName, password);

			byte dataout[] = login.generateByteArray();
			boolean loginSuccess = false;
			// The login is sent at most twice. A second send happens only after an IOException,
			// such as a read timeout. Any reply that is read, valid or not, ends the loop at the
			// break.
			for (loginRetry = 0; loginRetry < 2; loginRetry++) {
				try {
					LumiHome.os.write(dataout);
					// A feedback that does not come in time fails this try, and the login is sent again
					byte buffer[] = DataUtils.receiveDataFromStream(LumiHome.is, LoginFeedback.LENGTH);
					HCConnected = true;
					Log.d("LoginFeedback",
							Arrays.toString(buffer));

					// feedback is the task's shared object, and parseMessage leaves the status in
					// it for doInBackground and onPostExecute to read after this returns.
					LoginFeedback loginFeedback = feedback;
					
					if (loginFeedback.isCorrectFormat(buffer, buffer.length)) {
						loginFeedback.parseMessage(buffer, buffer.length);
						if (loginFeedback.getStatus() != LoginFeedback.LOGIN_SUCCESSFUL) {
							Log.e("Login",
									"Login not success");
						} else {
							loginSuccess = true;
						}
					} else {
						Log.e("Login",
								"Login feedback is not valid");
					}
				} catch (IOException e) {
					Log.d("Socket",
							"Can not read from HC, retry = " + (loginRetry + 1));
					e.printStackTrace();
					HCConnected = false;
					continue;
				}
				break;
			}

			Log.d("Login", "After read feadback value = "
					+ HCConnected);
			// A rejected or malformed reply returns true here, so the caller treats the controller
			// as reached and decides from the feedback status.
			if (!loginSuccess)
				return HCConnected;
			// Posted to the UI thread because this method runs on the AsyncTask's background
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.setMessage(getString(R.string.txt_receiving_data_in_HC));
				}
			});
			Log.d("Login", "Reading config");
			boolean gotAck = false;
			// Each message is framed as a header, a two-byte length and then length+1 further
			// bytes. For example, a length word of 10 reads 11 more bytes. The three parts are
			// rejoined into tmp so that each parser sees the whole frame, and length becomes the
			// frame size.
			do {
				try {
					int length = 0;
					byte[] header = DataUtils.receiveDataFromStream(LumiHome.is, LumiMessage.HEADER_LENGTH);
					byte[] lenByte = DataUtils.receiveDataFromStream(LumiHome.is, 2);
					length = DataUtils.wordToInteger(lenByte[0], lenByte[1]);

					Log.e("Da toi day", String.valueOf(length));

					byte[] data = DataUtils.receiveDataFromStream(LumiHome.is,
							length + 1);
					byte[] tmp = ArrayUtils.addAll(header, lenByte);
					tmp = ArrayUtils.addAll(tmp, data);
					length = tmp.length;

					// Config messages are parsed only when their format check passes; otherwise
					// they are skipped without error. Results are appended, so several messages of
					// one type add up, and unknown codes are ignored.
					switch (feedback.parseHeader(tmp).getCommandCode()) {
					case LumiMessage.CMD_HC_CONFIG_FLOOR: {
						Log.e("Da toi day", "CMD_HC_CONFIG_FLOOR");
						FloorConfig floorConfig = new FloorConfig();
						if (floorConfig.isCorrectFormat(tmp, length)) {
							floorConfig.parseMessage(tmp, length);
							floors.addAll(floorConfig.getFloors());
						}
						break;
					}
					case LumiMessage.CMD_HC_CONFIG_ROOM: {
						Log.e("Da toi day", "CMD_HC_CONFIG_ROOM");
						RoomConfig roomConfig = new RoomConfig();
						if (roomConfig.isCorrectFormat(tmp, length)) {
							roomConfig.parseMessage(tmp, length);
							rooms.addAll(roomConfig.getRooms());
						}
						break;
					}
					case LumiMessage.CMD_HC_CONFIG_DEVICE: {
						Log.e("Da toi day", "CMD_HC_CONFIG_DEVICE");
						DeviceConfig deviceConfig = new DeviceConfig();
						if (deviceConfig.isCorrectFormat(tmp, length)) {
							deviceConfig.parseMessage(tmp, length);
							devices.addAll(deviceConfig.getDevices());
						}
						break;
					}
					case LumiMessage.CMD_HC_CONFIG_DEVICE_SCHEDULE: {
						Log.e("Da toi day", "CMD_HC_CONFIG_DEVICE_SCHEDULE");
						DeviceScheduleConfig deviceScheduleConfig = new DeviceScheduleConfig();
						if (deviceScheduleConfig.isCorrectFormat(tmp, length)) {
							deviceScheduleConfig.parseMessage(tmp, length);
							schedules.addAll(deviceScheduleConfig.getSchedules());
						}
						break;
					}
					case LumiMessage.CMD_HC_CONFIG_SCENE: {
						Log.e("Da toi day", "CMD_HC_CONFIG_SCENE");
						SceneConfig sceneConfig = new SceneConfig();
						if (sceneConfig.isCorrectFormat(tmp, length)) {
							sceneConfig.parseMessage(tmp, length);
							scenes.addAll(sceneConfig.getScenes());
						}
						break;
					}
					case LumiMessage.CMD_HC_CONFIG_SCENE_GROUP: {
						Log.e("Da toi day", "CMD_HC_CONFIG_SCENE_GROUP");
						SceneGroupConfig sceneGroupConfig = new SceneGroupConfig();
						if (sceneGroupConfig.isCorrectFormat(tmp, length)) {
							sceneGroupConfig.parseMessage(tmp, length);
							groups.addAll(sceneGroupConfig.getGroups());
						}
						break;
					}
					// Only this code ends the loop. A controller that stops sending makes a read
					// fail, which returns false through the catch below.
					case LumiMessage.CMD_HC_ACK:
						// End of configuration
						gotAck = true;
						break;
					default:
						break;

					}
				} catch (Exception e) {
					Log.e("Login",
							"Exception when reading config error" + e.toString());
					e.printStackTrace();
					HCConnected = false;
					return HCConnected;
				}
			} while (!gotAck);
		}

		Log.d("Login", "doInBackgroun return " + HCConnected);
		return HCConnected;
	}

	/**
	 * Runs the login off the UI thread. Its lists receive the configuration read by CheckHCLogin,
	 * and its loginFeedback carries the status to onPostExecute.
	 */
	public class GetDataSocket extends AsyncTask<Void, String, byte[]> {
		private int command = 0;
		/**
		 * A single feedback object is shared by the LAN and WAN attempts. The WAN attempt changes
		 * the status only if it parses a reply.
		 */
		LoginFeedback loginFeedback = new LoginFeedback();

		ArrayList<Device> devices = new ArrayList<Device>();
		ArrayList<Floor> floors = new ArrayList<Floor>();
		ArrayList<Room> rooms = new ArrayList<Room>();
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		ArrayList<SceneGroup> groups = new ArrayList<SceneGroup>();
		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		private LoginActivity mActivity;
		private Context context;
		public ProgressDialog dialog;

		public GetDataSocket(Context context, LoginActivity activity, int cmd) {
			this.command = cmd;
			WeakReference<LoginActivity> mActivityWeakRef = new WeakReference<LoginActivity>(
					activity);
			// mActivity keeps the activity taken from the weak reference at construction.
			// doInBackground calls CheckHCLogin through it.
			this.mActivity = mActivityWeakRef.get();
			this.context = context;
			dialog = new ProgressDialog(new ContextThemeWrapper(mActivity,
					R.style.AlertDialogCustom));
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// dismisses it.
			dialog.setMessage(context.getString(R.string.txt_connecting));
			dialog.setCancelable(false);
			dialog.show();
			// The message view is looked up after show(), once the dialog's views exist, to apply
			// the custom font.
			ChangeFont changeFont = new ChangeFont(getApplicationContext());
			TextView textView = (TextView) dialog
					.findViewById(android.R.id.message);
			changeFont.changeFontTextView(textView, R.string.txt_connecting,
					LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, getResources().getColor(
							R.color.greenActionbar));
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			// LAN is tried only when Wi-Fi is connected, and WAN is tried whenever LAN was not
			// reached. The return value is always null; the outcome travels through haveLAN,
			// haveWAN and loginFeedback.
			if (command == LOGIN) {
				if (haveWifi) {
					Log.d("Login", "Login via LAN");
					haveLAN = mActivity.CheckHCLogin(context, dialog, LAN_TAG,
							loginFeedback, devices, floors, rooms, scenes,
							groups, schedules);
				}
				if (!haveLAN) {
					Log.d("Login", "Login via WAN");
					// A LAN attempt that failed part way may have filled the lists
					devices.clear();
					floors.clear();
					rooms.clear();
					scenes.clear();
					groups.clear();
					schedules.clear();
					haveWAN = mActivity.CheckHCLogin(context, dialog, WAN_TAG,
							loginFeedback, devices, floors, rooms, scenes,
							groups, schedules);
				}
				if (haveLAN || haveWAN) {
					// A reached controller whose reply is not a success skips setup, and
					// onPostExecute shows the reason.
					if (loginFeedback.getStatus() == LoginFeedback.LOGIN_SUCCESSFUL) {
						LumiHome.Uid = loginFeedback.getUserId();
						LumiHome.HC_Config_ver = 0;
						SaveUserInfo();
						// The route that worked sets LumiHome.Timeout: 2000 for LAN and 3000 for
						// WAN.
						if (haveLAN) {
							LumiHome.Timeout = 2000;
						} else if (haveWAN) {
							LumiHome.Timeout = 3000;
						}
						processData();
						return null;
					} else {
						return null;
					}
				}
			}
			return null;
		}

		/**
		 * Searches linearly and returns the first device with the id, or null when none has it.
		 */
		Device findDeviceById(int id) {
			for (Device device : devices) {
				if (device.getId() == id)
					return device;
			}
			return null;
		}
		/**
		 * Must run after the config read, because it links the parsed lists to each other before
		 * they are stored.
		 */
		void processData(){
			for (Device d:  devices){
				for (Schedule s: schedules){
					if (s.getDevice_id() == d.getId()){
						byte []state = s.getDeviceStateBytes();
						// State bytes are converted to unsigned values in a five-slot array, and
						// slots past the byte count stay 0. For example, byte -1 becomes 255.
						int[] stateReal = new int[5];
						int p =0;
						for ( byte b: state){
							stateReal[p++] = b & 0xFF;
						}
						s.setDeviceState(SmartHomeProvider.getDeviceStateByType(d.getType_id(), stateReal));
						d.setSchedule(s);
					}
				}
			}
			// Each scene keeps only the devices that also appear in the configured device list.
			// The ids and states are added in step, so index i of both lists describes the same
			// device.
			for (Scene s: scenes){
				ArrayList<Integer> devices_id = new ArrayList<Integer>();
				ArrayList<DeviceState> devices_state = new ArrayList<DeviceState>();
				ArrayList<Device> listDevice = s.getDevices();
				// A scene with a null device list keeps whatever ids and states it already had.
				if (listDevice != null){
					for (Device tmpDevice: listDevice){		
						Device foundDevice = findDeviceById(tmpDevice.getId());
						if (foundDevice != null){
							// The state comes from the scene's own copy of the device, while the
							// type comes from the configured device.
							byte []state = tmpDevice.getStateBytes();
							int[] stateReal = new int[5];
							int p =0;
							for ( byte b: state){
								stateReal[p++] = b & 0xFF;
							}
							devices_id.add(foundDevice.getId());
							DeviceState deviceState = SmartHomeProvider.getDeviceStateByType(foundDevice.getType_id(), stateReal);
							devices_state.add(deviceState);
						}
					}
					s.setDevicesId(devices_id);
					s.setDevicesState(devices_state);
					}
			}
			// Rooms collect scenes and devices by room id, and floors collect rooms by floor id.
			// Items whose id matches nothing are attached nowhere.
			for (Room r: rooms){
				for (Scene s: scenes){
					if (r.getId() == s.getRoom_id() )
						r.getScenes().add(s);
				}
				
				for(Device d: devices){
					if (r.getId() == d.getRoom_id())
						r.getDevices().add(d);
				}
			}
			for (Floor f :floors){
				for (Room r: rooms){
					if (f.getId()== r.getFloor_id()){
						f.getRooms().add(r);
					}
				}
			}
			LumiDatabase.getDatabaseInstance(context);
			// A home that could not be stored fails the login as an HC that cannot be reached does
			if (!LumiDatabase.insertConfigData(floors))
				haveLAN = haveWAN = false;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			LoginState = true;
			super.onPostExecute(result);

			// The dialog is dismissed and set to null so that this dismissal runs only once.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			Log.d("onPostExecute", "run now");

			if (!isVersionCorrect) {
				showCustomDialog(R.string.glb_txt_error,
						R.string.txt_error_version_hc_incorrect);
			}
			// This branch comes first, so a successful login whose data failed to store also shows
			// the cannot-connect error. A reached controller with a status not handled below shows
			// nothing.
			if (!haveLAN && !haveWAN && isVersionCorrect) {
				LoginState = false;
				showCustomDialog(R.string.glb_txt_error,
						R.string.txt_error_cannot_connect_hc);
			}

			else if (loginFeedback.getStatus() == LoginFeedback.WRONG_USER) {
				LoginState = false;
				// Erasing the saved credentials stops onCreate from repeating the rejected login
				// on the next launch.
				EraseUserInfo();
				showCustomDialog(R.string.glb_txt_error,
						R.string.txt_error_invalid_user_pwd);
			} else if (loginFeedback.getStatus() == LoginFeedback.HC_FULL) {
				LoginState = false;
				showCustomDialog(R.string.txt_error_login_fail,
						R.string.txt_error_login_fail_in_two_device);
			} else if (loginFeedback.getStatus() == LoginFeedback.LOGIN_SUCCESSFUL) {
				LoginState = true;
				if (LoginState) {
					// The socket is marked open before the service starts. The call to finish()
					// removes this screen, so Back from the main screen does not return here.
					LumiHome.SocketState = LumiHome.SOCKET_OPENED;
					startService(new Intent(LoginActivity.this,
							SmartHomeService.class));
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The title is built with a custom font. The message view and the button are restyled after
	 * show(), since they are only found once the dialog is showing.
	 */
	public void showCustomDialog(int titleId, int messageId) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getApplicationContext());
		TextView tvTitle = new TextView(getApplicationContext());
		tvTitle = changeFont.changeFontTextView(tvTitle, titleId, LumiHome.fontBold,
				LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvTitle);
		ErrorDialog.setMessage(messageId);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();
		alertErrorDialog.getWindow().getAttributes();
		TextView tvMessage = (TextView) alertErrorDialog
				.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, messageId, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getAssets(),
				LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Returns the unsigned value of the byte. For example, -16 gives 240.
	 */
	public int Byte2Unsigned(byte value) {
		return value & 0xFF;
	}

	/**
	 * Hides the keyboard using the window token of the activity's focused view.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * Walks the view tree recursively. Every view that is not a text field hides the keyboard when
	 * touched.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(LoginActivity.this);
					// Returning false lets the touch continue to the view's own handling.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The vibration runs for every click, before the click is handled.
		if (Config.isVibrate) {
			new VibrateThread(getApplicationContext()).start();
		}
		switch (v.getId()) {
		case R.id.activity_login_btn_Setting:
			//open setting dialog
			final View settingLayout = getLayoutInflater().inflate(R.layout.dialog_login_setting, null);
			final EditText edtLAN_IP = (EditText) settingLayout.findViewById(R.id.dialog_login_setting_edt_LAN_IP);
			final EditText edtLAN_Port = (EditText) settingLayout.findViewById(R.id.dialog_login_setting_edt_LAN_port);
			final EditText edtDNS_Address = (EditText) settingLayout.findViewById(R.id.dialog_login_setting_edt_DNS);
			final EditText edtDNS_Port = (EditText) settingLayout.findViewById(R.id.dialog_login_setting_edt_DNS_port);
			final Button btnSave = (Button) settingLayout.findViewById(R.id.dialog_login_setting_btn_save);
			final Button btnExit = (Button) settingLayout.findViewById(R.id.dialog_login_setting_btn_exit);
			btnSave.setBackgroundResource(R.drawable.setting_change_hiligth);
			btnExit.setBackgroundResource(R.drawable.setting_change_hiligth);
			// The dialog is pre-filled from the LumiHome statics, which initData loaded from
			// preferences.
			edtLAN_IP.setText(LumiHome.LAN_ip);
			edtLAN_Port.setText(String.valueOf(LumiHome.LAN_port));
			edtDNS_Address.setText(LumiHome.DNS_address);
			edtDNS_Port.setText(String.valueOf(LumiHome.WAN_port));
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
			TextView title = new TextView(this);
			final ChangeFont fontTitle = new ChangeFont(getApplicationContext());
			title = fontTitle.changeFontTextView(title, R.string.txt_setting, LumiHome.font, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
			alert.setCustomTitle(title);
			alert.setView(settingLayout);
			alert.setCancelable(false);
			final AlertDialog dialog = alert.create();
			dialog.show();
			btnSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						new VibrateThread(getApplicationContext()).start();
					}
					// An empty port field counts as 0, which CheckHCLogin treats as no address. A
					// port above 65535 rejects the whole save, and nothing is stored.
					int saveLAN_port = 0, saveDNS_port = 0;
					if (!edtLAN_Port.getText().toString().equals("")) {
						saveLAN_port = Integer.parseInt(edtLAN_Port.getText().toString());
					}
					if (!edtDNS_Port.getText().toString().equals("")) {
						saveDNS_port = Integer.parseInt(edtDNS_Port.getText().toString());
					}
					if (saveLAN_port <= 65535 && saveDNS_port <= 65535) {
						// Each value is written both to LumiHome, for this session, and to
						// preferences, for initData on the next launch.
						LumiHome.LAN_ip = edtLAN_IP.getText().toString();
						Preference.saveLAN_IP(getApplicationContext(), LumiHome.LAN_ip);
						if (edtLAN_Port.getText().toString().equals("")) {
							LumiHome.LAN_port = 0;
						} else {
							LumiHome.LAN_port = Integer.parseInt(edtLAN_Port.getText().toString());
						}
						Preference.saveLAN_port(getApplicationContext(), LumiHome.LAN_port);
						LumiHome.DNS_address = edtDNS_Address.getText().toString();
						Preference.saveDNS_Address(getApplicationContext(), LumiHome.DNS_address);
						if (edtDNS_Port.getText().toString().equals("")) {
							LumiHome.WAN_port = 0;
						} else {
							LumiHome.WAN_port = Integer.parseInt(edtDNS_Port.getText().toString());
						}
						Preference.saveDNS_port(getApplicationContext(), LumiHome.WAN_port);
						dialog.cancel();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						ChangeFont changeFont = new ChangeFont(getApplicationContext());
						TextView tv = new TextView(getApplicationContext());
						tv = changeFont.changeFontTextView(tv, getString(R.string.txt_error), LumiHome.font, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
						builder.setCustomTitle(tv);
						builder.setMessage(R.string.txt_error_port);
						builder.setNegativeButton(getString(R.string.glb_txt_return), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (Config.isVibrate) {
									new VibrateThread(getApplicationContext()).start();
								}
							}
						});
						// The error dialog opens on top, so the settings dialog stays open for the
						// values to be corrected.
						showCustomDialog(R.string.glb_txt_error, R.string.txt_error_port);
					}
				}
			});
			btnExit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						new VibrateThread(getApplicationContext()).start();
					}
					// Closing without saving drops any edits, and the previous values stay in
					// LumiHome.
					dialog.cancel();
				}
			});
			break;
		case R.id.activity_login_btn_login:
			// This is the same path as the automatic login in onCreate, and it uses whatever is
			// currently typed in the fields.
			TryLogin();
			break;
		default:
			break;
		}
	}

}
