/*
 * Shows a list of smart-home devices, with one row layout per control style: on/off, dimmer,
 * vertical blind, horizontal blind, RGB colour and fan. getItemViewType maps each device's type id
 * to a layout type, and getView either inflates that layout with a matching holder or reuses a
 * recycled row's holder. It then binds the name, state image and scene tick, and attaches
 * listeners. Those listeners edit the adapter's own Device array in place and usually call
 * notifyDataSetChanged so the rows redraw from the new state. Callers read the edited devices back
 * through getDevices.
 */
package vn.drabevan.smarthome.ui.device;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.margaritov.preference.colorpicker.ColorPickerDialog;
import net.margaritov.preference.colorpicker.ColorPickerPanelView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ulti.LogUltis;

/**
 * List adapter whose rows both display and edit device state. All edits land in mDevices, never in
 * views alone, because any recycled row is rebound from that array on the next getView.
 */
public class DeviceListAdapter extends BaseAdapter {

	private static final String TAG = "DeviceListAdapter";
	private Context mContext;
	 // copies of the Device objects passed in, not the objects themselves
	private Device[] mDevices;

	boolean ischeckTypeOnOff; 
	boolean ischeckTypeDimmer;
	boolean ischeckTypeRGB;
	boolean ischeckTypeBlind;
	/**
	 * Builds one new Device per input element through Device's copy constructor. The count and
	 * order match the input, so position i in the list is element i of the array passed in. A null
	 * array throws here when its length is read.
	 */
	public DeviceListAdapter(Context context, Device[] devices) {
		mContext = context;
		mDevices = new Device[devices.length];
		
		for (int i = 0; i< devices.length; i++) {
			mDevices[i] = new Device(devices[i]);
		}
	}

	@Override
	public int getCount() {
		return mDevices.length;
	}

