/*
 * Checks the settings screen reached from the main menu: password change and its rejection, the
 * vibrate and caution choices, the about text, the language switch, logout and exit. Each test
 * builds its own AppHost in try-with-resources, logs in and opens the settings list. It then works
 * on one group's child row through child, which expands that group alone. Results are read from
 * the widgets, from LumiHome's static password and socket, and from the request counts kept by
 * host.hc. afterLogout and layout advance the main looper so delayed restarts and layout passes
 * run before the checks.
 */
package vn.drabevan.smarthome.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import standin.HomeController;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.provider.SmartHomeProvider;
import vn.drabevan.smarthome.service.SmartHomeService;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void changePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			// Group 0 of the settings list holds the password form.
			View form = child(host, openSettings(host, main), 0);
			type(form, R.id.activity_dialog_pwd_current_pwd, AppHost.PASSWORD);
			type(form, R.id.activity_dialog_pwd_new_pwd, "654321");
			type(form, R.id.activity_dialog_pwd_confirm_pwd, "654321");
			form.findViewById(R.id.activity_dialog_pwd_btn_ok).performClick();
			// LumiHome.password changes only once the HC has answered, so the wait gives the reply
			// time to arrive.
			host.waitFor("the new password", () -> "654321".equals(LumiHome.password));
			assertEquals("654321", host.hc.password());
			assertEquals(main.getString(R.string.activity_setting_Password_is_changed_susscesfull), message());
			// A successful change also logs the app out and returns to the login screen.
			afterLogout(host);
			// the old password is not kept for an automatic login
			assertEquals("", text(host.current(), R.id.activity_login_edt_pwd));
			host.login(AppHost.USER, "654321");
			host.awaitMain();
			// After 3.5 s only one Logout (0x21) has been counted, the one from before, so the new
			// session stays logged in with its socket open.
			host.runFor(3500);
			assertEquals(1, host.hc.received(HomeController.USER, 0x21));
			assertFalse(LumiHome.socket.isClosed());
			// A device tap still goes through on the new session.
			host.tapOnOff(1);
		}
	}

	@Test
	public void wrongCurrentPasswordSendsNothing() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			View form = child(host, openSettings(host, main), 0);
			type(form, R.id.activity_dialog_pwd_current_pwd, "000000");
			type(form, R.id.activity_dialog_pwd_new_pwd, "654321");
			type(form, R.id.activity_dialog_pwd_confirm_pwd, "654321");
			form.findViewById(R.id.activity_dialog_pwd_btn_ok).performClick();
			// Half a second lets any request the app would send arrive before the counts are
			// checked.
			host.runFor(500);
			assertEquals(main.getString(R.string.txt_error_invalid_enter_pwd), message());
			// 0x20 is the password-change request in the HC's protocol; none was sent, and the app
			// keeps the old password.
			assertEquals(0, host.hc.received(HomeController.USER, 0x20));
			assertEquals(AppHost.PASSWORD, LumiHome.password);
		}
	}

	@Test
	public void vibrateAndCautionAreKeptAndAboutShows() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			ExpandableListView list = openSettings(host, main);
			// Groups 1 and 2 each have a radio with the id rbg_vibrate_on; group 4 is the about
			// row, whose text holds the version.
			child(host, list, 1).findViewById(R.id.rbg_vibrate_on).performClick();
			child(host, list, 2).findViewById(R.id.rbg_vibrate_on).performClick();
			assertTrue(text(child(host, list, 4)).contains("1.0"));
			main.findViewById(R.id.actionbar_setting_activity_back).performClick();
			host.step();
			// Reopening after back rebuilds the rows, so the checked radios come from what was
			// kept, not from the earlier views.
			list = openSettings(host, main);
			assertTrue(((RadioButton) child(host, list, 1).findViewById(R.id.rbg_vibrate_on)).isChecked());
			assertTrue(((RadioButton) child(host, list, 2).findViewById(R.id.rbg_vibrate_on)).isChecked());
		}
	}

	@Test
	public void englishSwitchesTheTextsAndStays() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			ExpandableListView list = openSettings(host, main);
			child(host, list, 3).findViewById(R.id.rbg_multilgg_en).performClick();
			// Lets the switched texts lay out before they are read.
			layout(host);
			assertEquals("Settings", text(main, R.id.actionbar_setting_activity_set));
			assertEquals("Log out", text(main, R.id.actionbar_setting_activity_logout));
			// With only group 3 expanded, its header is at flat position 3.
			assertEquals("Language", text(list.getChildAt(3 - list.getFirstVisiblePosition())));
			assertEquals("Hello admin", text(main, R.id.fragment_menu_txt_title));
			main.findViewById(R.id.actionbar_setting_activity_back).performClick();
			host.waitFor("the main screen", () -> main.findViewById(R.id.layout_actionbar_turnon) != null);
			assertEquals("All on", text(main, R.id.layout_actionbar_turnon));
		}
		// A second host starts the app again; an English login button there shows the language
		// choice outlived the first host.
		try (AppHost host = new AppHost()) {
			assertEquals("Login", text(host.launch(), R.id.activity_login_btn_login));
		}
	}

	@Test
	public void logOutAfterConfirmation() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			openSettings(host, main);
			main.findViewById(R.id.actionbar_setting_activity_logout).performClick();
			// In this dialog the negative button is the one that confirms.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			afterLogout(host);
			assertEquals("", text(host.current(), R.id.activity_login_edt_pwd));
			host.login(AppHost.USER, AppHost.PASSWORD);
			host.awaitMain();
			host.tapOnOff(1);
			// exit then leaves no screen of either login
			exit(host);
			assertNull(host.current());
		}
	}

	@Test
	public void exitFinishesTheAppAndClosesTheConnection() throws Exception {
		try (AppHost host = new AppHost()) {
			host.loginToMain();
			exit(host);
			assertNull(host.current());
			// The app's binding with SmartHomeProvider is among the unbound connections, the
			// service is gone and no longer running, and the socket is closed.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
					.anyMatch(c -> c instanceof SmartHomeProvider));
			assertNull(host.service(SmartHomeService.class));
			assertFalse(SmartHomeService.isRunning());
			assertTrue(LumiHome.socket.isClosed());
		}
	}

	/** Back on the main screen, confirmed. */
	private static void exit(AppHost host) {
		host.current().onBackPressed();
		// As with logout, the negative button confirms leaving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
	}

	/** Logout reaches the HC, then the restart that follows it 300 ms later shows the login screen. */
	private static void afterLogout(AppHost host) {
		// Exactly one Logout must reach the HC before the clock moves.
		host.waitFor("the logout", () -> host.hc.received(HomeController.USER, 0x21) == 1);
		// Moves the main looper's clock 300 ms so the delayed restart runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		host.waitFor("the login screen", () -> isCurrent(host, "LoginActivity"));
	}

	private static ExpandableListView openSettings(AppHost host, Activity main) {
		main.findViewById(R.id.fragment_menu_setting).performClick();
		host.waitFor("the settings", () -> main.findViewById(R.id.fragment_setting_expand_listview) != null);
		return (ExpandableListView) main.findViewById(R.id.fragment_setting_expand_listview);
	}

	/** Opens one group of the settings list alone and returns its row. */
	private static View child(AppHost host, ExpandableListView list, int group) {
		// The list is taken to have five groups; collapsing them all puts the wanted group's child
		// right after its header.
		for (int i = 0; i < 5; i++)
			list.collapseGroup(i);
		list.expandGroup(group);
		layout(host);
		// Converts child 0 of the group to its flat index; for group 3 with the others collapsed
		// that is 4, and subtracting the first visible position gives the child view.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static void layout(AppHost host) {
		// Runs main-thread work posted for the next 50 ms, then lets the host settle, so the
		// layout changes from a click are applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		host.step();
	}

	private static boolean isCurrent(AppHost host, String activity) {
		// Screens are told apart by simple class name, and a null current screen never matches.
		return host.current() != null && host.current().getClass().getSimpleName().equals(activity);
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view) {
		// Rows whose view is not a TextView are searched through their first child until one is
		// reached.
		return view instanceof TextView ? ((TextView) view).getText().toString()
				: text(((ViewGroup) view).getChildAt(0));
	}

	private static String message() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message view of the latest alert dialog, where the app shows password results.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
