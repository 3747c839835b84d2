/*
 * Persists app settings as typed key-value pairs in one private SharedPreferences file. Each save
 * method gets a fresh editor, writes one key and commits it synchronously. The matching getter
 * reads the same key literal, so both sides must keep identical spellings. Getters fall back to
 * false, an empty string, 0 or Config.LANGUAGE_VIETNAM when a key has never been written. No call
 * order is required, since every method reopens the file by name.
 */
package vn.drabevan.smarthome.ulti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import vn.drabevan.smarthome.Config;

public class Preference {

	/**
	 * Shared by getEditor and getPreferences; renaming it points every method at a new, empty
	 * file, so earlier saved values stop being read.
	 */
	private static final String PREFERENCES_NAME = "prefers_smarthome";
	
	/**
	 * The editor is returned uncommitted, so each caller must finish with commit (or apply),
	 * otherwise its put is discarded.
	 */
	@SuppressLint("CommitPrefEdits")
	private static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		return editor;
	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public static void saveRemember(Context context, boolean isRemember) {
		SharedPreferences.Editor editor = getEditor(context);
		// commit writes to disk on the calling thread before returning; its boolean success result
		// is not checked here.
		editor.putBoolean("isRemember", isRemember).commit();
	}
	
	public static boolean isRemember(Context context) {
		SharedPreferences preferences = getPreferences(context);
		return preferences.getBoolean("isRemember", false);
	}
	
	public static void saveUID(Context context, String uid) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("uid", uid).commit();
	}
	
	public static String getUID(Context context) {
		return getPreferences(context).getString("uid", "");
	}
	
	public static void saveVibrate(Context context, boolean isVibrate) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean("vibrate", isVibrate).commit();
	}
	
	public static boolean getVibrate(Context context) {
		return getPreferences(context).getBoolean("vibrate", false);
	}
	
	public static void saveVibratePr(Context context, boolean isVibrate) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean("vibratePr", isVibrate).commit();
	}
	
	public static boolean getVibratePr(Context context) {
		return getPreferences(context).getBoolean("vibratePr", false);
	}
	
	public static void saveLanguage(Context context, int language) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("language", language).commit();
	}
	
	public static int getLanguage(Context context) {
		// A language that was never saved reads as Config.LANGUAGE_VIETNAM rather than 0.
		return getPreferences(context).getInt("language", Config.LANGUAGE_VIETNAM);
	}
	public static void savepwd(Context context,String pwd){
		SharedPreferences.Editor editor=getEditor(context);
		editor.putString("pwd", pwd).commit();
	}
	
	public static String getPWD(Context context){
		return getPreferences(context).getString("pwd","");
	}
	
	public static String getLAN_IP(Context context){
		return getPreferences(context).getString("LAN_IP", "");
	}
	
	public static void saveLAN_IP(Context context, String ip){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("LAN_IP",ip).commit();
	}
	
	public static int getLAN_port(Context context){
		// Returns 0 when no port was saved, the same value getDNS_port uses for that case.
		return getPreferences(context).getInt("LAN_port", 0);
	}
	
	public static void saveLAN_port(Context context,int port){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("LAN_port", port).commit();
	}
	
	public static String getDNS_Address(Context context){
		return getPreferences(context).getString("DNS_Address", "");
	}
	
	public static void saveDNS_Address(Context context, String ip){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("DNS_Address", ip).commit();
	}
	
	public static int getDNS_port(Context context){
		return getPreferences(context).getInt("DNS_port", 0);
	}
	
	public static void saveDNS_port(Context context,int port){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt("DNS_port", port).commit();
	}
	
	public static int getConfigVersion(Context context) {
		// The key contains a space and must match saveConfigVersion's literal exactly; an unsaved
		// version reads as 0.
		return getPreferences(context).getInt("Config Version", 0);
	}
	
	public static void saveConfigVersion(Context context,int config){
		SharedPreferences.Editor editor =getEditor(context);
		editor.putInt("Config Version", config).commit();
	}
}
