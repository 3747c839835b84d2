/*
 * Runs the settings screen as a fragment with an expandable list of five groups: change password,
 * vibration, a second on/off preference, language and about. Choices are stored through
 * Preference, and password-change and logout requests go to SmartHomeService through a Messenger.
 * The fragment binds to that service in onStart and unbinds in onStop. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, gets the password-change result
 * and then shows a dialog; on success it logs out. The back button and each logout replace this
 * fragment with a MainFragment built from the ids and names passed to newInstance.
 */
package vn.drabevan.smarthome.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.SmartHomeService;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragment;
import vn.drabevan.smarthome.ui.base.MainActivity;
import vn.drabevan.smarthome.ui.base.MainFragment;
import vn.drabevan.smarthome.ui.base.RadioButtonCustom;
import vn.drabevan.smarthome.ui.base.TextViewCustom;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Serves as its own ServiceConnection. mServiceMessenger is set only by the connection
 * callbacks, so messages can be sent only after onServiceConnected has run.
 */
public class SettingFragment extends BaseFragment implements ServiceConnection {

	/**
	 * Action bar title, which changeLanguage resets so it picks up the newly applied locale.
	 */
	TextView txtSeting;
	/**
	 * Language codes compared with Preference.getLanguage; no radio button stores LANGUAGE_AUTO,
	 * and when that value is stored neither language button starts checked.
	 */
	public static final int LANGUAGE_AUTO = 1;
	public static final int LANGUAGE_VIETNAM = 2;
	public static final int LANGUAGE_ENGLISH = 3;
	/**
	 * Set each time the password child view is inflated; the OK button's listener reads whichever
	 * views were bound last.
	 */
	EditText currenPwd;
	EditText account;
	EditText newPwd;
	EditText confirmPwd;
	/**
	 * Holds the new password from the moment the request is sent until the success broadcast
	 * copies it into LumiHome.password.
	 */
	String pwd;
	private ExpandableListView mExpandableListView;
	private ExpandableListAdapterSetting expandleAdapter;
	Button btnChangePwd;
	CountDownTimer mTimer = null;
	BroadcastReceiver mReceiver;
	TextView logOut;
	private Button btnBack;
	/**
	 * Created by showProgressDialog and dismissed, then set to null, by PassWordReceive when a
	 * result arrives.
	 */
	ProgressDialog mDialogProgress;
	/**
	 * Set from the return of bindService and again on connection; both send methods do nothing
	 * while it is false.
	 */
	boolean mIsBound;
	private ServiceConnection mConnection = this;
	private Messenger mServiceMessenger = null;
	public static final String SETTING_FRAGMENT = "settingFragment";

