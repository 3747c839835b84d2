/*
 * Drives the main screen after a login through AppHost: the sliding menu, the action bar's switch
 * between the device page and the scene page, and a screen rotation. Each test looks up its views
 * once by id and then polls them through host.waitFor, because the lists fill from the HC after
 * the screen is up. The expected counts, 5 menu entries and 10 devices in the first room, match
 * the home that LoginTest reads back after a login. The tablet test runs under a wide screen
 * qualifier and checks that the menu stays beside the content instead of sliding over it.
 */
package vn.drabevan.smarthome.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import vn.drabevan.smarthome.plus.R;

/** Job 4: the sliding menu lists floors and rooms; a room refreshes both pages and the title. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void menuChoosesRoomAndSwitchFlipsPages() throws Exception {
		// try-with-resources closes AppHost even when an assertion fails, and every test builds
		// its own host.
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			ExpandableListView menu = main.findViewById(R.id.fragment_menu_expand_listview);
			ListView devices = main.findViewById(R.id.fragment_device_list);
			ListView scenes = main.findViewById(R.id.fragment_scene_list_scene);
			TextView title = main.findViewById(R.id.layout_actionbar_title);
			ViewPager pager = main.findViewById(R.id.fragment_main_viewpager);
			View addScene = main.findViewById(R.id.layout_actionbar_addScence);
			// The menu counts floors and rooms as one flat list, so 5 is two floors plus three
			// rooms. Before anything is clicked, the title should name the first room of the first
			// floor.
			host.waitFor("the first room", () -> menu.getCount() == 5 && devices.getCount() == 10);
			assertEquals("Living room-Ground floor", title.getText().toString());

			// The switch moves the pager to page 1, the scene page, and the add-scene button is
			// expected to show only there. The living room has two scenes.
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.waitFor("the scene page", () -> scenes.getCount() == 2);
			assertEquals(1, pager.getCurrentItem());
			assertEquals(View.VISIBLE, addScene.getVisibility());

			// The menu stays hidden until the home button slides it in. On a phone it is expected
			// to close again once a room is chosen.
			assertFalse(menu.isShown());
			main.findViewById(R.id.layout_actionbar_home).performClick();
			assertTrue(menu.isShown());
			// flat positions: Ground floor, Living room, Kitchen, First floor, Bedroom
			menu.performItemClick(null, 4, menu.getItemIdAtPosition(4));
			// Position 4 is Bedroom, which has no scenes. The wait first checks that the adapter
			// has a cursor, because a CursorAdapter with no cursor also counts 0.
			host.waitFor("the bedroom's scenes", () -> ((CursorAdapter) scenes.getAdapter()).getCursor() != null
					&& scenes.getCount() == 0);
			assertEquals("Bedroom-First floor", title.getText().toString());
			assertFalse(menu.isShown());

			// Switching back shows the bedroom's two devices on page 0, and the add-scene button
			// is gone again.
			main.findViewById(R.id.layout_actionbar_switch).performClick();
			host.waitFor("the bedroom's devices", () -> devices.getCount() == 2);
			assertEquals(0, pager.getCurrentItem());
			assertEquals(View.GONE, addScene.getVisibility());
		}
	}

	@Test
	public void aRotationKeepsTheConnectionAndThePages() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			ListView devices = main.findViewById(R.id.fragment_device_list);
			host.waitFor("the first room", () -> devices.getCount() == 10);
			List<String> results = new ArrayList<>();
			// The receiver is registered on the application context, not on the activity, so it
			// outlives the activity that host.recreate replaces.
			main.getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					results.add(intent.getAction());
				}
			}, new IntentFilter(main.getString(R.string.txt_broadcast_device_control_successful)));
			// the command is acked only on its second send, which comes after the rotation
			host.hc.command("mute on");
			// getView with no view to reuse binds a new row for position 0, and its on/off control
			// is clicked without that row being on screen.
			devices.getAdapter().getView(0, null, devices).findViewById(R.id.item_listview_device_onoff_img_onoff).performClick();
			// host.recreate returns the new activity. After unmuting, the test expects the pending
			// command's success broadcast, so the send has to survive the rotation.
			Activity rotated = host.recreate();
			host.hc.command("mute off");
			host.waitFor("the command's ack", () -> !results.isEmpty());
			// Turn all on goes through the new activity, and the wait is on the HC side until
			// device 5's first state byte reads 2. This shows the rotated activity still reaches
			// the HC.
			rotated.findViewById(R.id.layout_actionbar_turnon).performClick();
			host.waitFor("the air conditioner on", () -> host.hc.deviceState(5)[0] == 2);
		}
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp")
	public void tabletKeepsMenuBesideContent() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.loginToMain();
			ExpandableListView menu = main.findViewById(R.id.fragment_menu_expand_listview);
			ListView devices = main.findViewById(R.id.fragment_device_list);
			host.waitFor("the first room", () -> menu.getCount() == 5 && devices.getCount() == 10);
			// Under this qualifier, the home button that opens the menu on a phone is expected to
			// be gone.
			assertEquals(View.GONE, main.findViewById(R.id.layout_actionbar_home).getVisibility());
			// Position 2 is Kitchen in the flat list of floors and rooms, and it holds one device.
			menu.performItemClick(null, 2, menu.getItemIdAtPosition(2));
			host.waitFor("the kitchen", () -> devices.getCount() == 1);
			assertTrue(menu.isShown());
			assertTrue(devices.isShown());
			int[] m = new int[2], d = new int[2];
			menu.getLocationOnScreen(m);
			devices.getLocationOnScreen(d);
			// The menu's right edge, its left x plus its width, must not pass the device list's
			// left x. A width of 0 would pass trivially, so it is ruled out first.
			assertTrue(menu.getWidth() > 0 && m[0] + menu.getWidth() <= d[0]);
		}
	}
}
