/*
 * Covers the login screen: its texts in the default and a saved language, the HC settings dialog,
 * and logins over WAN, over LAN with Wi-Fi, over a LAN link cut off part way, with a reply split
 * into pieces, and from saved credentials. It also covers the three failure dialogs. Each test
 * builds its own AppHost, launches the login activity and drives it through setHcAddress and
 * login. Settings are read back through Preference, and the loaded home through content provider
 * queries that rows joins into one string. deadPort supplies ports with no listener, so a test can
 * make one of the two addresses unreachable and expect the app to use the other.
 */
package vn.drabevan.smarthome.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.AppHost;
import standin.HomeController;
import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_Floor;
import vn.drabevan.smarthome.io.database.TBL_Room;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.SmartHomeService;
import vn.drabevan.smarthome.ulti.Preference;

/** Jobs 1 to 3: the login screen, its HC settings and the login, against the stand-in HC. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The application context, used for Preference and content resolver calls.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginScreenComesUpInVietnameseAndInEnglishWhenSaved() throws IOException {
		try (AppHost host = new AppHost()) {
			// screenTexts joins the two hints and the two button labels with spaces. With no
			// language saved, the screen comes up in Vietnamese.
			assertEquals("Tên đăng nhập Mật khẩu Đăng nhập Cài đặt", screenTexts(host.launch()));
			Preference.saveLanguage(context, Config.LANGUAGE_ENGLISH);
			// After English is saved, a second launch shows the English texts, so the language is
			// read when the activity starts.
			assertEquals("User Password Login Settings", screenTexts(host.launch()));
		}
	}

	@Test
	public void settingDialogSavesTheAddressAndRefusesAPortAbove65535() throws IOException {
		try (AppHost host = new AppHost()) {
			host.launch();
			// The arguments are LAN IP, LAN port, DNS address and DNS port, the same order
			// savedAddress reads them back in.
			host.setHcAddress("10.0.0.5", "8080", "home.example", "9090");
			assertEquals("10.0.0.5 8080 home.example 9090", savedAddress());
			// Port 70000 is above 65535, so the dialog shows the port error, and all four saved
			// values stay as before, the addresses included.
			host.setHcAddress("10.0.0.6", "70000", "other.example", "9091");
			assertEquals(context.getString(R.string.txt_error_port), latestMessage());
			assertEquals("10.0.0.5 8080 home.example 9090", savedAddress());
		}
	}

	@Test
	public void loginOverWanLoadsTheHomeStartsTheServiceAndShowsTheFirstRoom() throws IOException {
		try (AppHost host = new AppHost()) {
			host.launch();
			// The LAN side points at a port with no listener and the WAN side at the HC, so the
			// main screen can only come from the WAN address.
			host.setHcAddress("127.0.0.1", deadPort(), "127.0.0.1", "" + host.hc.port());
			host.login(AppHost.USER, AppHost.PASSWORD);
			host.awaitMain();
			// The service is expected to be running once the main screen shows.
			assertNotNull(host.service(SmartHomeService.class));
			TextView title = host.current().getWindow().getDecorView().findViewById(R.id.layout_actionbar_title);
			assertEquals("Living room-Ground floor", title.getText().toString());
			// rows joins columns with spaces and rows with semicolons, so "1 Ground floor;2 First
			// floor" is two floor rows.
			assertEquals("1 Ground floor;2 First floor", rows(TBL_Floor.CONTENT_URI_FLOOR, null, "_id", "name"));
			assertEquals("1 1 Living room;2 1 Kitchen;3 2 Bedroom",
					rows(TBL_Room.CONTENT_URI_ROOM, null, "_id", "floor_id", "name"));
			// Each entry is _id, room_id, type_id and value. The last three devices are the
			// kitchen's one and the bedroom's two.
			assertEquals("1 1 1 2;2 1 2 5;3 1 3 4;4 1 4 1;5 1 5 1;6 1 6 1;7 1 7 1;8 1 8 3;9 1 11 1;10 1 12 1;"
					+ "11 2 1 1;12 3 1 1;13 3 5 2",
					rows(TBL_Device.CONTENT_URI_DEVICES, null, "_id", "room_id", "type_id", "value"));
			assertEquals("6566420", rows(TBL_Device.CONTENT_URI_DEVICES, "Device._id=7", "rgb"));
			assertEquals("1 1 2 1 1 1 1 1 1 0 0 18 30 22 0", rows(TBL_Schedule.CONTENT_URI_SCHEDULE, null, "_id",
					"device_id", "state", "repeat", "monday", "tuesday", "wednesday", "thursday", "friday",
					"saturday", "sunday", "hour", "minute", "hour_end", "minute_end"));
			assertEquals("1 1 Evening;2 1 Away", rows(TBL_Scene.CONTENT_URI_SCENE, null, "_id", "room_id", "name"));
			// The DeviceScene rows are compared by scene_id, device_id and value, without any _id.
			assertEquals("1 1 2;1 2 8;1 7 1;2 1 1;2 5 1",
					rows(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, null, "scene_id", "device_id", "value"));
			assertEquals("6566400", rows(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, "device_id=7", "rgb"));
		}
	}

	@Test
	public void loginWithWifiTakesTheLanAddress() throws IOException {
		try (AppHost host = new AppHost()) {
			// With Wi-Fi on, LAN points at the HC and WAN at a dead port, so reaching the main
			// screen shows that the LAN address was used.
			host.setWifi(true);
			host.launch();
			host.setHcAddress("127.0.0.1", "" + host.hc.port(), "127.0.0.1", deadPort());
			host.login(AppHost.USER, AppHost.PASSWORD);
			host.awaitMain();
		}
	}

	@Test
	public void aLanLoginCutOffPartWayFallsBackToWanWithoutDoubles() throws IOException {
		try (AppHost host = new AppHost()) {
			host.setWifi(true);
			host.launch();
			// Both sides point at the HC, so the WAN fallback can succeed after the LAN reply is
			// cut.
			host.setHcAddress("127.0.0.1", "" + host.hc.port(), "127.0.0.1", "" + host.hc.port());
			host.hc.command("cut 100"); // the login feedback, the floors and part of the rooms
			host.login(AppHost.USER, AppHost.PASSWORD);
			host.awaitMain();
			// The user command reaches the HC twice, once for each address. The DeviceScene rows
			// are the same five as after a plain login, so rows already loaded over LAN were not
			// stored twice.
			assertEquals(2, host.hc.received(HomeController.USER, 1));
			assertEquals("1 1 2;1 2 8;1 7 1;2 1 1;2 5 1",
					rows(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, null, "scene_id", "device_id", "value"));
		}
	}

	@Test
	public void aLoginReplyInPiecesStillLogsIn() throws IOException {
		try (AppHost host = new AppHost()) {
			host.hc.command("split on");
			// Reaching the main screen through loginToMain is itself the check.
			host.loginToMain();
		}
	}

	@Test
	public void savedCredentialsLogInByThemselvesAndAWrongPasswordErasesThem() throws IOException {
		try (AppHost host = new AppHost()) {
			// Only the DNS address and port are saved, along with the user and a password other
			// than AppHost.PASSWORD. The launch then logs in with no tap.
			Preference.saveDNS_Address(context, "127.0.0.1");
			Preference.saveDNS_port(context, host.hc.port());
			Preference.saveUID(context, AppHost.USER);
			Preference.savepwd(context, "654321");
			host.launch();
			waitForMessage(host, R.string.txt_error_invalid_user_pwd);
			// Joining the two reads checks in one assertion that both the user and the password
			// were erased.
			assertEquals("", Preference.getUID(context) + Preference.getPWD(context));
		}
	}

	@Test
	public void anHcThatDoesNotListenGivesTheCannotConnectDialog() throws IOException {
		try (AppHost host = new AppHost()) {
			host.launch();
			// Both sides point at ports with no listener.
			host.setHcAddress("127.0.0.1", deadPort(), "127.0.0.1", deadPort());
			host.login(AppHost.USER, AppHost.PASSWORD);
			waitForMessage(host, R.string.txt_error_cannot_connect_hc);
		}
	}

	@Test
	public void anHcThatDoesNotAnswerIsAskedTwiceThenGivesTheCannotConnectDialog() throws IOException {
		try (AppHost host = new AppHost()) {
			Preference.saveDNS_Address(context, "127.0.0.1");
			Preference.saveDNS_port(context, host.hc.port());
			Preference.saveUID(context, AppHost.USER);
			Preference.savepwd(context, AppHost.PASSWORD);
			// The HC listens but stays silent. The test expects two sends of the user command
			// before the dialog, and the saved credentials are kept, unlike after a wrong
			// password.
			host.hc.command("mute on");
			host.launch();
			waitForMessage(host, R.string.txt_error_cannot_connect_hc);
			assertEquals(2, host.hc.received(HomeController.USER, 1));
			assertEquals(AppHost.USER + AppHost.PASSWORD, Preference.getUID(context) + Preference.getPWD(context));
		}
	}

	@Test
	public void noNetworkGivesTheNoNetworkDialog() throws IOException {
		try (AppHost host = new AppHost()) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The mobile network info is replaced with a disconnected one. The HC addresses are
			// valid, so the dialog can only come from the network check.
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
					NetworkInfo.State.DISCONNECTED));
			host.launch();
			host.setHcAddress("127.0.0.1", "" + host.hc.port(), "127.0.0.1", "" + host.hc.port());
			host.login(AppHost.USER, AppHost.PASSWORD);
			waitForMessage(host, R.string.No_Wifi_3g);
		}
	}

	private static String screenTexts(Activity login) {
		// The hints of the two fields and the labels of the two buttons, joined with spaces in
		// screen order.
		return ((EditText) login.findViewById(R.id.activity_login_edt_username)).getHint() + " "
				+ ((EditText) login.findViewById(R.id.activity_login_edt_pwd)).getHint() + " "
				+ ((Button) login.findViewById(R.id.activity_login_btn_login)).getText() + " "
				+ ((Button) login.findViewById(R.id.activity_login_btn_Setting)).getText();
	}

	private String savedAddress() {
		return Preference.getLAN_IP(context) + " " + Preference.getLAN_port(context) + " "
				+ Preference.getDNS_Address(context) + " " + Preference.getDNS_port(context);
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog was shown or the latest one has been dismissed, so a wait on
		// it ends only while the dialog is up.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private void waitForMessage(AppHost host, int message) {
		String text = context.getString(message);
		// The wait compares against the resolved string, so it follows the text of the current
		// locale.
		host.waitFor(text, () -> text.equals(latestMessage()));
	}

	/** A loopback port that nothing listens on. */
	private static String deadPort() throws IOException {
		// Port 0 asks the system for a free port. Closing the socket before returning leaves that
		// port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "" + socket.getLocalPort();
		}
	}

	private String rows(Uri uri, String selection, String... columns) {
		StringBuilder text = new StringBuilder();
		// No sort order is given, so the expected strings depend on the provider's default order.
		// The cursor is closed on return.
		try (Cursor c = context.getContentResolver().query(uri, columns, selection, null, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < columns.length; i++)
					text.append(i == 0 ? (text.length() == 0 ? "" : ";") : " ").append(c.getString(c.getColumnIndexOrThrow(columns[i])));
			}
		}
		return text.toString();
	}
}