	@Override
	public Object getItem(int position) {
		return mDevices[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id is only meaningful for as long as the array is
		// unchanged.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycling pool per view type. Every value getItemViewType returns
		// must therefore lie below this count.
		return Device.NUM_LAYOUT_TYPE;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The layout type is derived from the device's type id, not its state. A row always keeps
		// the same holder class for as long as its device stays the same.
		return Device.getLayoutType(mDevices[position].getType_id());
	}
	
	/**
	 * Fields every row holder fills: the name label and the tick image that marks whether the
	 * device is selected for a scene. Subclasses add the controls that belong to their own layout.
	 */
	private abstract static class BaseViewHolder {
		public TextView txvDeviceName;
		public ImageView imgIsAddedIntoScene;
		public abstract void setOnOffTxtName(boolean isOn);
	} 
	public void setBackgroundTxtName(int type, boolean isOn) {
		
	}
	/**
	 * Holder for on/off rows. Its setOnOffTxtName swaps the name background between the on and off
	 * drawables.
	 */
	private static class ViewHolder_ONOff extends BaseViewHolder{
		public ImageView imgDeviceImage;
		@Override
		public void setOnOffTxtName(boolean isOn) {
			
			if (isOn) {
				txvDeviceName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_on);
			} else {
				txvDeviceName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_off);
			}
			
		}
	}
	 public boolean IsCheckOnOff(){
			return ischeckTypeOnOff;
		}
	   public void setIsCheckDim(boolean ischeck){
		   ischeckTypeDimmer=ischeck;
		}
	   public boolean IsCheckDim(){
			return ischeckTypeDimmer;
		}
	   public void setIsCheckRGB(boolean ischeck){
		   ischeckTypeRGB=ischeck;
		}
	   public boolean IsCheckRGB(){
		return ischeckTypeRGB;
	}

	   public void setIsCheckBlind(boolean ischeck){
		   ischeckTypeBlind=ischeck;
		}
	   public boolean IsCheckBlind(){
		return ischeckTypeBlind;
	}
	private static class ViewHolder_Dimmer extends BaseViewHolder {
		public SeekBar skbDimmerValue;
		public ImageView imgDeviceImageDim;
		@Override
		public void setOnOffTxtName(boolean isOn) {
		}
	}
	private static class ViewHolder_Ver_Blind extends BaseViewHolder{
		public ImageView imgBlind;
		public ImageView imgBlindOpen;
		public ImageView imgBlindClose;
		@Override
		public void setOnOffTxtName(boolean isOn) {
			
		}
	}
	
	private static class ViewHolder_Hor_Blind extends BaseViewHolder{
		public ImageView imgBlind;
		public ImageView imgBlindOpen;
		public ImageView imgBlindClose;
		@Override
		public void setOnOffTxtName(boolean isOn) {
			
		}
	}
	
	private static class ViewHolder_Fan extends BaseViewHolder{
		public ImageView imgFan;
		public Button btnFanbetween;
		public ImageView imgFandown;
		public ImageView imgFanup;
		@Override
		public void setOnOffTxtName(boolean isOn) {
			
		}
	}
	private static class ViewHolder_RGB extends BaseViewHolder{
		
		public ColorPickerPanelView colorPickerPanelView;
		@Override
		public void setOnOffTxtName(boolean isOn) {
			
		}
	}
	/**
	 * Held in a field rather than a local. The fan listeners below reach it through the adapter
	 * instance, so they see whichever fan holder was assigned most recently by getView.
	 */
	ViewHolder_Fan viewHolder_Fan=null;
		
	/**
	 * Works in three steps: create or fetch the holder for this row's layout type, then bind the
	 * data and listeners for that type. Every listener is reattached on each call, so a recycled
	 * view always acts on the position it is now showing.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder_ONOff viewHolder_Off = null;
		ViewHolder_Hor_Blind viewHolder_Hor_Blind=null;
		ViewHolder_Ver_Blind viewHolder_Ver_Blind=null ;
		ViewHolder_Dimmer viewHolder_Dimmer = null;
		ViewHolder_RGB viewHolder_RGB = null;
		// Computed once and used by all three switches. Inflation, tag lookup and binding must
		// agree on the holder class, or the casts and field reads would fail.
		int layout_type = getItemViewType(position);
		// No recycled view is available, so inflate the layout for this type. findViewById runs
		// once per view here, and the holder is stored as the view's tag for later reuse.
		if (convertView == null) {			
			switch (layout_type) {
				case Device.TYPE_LAYOUT_ONOFF:
					//init the View
					convertView = View.inflate(mContext, R.layout.item_listview_device_onoff, null);
					
					viewHolder_Off = new ViewHolder_ONOff();
			
					//init the RowItem
					viewHolder_Off.imgDeviceImage = (ImageView) convertView.findViewById(R.id.item_listview_device_onoff_img_onoff);
					viewHolder_Off.txvDeviceName = (TextView) convertView.findViewById(R.id.item_listview_device_onoff_txt_name);
					viewHolder_Off.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_listview_device_onoff_img_schedule);
					
					convertView.setTag(viewHolder_Off);
					break;
				case Device.TYPE_LAYOUT_DIMMER:
					convertView = View.inflate(mContext, R.layout.item_list_device_dimmer, null);
					
					viewHolder_Dimmer = new ViewHolder_Dimmer();
					
					viewHolder_Dimmer.txvDeviceName = (TextView) convertView.findViewById(R.id.item_listview_device_dimmer_txt_name);
					viewHolder_Dimmer.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_listview_device_dimmer_img_schedule);
					viewHolder_Dimmer.imgDeviceImageDim = (ImageView) convertView.findViewById(R.id.item_listview_device_dimmer_img_onoff);
					viewHolder_Dimmer.skbDimmerValue =(SeekBar) convertView.findViewById(R.id.item_listview_device_valuechange_seekbar_change);
					convertView.setTag(viewHolder_Dimmer);
					break;
				// Vertical and horizontal blinds inflate the same layout and look up the same ids.
				// They still get distinct holder classes and distinct view types, so recycling
				// never mixes the two.
				case Device.TYPE_LAYOUT_VER_BLIND:
					convertView = View.inflate(mContext, R.layout.item_list_device_blind, null);
					
					viewHolder_Ver_Blind = new ViewHolder_Ver_Blind();
					
					viewHolder_Ver_Blind.imgBlind = (ImageView) convertView.findViewById(R.id.item_list_device_blind_img_onoff);
					viewHolder_Ver_Blind.txvDeviceName = (TextView) convertView.findViewById(R.id.item_list_device_blind_txt_name);
					viewHolder_Ver_Blind.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_list_device_blind_img_schedule);
					viewHolder_Ver_Blind.imgBlindOpen = (ImageView) convertView.findViewById(R.id.item_list_device_blind_left);
					viewHolder_Ver_Blind.imgBlindClose = (ImageView) convertView.findViewById(R.id.item_list_device_blind_right);
					convertView.setTag(viewHolder_Ver_Blind);
					break;
				case Device.TYPE_LAYOUT_HOR_BLIND :
					convertView = View.inflate(mContext, R.layout.item_list_device_blind, null);
					
					viewHolder_Hor_Blind = new ViewHolder_Hor_Blind();
					
					viewHolder_Hor_Blind.imgBlind = (ImageView) convertView.findViewById(R.id.item_list_device_blind_img_onoff);
					viewHolder_Hor_Blind.txvDeviceName = (TextView) convertView.findViewById(R.id.item_list_device_blind_txt_name);
					viewHolder_Hor_Blind.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_list_device_blind_img_schedule);
					viewHolder_Hor_Blind.imgBlindOpen = (ImageView) convertView.findViewById(R.id.item_list_device_blind_left);
					viewHolder_Hor_Blind.imgBlindClose = (ImageView) convertView.findViewById(R.id.item_list_device_blind_right);
					convertView.setTag(viewHolder_Hor_Blind);
					break;
				case Device.TYPE_LAYOUT_RGB:
					convertView = View.inflate(mContext, R.layout.item_list_device_rgb, null);
					
					viewHolder_RGB = new ViewHolder_RGB();
					
					viewHolder_RGB.txvDeviceName = (TextView) convertView.findViewById(R.id.item_list_device_rgb_txt_name);
					viewHolder_RGB.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_list_device_rgb_img_schedule);
					viewHolder_RGB.colorPickerPanelView = (ColorPickerPanelView) convertView.findViewById(R.id.item_list_device_rgb_color_panel);
					
					convertView.setTag(viewHolder_RGB);
					break;
				case Device.TYPE_LAYOUT_FAN :
					convertView = View.inflate(mContext, R.layout.item_list_device_fan, null);
					
					
					viewHolder_Fan = new ViewHolder_Fan();
					
					viewHolder_Fan.txvDeviceName = (TextView) convertView.findViewById(R.id.item_list_device_fan_name);
					viewHolder_Fan.imgIsAddedIntoScene = (ImageView) convertView.findViewById(R.id.item_list_device_fan_img_schedule);
					
					viewHolder_Fan.imgFandown=(ImageView)convertView.findViewById(R.id.item_list_device_fan_left);
					viewHolder_Fan.imgFan=(ImageView)convertView.findViewById(R.id.item_list_device_fan_img_onoff);
					viewHolder_Fan.btnFanbetween=(Button)convertView.findViewById(R.id.item_list_device_fan_between);
					viewHolder_Fan.imgFanup=(ImageView)convertView.findViewById(R.id.item_list_device_fan_right);
					
					convertView.setTag(viewHolder_Fan);
					break;
			}
			
			
		} else {
			// The recycled view came from this type's pool, so its tag is the holder class created
			// for the same layout type. The cast relies on that.
			switch (layout_type) {
				case Device.TYPE_LAYOUT_ONOFF:
					viewHolder_Off = (ViewHolder_ONOff) convertView.getTag();
					break;
				case Device.TYPE_LAYOUT_DIMMER:
					viewHolder_Dimmer = (ViewHolder_Dimmer) convertView.getTag();
					break;
				case Device.TYPE_LAYOUT_VER_BLIND:
						viewHolder_Ver_Blind=(ViewHolder_Ver_Blind) convertView.getTag();
					break;
				case Device.TYPE_LAYOUT_HOR_BLIND:
						viewHolder_Hor_Blind=(ViewHolder_Hor_Blind) convertView.getTag();
					break;
				case Device.TYPE_LAYOUT_RGB:
					viewHolder_RGB = (ViewHolder_RGB) convertView.getTag();
					break;
				case Device.TYPE_LAYOUT_FAN:
				     viewHolder_Fan = (ViewHolder_Fan) convertView.getTag();
					break;
				default :
					break;
			}
		}
		
		// Binding step. Each case reads its device from mDevices[position] and sets the visible
		// state. It then installs listeners that change that same Device object.
		switch (layout_type) {
			case Device.TYPE_LAYOUT_ONOFF:
				
				
				viewHolder_Off.txvDeviceName.setText(mDevices[position].getName());
				//set the schedule item
				if (mDevices[position].isSelected()) {
					viewHolder_Off.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
					viewHolder_Off.txvDeviceName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_on);
				} else {
					viewHolder_Off.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
					viewHolder_Off.txvDeviceName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_off);
				}
				// Flips the device's selected flag and its tick image. Unlike the other layouts,
				// this one also calls notifyDataSetChanged, because the name background set above
				// depends on the selected flag too.
				viewHolder_Off.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)
							new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
							notifyDataSetChanged();
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
							notifyDataSetChanged();
						}
					}
				});
				
				// The image depends on both the state value and the type id. A state that is
				// neither the off nor the on constant, or a type id not listed, leaves whatever
				// image the recycled view already had.
				if (mDevices[position].getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_OFF) {
					switch (mDevices[position].getType_id()) {
						case Device.DEVICE_TYPE_LIGHT :
							viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_light_off_selector);
							break;
						case Device.DEVICE_TYPE_GATE :
							viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_gate_1_selector);
							break;
						case Device.DEVICE_TYPE_AIRCON :
							viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_aircon_off_selector);
							break;
						case Device.DEVICE_TYPE_HEATER :
							viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_heater_off_selector);
							break;
						case Device.DEVICE_TYPE_MULTIROOM_AUDIO :
							viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_multiroom_audio_off_selector);
							break;
						default:
							break;
					}
				} else if (mDevices[position].getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_ON) {
					switch (mDevices[position].getType_id()) {
					case Device.DEVICE_TYPE_LIGHT :
						viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_light_on_selector);
						break;
					case Device.DEVICE_TYPE_GATE :
						viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_gate_8_selector);
						break;
					case Device.DEVICE_TYPE_AIRCON :
						viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_aircon_on_selector);
						break;
					case Device.DEVICE_TYPE_HEATER :
						viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_heater_on_selector);
						break;
					case Device.DEVICE_TYPE_MULTIROOM_AUDIO :
						viewHolder_Off.imgDeviceImage.setImageResource(R.drawable.img_multiroom_audio_on_selector);
						break;
					default:
						break;
				}
				}
				
				// Two-state toggle for this row. It updates the state value and sets the matching
				// image directly on the clicked view, without a list refresh.
				viewHolder_Off.imgDeviceImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						// Going from off to on only sets the state value. Going from on to off
						// also clears the device's turn-on flag through setTurnOn(false) before
						// setting the state.
						if (mDevices[position].getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_OFF) {
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_DEVICE_ON);
							switch (mDevices[position].getType_id()) {
							case Device.DEVICE_TYPE_LIGHT :
								((ImageView) v).setImageResource(R.drawable.img_light_on_selector);
								break;
							case Device.DEVICE_TYPE_GATE :
								((ImageView) v).setImageResource(R.drawable.img_gate_8_selector);
								break;
							case Device.DEVICE_TYPE_AIRCON :
								((ImageView) v).setImageResource(R.drawable.img_aircon_on_selector);
								break;
							case Device.DEVICE_TYPE_HEATER :
								((ImageView) v).setImageResource(R.drawable.img_heater_on_selector);
								break;
							case Device.DEVICE_TYPE_MULTIROOM_AUDIO :
								((ImageView) v).setImageResource(R.drawable.img_multiroom_audio_on_selector);
								break;
							default:
								break;
							}
						} else if (mDevices[position].getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_ON) {
							mDevices[position].setTurnOn(false);
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_DEVICE_OFF);
							switch (mDevices[position].getType_id()) {
							case Device.DEVICE_TYPE_LIGHT :
								((ImageView) v).setImageResource(R.drawable.img_light_off_selector);
								break;
							case Device.DEVICE_TYPE_GATE :
								((ImageView) v).setImageResource(R.drawable.img_gate_1_selector);
								break;
							case Device.DEVICE_TYPE_AIRCON :
								((ImageView) v).setImageResource(R.drawable.img_aircon_off_selector);
								break;
							case Device.DEVICE_TYPE_HEATER :
								((ImageView) v).setImageResource(R.drawable.img_heater_off_selector);
								break;
							case Device.DEVICE_TYPE_MULTIROOM_AUDIO :
								((ImageView) v).setImageResource(R.drawable.img_multiroom_audio_off_selector);
								break;
							default:
								break;
						}
						}
					}
				});
				
				break;
			case Device.TYPE_LAYOUT_DIMMER:
				viewHolder_Dimmer.txvDeviceName.setText(mDevices[position].getName());

				// Seek bar range depends on the device type: 7 steps for DEVICE_TYPE_DIMMER and 4
				// for DEVICE_TYPE_FAN. Any other type id leaves the max already set on this view,
				// whether from the layout or from an earlier row.
				if (mDevices[position].getType_id() == Device.DEVICE_TYPE_DIMMER)
					viewHolder_Dimmer.skbDimmerValue.setMax(7);
				else if (mDevices[position].getType_id() == Device.DEVICE_TYPE_FAN)
					viewHolder_Dimmer.skbDimmerValue.setMax(4);
				
				// State values are one higher than seek bar progress. For example, state 4 shows
				// as progress 3. onStopTrackingTouch adds the 1 back.
				int value = mDevices[position].getDeviceState().getValue() -1;
				viewHolder_Dimmer.skbDimmerValue.setProgress(value);
				SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						// The state is written only when the drag ends, so intermediate positions
						// never reach the device. For example, releasing at progress 5 stores 6.
						// The following refresh redraws the on/off image from the new value.
						mDevices[position].getDeviceState().setValue(seekBar.getProgress() + 1);
						LogUltis.i(TAG, "Device Name=" + mDevices[position].getName());
						LogUltis.i(TAG, "Device Value=" + mDevices[position].getDeviceState().getValue());
						notifyDataSetChanged();
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// do nothing here
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// do nothing here
					}
				};
				
				viewHolder_Dimmer.skbDimmerValue.setOnSeekBarChangeListener(seekBarChangeListener);
				
				// For dimmer, blind, RGB and fan rows, the tick listener only swaps the clicked
				// image and flips the flag. Nothing else on these rows depends on the selected
				// flag.
				if (mDevices[position].isSelected())
					viewHolder_Dimmer.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
				else
					viewHolder_Dimmer.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
				
				viewHolder_Dimmer.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
						}
					}
				});
				
				// Only the dimmer-off constant shows the off image; every other level shows the on
				// image.
				if (mDevices[position].getDeviceState().getValue()==Device.DEVICE_STATE_DIMMER_OFF){
					viewHolder_Dimmer.imgDeviceImageDim.setImageResource(R.drawable.img_light_off_selector);
				}
				else{
					viewHolder_Dimmer.imgDeviceImageDim.setImageResource(R.drawable.img_light_on_selector);
					}
				viewHolder_Dimmer.imgDeviceImageDim.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						// State 1 means off. Tapping an off dimmer sets its top state (5 for type 8,
						// else 8), and tapping it at any other level sets 1.
						if (mDevices[position].getDeviceState().getValue()==Device.DEVICE_STATE_DIMMER_OFF){
							mDevices[position].getDeviceState().setValue(mDevices[position].getType_id() == Device.DEVICE_TYPE_FAN ? Device.DEVICE_STATE_FAN_ON : Device.DEVICE_STATE_DIMMER_ON);
							notifyDataSetChanged();
							}
						else{
							
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_DIMMER_OFF);
							notifyDataSetChanged();
						}
						
						
					}
				});
				break;
			case Device.TYPE_LAYOUT_VER_BLIND :
				viewHolder_Ver_Blind.txvDeviceName.setText(mDevices[position].getName());
				
				// Levels 1 to 8 each have their own picture.
				switch (mDevices[position].getDeviceState().getValue()) {
				case 1:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_1);
					break;
				case 2:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_2);
					break;
				case 3:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_3);
					break;
				case 4:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_4);
					break;
				case 5:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_5);
					break;
				case 6:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_6);
					break;
				case 7:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_7);
					break;
				case 8:
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_8);
					break;
				default:
					// Any value outside 1 to 8 is overwritten in the device with the minimum
					// level, which is shown with the first picture. The correction is kept in
					// mDevices, not just on screen.
					mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MIN_LEVEL);
					viewHolder_Ver_Blind.imgBlind.setImageResource(R.drawable.ic_ver_blind_1);
					break;
				}
				
				// Tapping the picture jumps to an extreme. Any level at or above
				// DEVICE_STATE_BLIND_LEVEL_4 goes to the minimum, and anything lower goes to the
				// maximum. The image is set directly, without a list refresh.
				viewHolder_Ver_Blind.imgBlind.setOnClickListener(new View.OnClickListener(){
					 @Override
					 public void onClick(View v) {
						 if (Config.isVibrate)				new VibrateThread(mContext).start();
						 int current_position = mDevices[position].getDeviceState().getValue();
						 if(current_position >=Device.DEVICE_STATE_BLIND_LEVEL_4){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MIN_LEVEL);
							((ImageView) v).setImageResource(R.drawable.ic_ver_blind_1);
						} else if (current_position < Device.DEVICE_STATE_BLIND_LEVEL_4){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MAX_LEVEL);
							((ImageView) v).setImageResource(R.drawable.ic_ver_blind_8);
						}
					 }
				});
				
				viewHolder_Ver_Blind.imgBlindOpen.setImageResource(R.drawable.img_ver_blind_open);
				// Steps the level down by one, stopping at the minimum. For example, 5 becomes 4.
				// At the minimum the same value is written back. Both branches refresh the list,
				// so the picture is redrawn from the stored level.
				viewHolder_Ver_Blind.imgBlindOpen.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position > Device.DEVICE_STATE_BLIND_MIN_LEVEL){
							current_position--;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
						
					}
				});
				
				viewHolder_Ver_Blind.imgBlindClose.setImageResource(R.drawable.img_ver_blind_close);
				// Steps the level up by one, stopping at the maximum. For example, 7 becomes 8. At
				// the maximum the same value is written back and the list refreshed.
				viewHolder_Ver_Blind.imgBlindClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position < Device.DEVICE_STATE_BLIND_MAX_LEVEL){
							current_position++;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
					}
				});
				
				if (mDevices[position].isSelected())
					viewHolder_Ver_Blind.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
				else
					viewHolder_Ver_Blind.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
				viewHolder_Ver_Blind.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
						}
					}
				});
				
				break;
			case Device.TYPE_LAYOUT_HOR_BLIND :
				viewHolder_Hor_Blind.txvDeviceName.setText(mDevices[position].getName());
				
				// Same level-to-picture mapping and out-of-range reset as the vertical blind,
				// using the horizontal pictures.
				switch (mDevices[position].getDeviceState().getValue()) {
				case 1:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_1);
					break;
				case 2:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_2);
					break;
				case 3:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_3);
					break;
				case 4:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_4);
					break;
				case 5:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_5);
					break;
				case 6:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_6);
					break;
				case 7:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_7);
					break;
				case 8:
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_8);
					break;
				default:
					mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MIN_LEVEL);
					viewHolder_Hor_Blind.imgBlind.setImageResource(R.drawable.ic_hor_blind_1);
					break;
				}
				
				viewHolder_Hor_Blind.imgBlind.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						// Unlike the vertical blind, the picture tap swaps only between the two
						// extremes. An intermediate level is left unchanged, and its picture stays
						// as it is.
						if (current_position == Device.DEVICE_STATE_BLIND_MAX_LEVEL){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MIN_LEVEL);
							((ImageView) v).setImageResource(R.drawable.ic_hor_blind_1);
						} else if (current_position == Device.DEVICE_STATE_BLIND_MIN_LEVEL){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_BLIND_MAX_LEVEL);
							((ImageView) v).setImageResource(R.drawable.ic_hor_blind_8);
						}
					}
				});
				
				viewHolder_Hor_Blind.imgBlindOpen.setImageResource(R.drawable.img_hor_blind_open);
				// Same one-step decrement with a floor at the minimum as the vertical blind,
				// followed by a list refresh.
				viewHolder_Hor_Blind.imgBlindOpen.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position > Device.DEVICE_STATE_BLIND_MIN_LEVEL){
							current_position--;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
						
					}
				});
				
				viewHolder_Hor_Blind.imgBlindClose.setImageResource(R.drawable.img_hor_blind_close);
				// Same one-step increment with a ceiling at the maximum as the vertical blind,
				// followed by a list refresh.
				viewHolder_Hor_Blind.imgBlindClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position < Device.DEVICE_STATE_BLIND_MAX_LEVEL){
							current_position++;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
					}
				});
				
				if (mDevices[position].isSelected())
					viewHolder_Hor_Blind.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
				else
					viewHolder_Hor_Blind.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
				viewHolder_Hor_Blind.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
						}
					}
				});

				break;
			case Device.TYPE_LAYOUT_RGB:
				viewHolder_RGB.txvDeviceName.setText(mDevices[position].getName());
				// The stored RGB value is treated as a plain 24-bit colour, with no alpha byte.
				int color = mDevices[position].getDeviceState().getRGB();
				// Colours whose magnitude is below DEVICE_STATE_RGB_OFF are replaced by that
				// constant before display.
				if (Math.abs(color) < Math.abs(Device.DEVICE_STATE_RGB_OFF)) color =Device.DEVICE_STATE_RGB_OFF;
				// Adding 0xff000000 fills the alpha byte, so a stored 0x00102030 becomes the
				// opaque 0xff102030. Java int addition wraps, so the result is a negative int, as
				// Android colour ints normally are.
				color = color + 0xff000000;
				viewHolder_RGB.colorPickerPanelView.setColor(color);
				// The anonymous listeners below may capture only effectively final locals.
				// viewHolder_RGB is assigned in several branches, so it is copied into a final
				// local first.
				final ViewHolder_RGB mViewHolder_RGB = viewHolder_RGB;
				final ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener = new ColorPickerDialog.OnTouchReleasedListener() {
					
					@Override
					public void onTouchReleased(int color) {
						// Shows the picked colour at once. The code below then converts it back to
						// the 24-bit form stored in the device.
						mViewHolder_RGB.colorPickerPanelView.setColor(color);
						// Subtracting 0xff000000 removes the opaque alpha byte. For example,
						// 0xff102030 becomes 0x102030, which is 1056816.
						color = Math.abs(color - 0xff000000);
						// Splits the value into channels by repeated division by 256, taking blue,
						// then green, then red. Each channel below 255 is raised by one. For
						// example, 0x102030 gives blue 48 to 49, green 32 to 33 and red 16 to 17.
						int Blue = color % 256;
					      if (Blue < Math.abs(255)){
					    	  Blue ++;
					  }
						    color = color / 256;
						    int Green = color % 256;
					      if (Green < Math.abs(255)){
					    	  Green ++;
					  }
						    color = color / 256;
						    int Red = color % 256;
					      if (Red < Math.abs(255)){
					    	  Red ++;
					  }
					      // Reassembles the channels as red*65536 + green*256 + blue. Continuing
					      // the example, 17*65536 + 33*256 + 49 = 1122609, which is 0x112131.
					      color = (Blue + Green * 256 + Red * 256 *256);
					      Log.e("color",""+color);
					      
						// The stored value is what the next rebind shows. After the refresh, the
						// panel displays this adjusted colour rather than the exact one picked.
						mDevices[position].getDeviceState().setRGB(color);
						notifyDataSetChanged();
					}
				};
				
				// Only the touch-release callback writes to the device. Intermediate colour
				// changes and cancelling the dialog change nothing.
				final ColorPickerDialog.OnColorChangedListener onColorChangedListener = new ColorPickerDialog.OnColorChangedListener() {
					
					@Override
					public void onColorChanged(int color) {
						// do nothing here
					}
					
					@Override
					public void onCancelDialog() {
						
					}
				};
				// Opens the picker seeded with the panel's current colour. A selection only
				// reaches the device through onTouchReleasedListener.
				viewHolder_RGB.colorPickerPanelView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int color = mViewHolder_RGB.colorPickerPanelView.getColor();
						showColorPickerDialog(onColorChangedListener, onTouchReleasedListener, color);
					}
				});
				
				if (mDevices[position].isSelected())
					viewHolder_RGB.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
				else
					viewHolder_RGB.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
				viewHolder_RGB.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
						}
					}
				});
				break;
			case Device.TYPE_LAYOUT_FAN:
				viewHolder_Fan.txvDeviceName.setText(mDevices[position].getName());
				// The button shows the state minus one. For example, state 3 reads "2", so the
				// lowest state reads "0".
				viewHolder_Fan.btnFanbetween.setText(Integer.toString(mDevices[position].getDeviceState().getValue()-1));
				// States 1 to 5 each have a picture.
				switch (mDevices[position].getDeviceState().getValue()) {
					case 1:
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_fan_1);
						break;
					case 2:
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_fan_2);
						break;
					case 3:
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_fan_3);
						break;
					case 4:
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_fan_4);
						break;
					case 5:
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_ver_fan_5);
						break;
					default:
						// Any other state is overwritten in the device with
						// DEVICE_STATE_FAN_MIN_LEVEL and shown with the first picture.
						mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_FAN_MIN_LEVEL);
						viewHolder_Fan.imgFan.setImageResource(R.drawable.img_fan_1);
						break;
				}

				// Tapping the fan switches between its two ends. Any level at or above
				// DEVICE_STATE_FAN_LEVEL_2 goes to DEVICE_STATE_FAN_OFF, and lower levels go to
				// DEVICE_STATE_FAN_ON. The image is set directly, without a refresh.
				viewHolder_Fan.imgFan.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position >=Device.DEVICE_STATE_FAN_LEVEL_2){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_FAN_OFF);
							((ImageView) v).setImageResource(R.drawable.img_fan_1);
						} else if (current_position < Device.DEVICE_STATE_FAN_LEVEL_2){
							mDevices[position].getDeviceState().setValue(Device.DEVICE_STATE_FAN_ON);
							((ImageView) v).setImageResource(R.drawable.img_fan_5);
						}
					}
				});

				viewHolder_Fan.imgFandown.setImageResource(R.drawable.img_ver_fan_open_selector);
				// Steps down one level. At the minimum it wraps round to the maximum, unlike the
				// blinds, which stop there. The button label is then set to the new level minus
				// one.
				viewHolder_Fan.imgFandown.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position > Device.DEVICE_STATE_FAN_MIN_LEVEL){
							current_position--;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							current_position=Device.DEVICE_STATE_FAN_MAX_LEVEL;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
						// Written through the viewHolder_Fan field, so it updates the fan holder
						// that getView last assigned. The refresh above also rebinds every visible
						// row's label from its stored state.
						viewHolder_Fan.btnFanbetween.setText(Integer.toString(current_position-1));
					}
				});

				viewHolder_Fan.imgFanup.setImageResource(R.drawable.img_ver_fan_close_selector);
				// Steps up one level and wraps round from the maximum back to the minimum. For
				// example, 4 becomes 5, and 5 becomes the minimum.
				viewHolder_Fan.imgFanup.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						int current_position = mDevices[position].getDeviceState().getValue();
						if(current_position < Device.DEVICE_STATE_FAN_MAX_LEVEL){
							current_position++;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}else {
							current_position=Device.DEVICE_STATE_FAN_MIN_LEVEL;
							mDevices[position].getDeviceState().setValue(current_position);
							notifyDataSetChanged();
						}
						viewHolder_Fan.btnFanbetween.setText(Integer.toString(current_position-1));
					}
				});

				if (mDevices[position].isSelected())
					viewHolder_Fan.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickon);
				else
					viewHolder_Fan.imgIsAddedIntoScene.setImageResource(R.drawable.img_tickoff);
				viewHolder_Fan.imgIsAddedIntoScene.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Config.isVibrate)				new VibrateThread(mContext).start();
						if (mDevices[position].isSelected()) {
							mDevices[position].setSelected(false);
							((ImageView) v).setImageResource(R.drawable.img_tickoff);
						}
						else {
							mDevices[position].setSelected(true);
							((ImageView) v).setImageResource(R.drawable.img_tickon);
						}
					}
				});

				break;

		}
		
		return convertView;
	}

	/**
	 * Returns the adapter's own array, not a copy. Callers see every change made through the rows,
	 * and any change they make is shown on the next refresh.
	 */
	public Device[] getDevices() {
		return mDevices;
	}	
	
	/**
	 * Holds the most recently opened picker. Each call to showColorPickerDialog replaces it with a
	 * new dialog.
	 */
	private ColorPickerDialog mDialog;
	protected void showColorPickerDialog(ColorPickerDialog.OnColorChangedListener onColorChangedListener,
			ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener, final int value) {
		// A new dialog is built each time, starting at the given colour. The listeners passed in
		// are tied to the row that was tapped.
		mDialog = new ColorPickerDialog(mContext, value);
		
		mDialog.setOnColorChangedListener(onColorChangedListener);
		mDialog.setOnTouchReleasedListener(onTouchReleasedListener);
		// Not cancelable, so the back key and touches outside the dialog do not dismiss it. It
		// closes only through its own controls.
		mDialog.setCancelable(false);
		mDialog.show();
	}

}