	/**
	 * Packs the ids and names into the arguments so that onCreate can read them back and finish()
	 * can pass them on to MainFragment; the keys here must match the ones read in onCreate,
	 * including the lowercase "namefloor".
	 */
	public static SettingFragment newInstance(int room_id, int floor_id,
			String nameRoom, String nameFloor) {
		SettingFragment settingFragment = new SettingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("floor_id", floor_id);
		bundle.putInt("room_id", room_id);
		bundle.putString("nameRoom", nameRoom);
		bundle.putString("namefloor", nameFloor);
		settingFragment.setArguments(bundle);
		return settingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be built through newInstance: without arguments getArguments()
		// returns null and these reads throw.
		mFloor_id = getArguments().getInt("floor_id");
		mRoom_id = getArguments().getInt("room_id");
		nameRoom = getArguments().getString("nameRoom");
		nameFloor = getArguments().getString("namefloor");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_setting, container,
				false);
		setupActionBar(view);
		// get Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(getActivity().getApplicationContext().getString(
				R.string.txt_vn_drabevan_smarthome_change_password_successful));
		filter.addAction(getActivity().getApplicationContext().getString(
				R.string.txt_vn_drabevan_smarthome_change_password_fail));
		mReceiver = new PassWordReceive();
		// Registered on the activity, so it must be paired with the unregisterReceiver call in
		// onDestroyView.
		getActivity().registerReceiver(mReceiver, filter);
		// init Expandablelistview
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.fragment_setting_expand_listview);
		expandleAdapter = new ExpandableListAdapterSetting(getActivity()
				.getApplicationContext());
		mExpandableListView.setAdapter(expandleAdapter);
		// onclick expandbleListview
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Config.isVibrate is a static flag shared across screens, refreshed in
						// onResume and by the vibration radio group.
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						// Returning false leaves the click unconsumed, so the list still expands
						// or collapses the group.
						return false;
					}
				});
		btnBack = (Button) view.findViewById(R.id.actionbar_setting_activity_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses this class's finish(), which swaps in MainFragment rather than closing the
				// activity.
				finish();
			}
		});

		return view;
	}

	// interface change language
	public interface SettingFragmentOnListenerInterface {
		/**
		 * Called at the end of changeLanguage so the host activity can refresh its own text.
		 */
		public void settingOnListener();
	}

	public SettingFragmentOnListenerInterface mSettingOnListenerInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the interface; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		mSettingOnListenerInterface = (SettingFragmentOnListenerInterface) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so a vibration setting changed elsewhere takes effect here.
		Config.isVibrate = Preference.getVibrate(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The service is bound only while the fragment is started; doBindService binds only when
		// the service already reports that it is running.
		doBindService();
	}

	@Override
	public void onStop() {
		super.onStop();
		doUnbindService();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void changeLanguage() {
		// The locale is applied first, so that resetting the adapter rebuilds the group titles
		// from getString in the new language.
		Config.configLanguage(
				getActivity().getBaseContext(),
				Preference.getLanguage(getActivity().getApplicationContext()));
		// Setting the same adapter again makes the list drop its views and recreate them with the
		// new strings.
		mExpandableListView.setAdapter(expandleAdapter);
		txtSeting.setText(R.string.txt_setting);
		logOut.setText(R.string.txt_logout);
		mSettingOnListenerInterface.settingOnListener();
	}

	// setup actionbar
	private void setupActionBar(View view) {
		// Logout asks for confirmation through the two-argument showDialog, whose OK button
		// performs the logout.
		logOut = (TextView) view
				.findViewById(R.id.actionbar_setting_activity_logout);
		logOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity()
							.getApplicationContext()).start();
				}
				showDialog(getString(R.string.txt_Announcement),
						getString(R.string.txt_Announcement_exit));
			}
		});
		txtSeting = (TextView) view
				.findViewById(R.id.actionbar_setting_activity_set);
	}

	// class adapter for expandablelistview setting
	public class ExpandableListAdapterSetting extends BaseExpandableListAdapter {
		/**
		 * Application context, used both for inflating the rows and as the Preference context in
		 * the radio listeners.
		 */
		private Context mContext;
		/**
		 * Group positions 0 to 4; getGroupCount returns 5 to match, and getChildView and
		 * getGroupView switch on these values.
		 */
		public static final int TYPE_CHANGE_PWD = 0;
		public static final int TYPE_VIBRATE = 1;
		public static final int TYPE_CAUTION_PR = 2;
		public static final int TYPE_LANGUAGE = 3;
		public static final int TYPE_ABOUT = 4;

		public ExpandableListAdapterSetting(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new child view is inflated on every call, except that the password view is kept, so
			// the fields keep what is typed in them.
			switch (groupPosition) {
			case TYPE_CHANGE_PWD:
				// Only the password layout contains this OK button, so a recycled view from
				// another group fails the check and a new password view is inflated.
				if (convertView != null && convertView.findViewById(R.id.activity_dialog_pwd_btn_ok) != null)
					return convertView;
				convertView = infalInflater.inflate(
						R.layout.activity_dialog_pwd, null);
				btnChangePwd = (Button) convertView
						.findViewById(R.id.activity_dialog_pwd_btn_ok);
				currenPwd = (EditText) convertView
						.findViewById(R.id.activity_dialog_pwd_current_pwd);
				newPwd = (EditText) convertView
						.findViewById(R.id.activity_dialog_pwd_new_pwd);
				confirmPwd = (EditText) convertView
						.findViewById(R.id.activity_dialog_pwd_confirm_pwd);
				account = (EditText) convertView
						.findViewById(R.id.activity_dialog_pwd_username);
				// The account field is filled with the stored UID each time the view is inflated.
				account.setText(Preference
						.getUID(getActivity().getApplicationContext()));
				btnChangePwd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						String curPwd = currenPwd.getText().toString();
						String nwPwd = newPwd.getText().toString();
						String cfirmPwd = confirmPwd.getText().toString();
						// Checks run in order: all three fields filled, current equals
						// LumiHome.password, new equals confirm. Example: current "abc" against a
						// stored "abd" shows the invalid-password dialog and sends nothing. Each
						// failure shows a one-button dialog.
						if (!curPwd.equals("") && !nwPwd.equals("")
								&& !cfirmPwd.equals("")) {
							if (curPwd.equals(LumiHome.password)) {
								if (nwPwd.equals(cfirmPwd)) {
									showProgressDialog();
									Log.e("test", "dialog");
									// Sends type 165 with the new password; pwd keeps the same
									// value for the success branch of the receiver.
									sendMessageToService(165,
											newPwd.getText().toString());
									pwd = nwPwd;
								} else {
									showDialog(getString(R.string.txt_error_invalid_confirm_user_pwd));
								}
							} else {
								showDialog(getString(R.string.txt_error_invalid_enter_pwd));
							}
						} else {
							showDialog(getString(R.string.txt_error_invalid_enter_fully));
						}
					}
				});
				break;
			case TYPE_VIBRATE: {
				convertView = infalInflater.inflate(
						R.layout.item_expandablelistview_vibrate, null);
				// The radio state is set from the stored preference before the listener is
				// attached, so this initial check neither saves nor vibrates.
				RadioGroup rbg_vibrate = (RadioGroup) convertView
						.findViewById(R.id.rbg_vibrate);
				RadioButton rbg_vibrate_on = (RadioButton) convertView
						.findViewById(R.id.rbg_vibrate_on);
				RadioButton rbg_vibrate_off = (RadioButton) convertView
						.findViewById(R.id.rbg_vibrate_off);
				if (Preference.getVibrate(getActivity()
						.getApplicationContext())) {
					rbg_vibrate_on.setChecked(true);
				} else {
					rbg_vibrate_off.setChecked(true);
				}
				rbg_vibrate
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (Config.isVibrate) {
									new VibrateThread(getActivity()
											.getApplicationContext()).start();
								}
								switch (checkedId) {
								case R.id.rbg_vibrate_on:
									Preference.saveVibrate(mContext, true);
									// Reads the flag back from storage so that the next tap on any
									// control uses the new setting.
									Config.isVibrate = Preference
											.getVibrate(mContext);
									break;

								case R.id.rbg_vibrate_off:
									Preference.saveVibrate(mContext, false);
									Config.isVibrate = Preference
											.getVibrate(mContext);
									break;
								}
							}
						});
				break;
			}
			// Reuses the vibration layout and its ids but reads and saves through
			// getVibratePr/saveVibratePr; Config.isVibrate is left unchanged here.
			case TYPE_CAUTION_PR: {
				convertView = infalInflater.inflate(
						R.layout.item_expandablelistview_vibrate, null);
				RadioGroup rbg_vibrate = (RadioGroup) convertView
						.findViewById(R.id.rbg_vibrate);
				RadioButton rbg_vibrate_on = (RadioButton) convertView
						.findViewById(R.id.rbg_vibrate_on);
				RadioButton rbg_vibrate_off = (RadioButton) convertView
						.findViewById(R.id.rbg_vibrate_off);
				if (Preference.getVibratePr(getActivity()
						.getApplicationContext())) {
					rbg_vibrate_on.setChecked(true);
				} else {
					rbg_vibrate_off.setChecked(true);
				}
				rbg_vibrate
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (Config.isVibrate) {
									new VibrateThread(getActivity()
											.getApplicationContext()).start();
								}
								switch (checkedId) {
								case R.id.rbg_vibrate_on:
									Preference.saveVibratePr(mContext, true);
									break;

								case R.id.rbg_vibrate_off:
									Preference.saveVibratePr(mContext, false);
									break;
								}
							}
						});
				break;
			}
			case TYPE_LANGUAGE: {
				convertView = infalInflater.inflate(
						R.layout.item_expandablelistview_multilanguage, null);
				final RadioButtonCustom rbg_vi = (RadioButtonCustom) convertView
						.findViewById(R.id.rbg_multilgg_vi);
				final RadioButtonCustom rbg_en = (RadioButtonCustom) convertView
						.findViewById(R.id.rbg_multilgg_en);
				// getLanguage is read twice; a stored value other than the two codes leaves both
				// buttons unchecked.
				if (Preference
						.getLanguage(getActivity().getApplicationContext()) == LANGUAGE_VIETNAM) {
					rbg_vi.setChecked(true);
				} else if (Preference.getLanguage(getActivity()
						.getApplicationContext()) == LANGUAGE_ENGLISH) {
					rbg_en.setChecked(true);
				}
				// Click listeners, not a checked-change listener, so tapping the already-selected
				// language still saves and runs changeLanguage.
				rbg_vi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Preference.saveLanguage(
								getActivity().getApplicationContext(),
								LANGUAGE_VIETNAM);
						changeLanguage();
					}

				});
				rbg_en.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Preference.saveLanguage(
								getActivity().getApplicationContext(),
								LANGUAGE_ENGLISH);
						changeLanguage();
					}
				});
				break;
			}
			// Inflates a static layout with no listeners and then reaches the default branch's
			// break.
			case TYPE_ABOUT:
				convertView = infalInflater.inflate(
						R.layout.activity_about_lumihome, null);
			default:
				break;
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, the settings view built in getChildView.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 5;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// All ids are 0, which is consistent with hasStableIds returning false.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled group view is reused as is; its title and color are always reset from
			// groupPosition, so reuse never shows a stale label.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.item_expandablelistview_groupview, null);
			}
			TextViewCustom titleGroup = (TextViewCustom) view
					.findViewById(R.id.item_expandablelistview_groupview_txt);
			switch (groupPosition) {
			case TYPE_CHANGE_PWD:
				// getString here is the fragment's, so it resolves through the fragment's
				// resources instead of mContext.
				titleGroup
						.setText(getString(R.string.activity_setting_groupView_change_pwd));
				titleGroup.setTextColor(mContext.getResources().getColor(
						R.color.greenLight));
				break;
			case TYPE_VIBRATE:
				titleGroup
						.setText(getString(R.string.activity_setting_groupView_VIBRATE));
				titleGroup.setTextColor(mContext.getResources().getColor(
						R.color.greenLight));
				break;
			case TYPE_CAUTION_PR:
				titleGroup
						.setText(getString(R.string.activity_setting_groupView_PIR));
				titleGroup.setTextColor(mContext.getResources().getColor(
						R.color.greenLight));
				break;
			case TYPE_LANGUAGE:
				titleGroup
						.setText(R.string.activity_setting_title_groupView_language);
				titleGroup.setTextColor(mContext.getResources().getColor(
						R.color.greenLight));
				break;
			case TYPE_ABOUT:
				titleGroup
						.setText(getString(R.string.activity_setting_groupView_ABOUT));
				titleGroup.setTextColor(mContext.getResources().getColor(
						R.color.greenLight));
				break;
			default:
				break;
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable as list items, but the widgets inside them still
			// receive their own clicks.
			return false;
		}
	}

	// do bind service
	public void doBindService() {
		if (SmartHomeService.isRunning()) {
			// BIND_AUTO_CREATE with a running service; mIsBound reflects only whether the bind
			// request was accepted, not whether it has connected yet.
			mIsBound = getActivity().bindService(
					new Intent(getActivity().getApplicationContext(),
							SmartHomeService.class), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	// do unbind service
	private void doUnbindService() {
		// mIsBound is true from a successful bindService on, connected or not.
		if (mIsBound) {
			getActivity().unbindService(mConnection);
			mIsBound = false;
		}
	}

	// create and show Dialog ProgressDialog
	public void showProgressDialog() {
		// A new dialog is built on each call; it is cancelable, and the receiver still handles a
		// later result after the user dismisses it.
		mDialogProgress = new ProgressDialog(getActivity());
		mDialogProgress
				.setMessage(getString(R.string.activity_setting_Password_is_changing));
		mDialogProgress.setCancelable(true);
		mDialogProgress.show();
		// The font is applied after show(), because the message view is looked up from the shown
		// dialog.
		ChangeFont changeFont = new ChangeFont(getActivity()
				.getApplicationContext());
		TextView textView = (TextView) mDialogProgress
				.findViewById(android.R.id.message);

		changeFont
				.changeFontTextView(
						textView,
						getString(R.string.activity_setting_Password_is_changing),
						LumiHome.font, 16, Gravity.NO_GRAVITY,
						getResources().getColor(R.color.greenActionbar));
	}

	private void showDialog(String msg) {
		// The builder uses a themed context so the dialog takes the AlertDialogCustom style.
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity()
				.getApplicationContext());
		// A plain TextView is styled and used as the custom title so the title gets the bold font
		// and the centered layout.
		TextView tvErrorDialog = new TextView(getActivity()
				.getApplicationContext());

		tvErrorDialog = changeFont.changeFontTextView(tvErrorDialog,
				getString(R.string.txt_Announcement), LumiHome.fontBold, LumiHome.sizeTittle,
				Gravity.CENTER, getResources().getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvErrorDialog);

		ErrorDialog.setMessage(msg);

		ErrorDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity()
							.getApplicationContext()).start();
				}
				dialog.cancel();
			}
		});

		// create and show come before findViewById and getButton, which return null until the
		// dialog is shown.
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();

		TextView textView = (TextView) alertErrorDialog
				.findViewById(android.R.id.message);
		changeFont.changeFontTextView(textView, msg, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenActionbar));

		Button btn1 = alertErrorDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				LumiHome.font));
		btn1.setTextColor(getResources().getColor(R.color.greenLight));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Logout confirmation: the negative button, labelled OK, logs out, and the positive button,
	 * labelled cancel, only closes the dialog.
	 */
	private void showDialog(String title, String msg) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity()
				.getApplicationContext());
		TextView tvErrorDialog = new TextView(getActivity()
				.getApplicationContext());

		tvErrorDialog = changeFont.changeFontTextView(tvErrorDialog, title,
				LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER, getResources()
						.getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvErrorDialog);

		ErrorDialog.setMessage(msg);

		ErrorDialog.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						// clear the saved password
						Preference.savepwd(getActivity()
								.getApplicationContext(), "");
						// The logout message is sent before the delayed navigation, which runs 300
						// ms later on this thread's Handler.
						sendLogOut();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								
								Intent intent = new Intent(
										getActivity().getApplicationContext(),
										MainActivity.class);
								intent.putExtra("finish", true);
								// CLEAR_TOP brings an existing MainActivity to the top and removes
								// activities above it; the "finish" extra is passed for
								// MainActivity to read.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}, 300);

					}
				});

		ErrorDialog.setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						dialog.cancel();
					}
				});

		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();

		TextView textView = (TextView) alertErrorDialog
				.findViewById(android.R.id.message);
		changeFont.changeFontTextView(textView, msg, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenActionbar));

		Button btn1 = alertErrorDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				LumiHome.font));
		// Both buttons get the same font, color and size; the buttons exist only because the
		// dialog has already been shown.
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);

		Button btn2 = alertErrorDialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		btn2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				LumiHome.font));
		btn2.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn2.setTextSize(LumiHome.sizeButton);
	}

	// class receiver change password successful and fail
	public class PassWordReceive extends BroadcastReceiver {
		/**
		 * Any result first closes the progress dialog if one is showing, then branches on the
		 * action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// hide progressbar
			if (mDialogProgress != null && mDialogProgress.isShowing()) {
				mDialogProgress.dismiss();
				mDialogProgress = null;
			}
			// show dialog change success
			if (intent
					.getAction()
					.equals(context
							.getString(R.string.txt_vn_drabevan_smarthome_change_password_successful))) {
				showDialog(getString(R.string.activity_setting_Password_is_changed_susscesfull));
				// The in-memory password is updated from pwd before the saved copy is cleared and
				// the logout request is sent.
				LumiHome.password = pwd;
				Preference.savepwd(context, "");
				sendLogOut();
				// The same 300 ms delayed navigation as a confirmed logout: start MainActivity
				// with CLEAR_TOP, then swap in MainFragment.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(), MainActivity.class);
						intent.putExtra("finish", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}, 300);

			} else {
				// show dialog change fail
				showDialog(getString(R.string.txt_error_cannot_connect_HC));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps that from ending teardown.
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Set here too, so the send methods also pass once the connection is actually made.
		mIsBound = true;
		mServiceMessenger = new Messenger(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the messenger is cleared; mIsBound stays true, so doUnbindService still calls
		// unbindService in onStop.
		mServiceMessenger = null;
	}

	private void sendMessageToService(int MsgType, String pass) {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					// The message's what is 0; the request type travels in the bundle under
					// "Message Type" and the password under "PassWord".
					Message msg = Message.obtain(null, 0);
					Bundle b = new Bundle();
					b.putInt("Message Type", MsgType);
					b.putString("PassWord", pass);
					msg.setData(b);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	private void sendLogOut() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 0);
					Bundle b = new Bundle();
					// Same message layout as sendMessageToService, but type 166 with no password
					// entry.
					b.putInt("Message Type", 166);
					msg.setData(b);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	/**
	 * Does not finish the activity: it replaces the content container with a new MainFragment on
	 * the device screen, built from the ids and names saved in onCreate.
	 */
	public void finish() {
		if (Config.isVibrate) {
			new VibrateThread(getActivity()
					.getApplicationContext()).start();
		}


		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		MainFragment mainFragment = MainFragment.newInstance(mFloor_id, mRoom_id,
				MainFragment.SCREEN_DEVICE, nameRoom, nameFloor);
		// The four resources are the enter, exit, pop-enter and pop-exit animations of this
		// transaction.
		transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
				R.animator.fragment_slide_left_exit,
				R.animator.fragment_slide_right_enter,
				R.animator.fragment_slide_right_exit);
		// replace is committed without addToBackStack, so back does not return to this settings
		// fragment.
		transaction.replace(R.id.activity_main_content, mainFragment,
				"main");
		transaction.commit();
	}

}
