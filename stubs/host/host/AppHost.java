/*
 * Stands in for the part of the Android system that Robolectric, the app's host, records but
 * does not carry out: it starts the services and activities that the app asks for, binds the
 * service, stops what the app stops and runs the main looper, with the stand-in HC on loopback.
 * Each AppHost begins as a new process would: the app's static fields hold their first values.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.HomeController;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.ReceiveDataThread;

public class AppHost implements AutoCloseable {

	public static final String USER = "admin";
	public static final String PASSWORD = "123456";
	private static final String APP_PACKAGE = "vn.drabevan.smarthome";
	private static Map<Field, Object> firstValues;

	public final HomeController hc;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	public AppHost() throws IOException {
		freshProcess();
		hc = HomeController.start("127.0.0.1", 0, Paths.get("stubs/hc/home.txt"));
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent);
		return current();
	}

	/** Enters the HC's address in the login screen's Setting dialog (LAN and DNS alike) and saves. */
	public void setHcAddress(String lanIp, String lanPort, String dns, String dnsPort) {
		current().findViewById(R.id.activity_login_btn_Setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.dialog_login_setting_edt_LAN_IP), lanIp);
		type(dialog.findViewById(R.id.dialog_login_setting_edt_LAN_port), lanPort);
		type(dialog.findViewById(R.id.dialog_login_setting_edt_DNS), dns);
		type(dialog.findViewById(R.id.dialog_login_setting_edt_DNS_port), dnsPort);
		dialog.findViewById(R.id.dialog_login_setting_btn_save).performClick();
		step();
	}

	/** Types the user and password on the login screen and taps Login. */
	public void login(String user, String password) {
		Activity login = current();
		type(login.findViewById(R.id.activity_login_edt_username), user);
		type(login.findViewById(R.id.activity_login_edt_pwd), password);
		login.findViewById(R.id.activity_login_btn_login).performClick();
	}

	/** Launches the app, points it at the stand-in HC, logs in with its account and waits for the main screen. */
	public Activity loginToMain() {
		launch();
		String port = String.valueOf(hc.port());
		setHcAddress("127.0.0.1", port, "127.0.0.1", port);
		login(USER, PASSWORD);
		return awaitMain();
	}

	/** Runs the host until the main screen is the current one, and returns it. */
	public Activity awaitMain() {
		waitFor("the main screen", () -> current() != null
				&& current().getClass().getSimpleName().equals("MainActivity"));
		return current();
	}

	/** Taps the on/off control of a device's row on the main screen and waits until the HC has the new state. */
	public void tapOnOff(int deviceId) {
		ListView list = current().findViewById(R.id.fragment_device_list);
		waitFor("the device list", () -> list.getCount() > 0);
		int position = 0;
		while (list.getItemIdAtPosition(position) != deviceId)
			position++;
		int before = hc.deviceState(deviceId)[0];
		list.getAdapter().getView(position, null, list).findViewById(R.id.item_listview_device_onoff_img_onoff).performClick();
		waitFor("device " + deviceId + " at the HC", () -> hc.deviceState(deviceId)[0] == 3 - before);
	}

	/** Recreates the current activity, as a configuration change such as a rotation does, and returns the new one. */
	public Activity recreate() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).get().isFinishing()) {
				activities.get(i).recreate();
				break;
			}
		}
		step();
		return current();
	}

	/** The activity started last that is still running. */
	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing())
				return activity;
		}
		return null;
	}

	/** The running instance of a service, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : (T) controller.get();
	}

	/** Makes Wi-Fi connected or disconnected, so that a login takes the LAN or the WAN path. */
	public void setWifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		if (connected)
			shadowOf(manager).setActiveNetworkInfo(wifi);
	}

	/** Runs the host until the condition holds; fails after 20 s. */
	public void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			step();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the host for the given time. */
	public void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the time", () -> System.currentTimeMillis() >= end);
	}

	/**
	 * One turn of the host, in Android's order: the main looper's work, the service stops and starts
	 * that the app asked for, then the next activity it started, after which the finished ones are
	 * destroyed.
	 */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication system = shadowOf(app);
		Intent intent;
		boolean acted = false;
		// Stops first: a screen that closes stops the service before the next login starts it again.
		while ((intent = system.getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			// Every stop destroys the service at once, even while the app holds a binding to it,
			// unlike Android, which keeps a bound service created with BIND_AUTO_CREATE alive
			// until it is unbound.
			if (controller != null)
				controller.destroy();
			acted = true;
		}
		while ((intent = system.getNextStartedService()) != null) {
			startService(intent);
			acted = true;
		}
		if ((intent = system.getNextStartedActivity()) != null) {
			startActivity(intent);
			acted = true;
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			if (controller.get().isFinishing()) {
				destroy(controller);
				acted = true;
			}
		}
		if (acted)
			step();
	}

	/** Draws the current screen into a PNG file. */
	public void picture(File file) throws IOException {
		View screen = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Ends the app as the end of its process does: its activities and services are gone, and no
	 * thread of its classes runs on into the next AppHost. Waits for those threads, 20 s at most.
	 */
	@Override
	public void close() {
		// Runs onPause, onStop and onDestroy on each activity, top first, and onDestroy on each
		// service, unlike the end of a process on Android, which calls none of them.
		while (!activities.isEmpty())
			destroy(activities.get(activities.size() - 1));
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		// The HC first: a reconnect that starts now finds nothing to connect to.
		hc.stop();
		ReceiveDataThread.state = ReceiveDataThread.STATE_END;
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				LumiHome.socket.close();
			} catch (IOException e) {
				// already closed
			}
			List<Thread> left = appThreads();
			if (left.isEmpty())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("threads of the app still run: " + left);
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (left.contains(looper.getThread()))
					looper.quit();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The threads that are of the app's classes or run its code now. */
	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			if (thread != Thread.currentThread() && thread.isAlive()
					&& (thread.getClass().getName().startsWith(APP_PACKAGE) || Arrays.stream(entry.getValue())
							.anyMatch(frame -> frame.getClassName().startsWith(APP_PACKAGE))))
				threads.add(thread);
		}
		return threads;
	}

	private void destroy(ActivityController<? extends Activity> controller) {
		controller.pause().stop().destroy();
		activities.remove(controller);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			services.put(name, controller);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, name),
					controller.get().onBind(intent));
		}
		// The start id is always 1 here, unlike Android, which gives each start of a running
		// service a new, higher id, so stopSelf(startId) never sees a later start.
		controller.withIntent(intent).startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		String name = intent.getComponent().getClassName();
		// CLEAR_TOP finishes and destroys the running instance and every activity above it first.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < activities.size(); i++) {
				if (activities.get(i).get().getClass().getName().equals(name)) {
					while (activities.size() > i) {
						ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
						top.get().finish();
						destroy(top);
					}
					break;
				}
			}
		}
		// Other flags, such as FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK, are ignored,
		// and a new instance is always built, unlike Android, which may deliver the intent to the
		// old one through onNewIntent.
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			// The activity below stays resumed here, unlike Android, which pauses and stops it
			// once the new one covers it.
			activities.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	/** Gives every static field of the app the value it had when its class was first loaded. */
	private static void freshProcess() {
		try {
			if (firstValues == null) {
				firstValues = new HashMap<>();
				String folder = APP_PACKAGE.replace('.', '/');
				// Found through a class of the app: tests in the app's package give the folder twice.
				Path app = Paths.get(ClassLoader.getSystemResource(folder + "/LumiHome.class").toURI()).getParent();
				Path classes = app.getRoot().resolve(app.subpath(0, app.getNameCount() - 3));
				List<Path> files;
				try (Stream<Path> walk = Files.walk(app)) {
					files = walk.filter(p -> p.toString().endsWith(".class")).toList();
				}
				for (Path file : files) {
					String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
					for (Field field : Class.forName(name, true, AppHost.class.getClassLoader()).getDeclaredFields()) {
						int modifiers = field.getModifiers();
						// Final static fields keep their objects, and a restored value is the same
						// object that was recorded, so anything added to it since stays, unlike a
						// new process, which builds them anew.
						if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
							field.setAccessible(true);
							firstValues.put(field, field.get(null));
						}
					}
				}
			} else {
				for (Map.Entry<Field, Object> entry : firstValues.entrySet())
					entry.getKey().set(null, entry.getValue());
			}
			LumiHome.socket = new java.net.Socket();
		} catch (IOException | URISyntaxException | ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
