/*
 * Lists the columns of the user settings table; there is no content URI here, and deleteAllData
 * leaves this table untouched.
 */
package vn.drabevan.smarthome.io.database;

import android.provider.BaseColumns;

public class TBL_User implements BaseColumns {
	public static final String PWD = "pwd";
	public static final String UID = "uid";
	public static final String DNS_SERVER = "dns_server";
	public static final String AUTO_LOGIN = "autologin";
	public static final String LAN_IP = "lan_ip";
	public static final String CONFIG_VERSION = "config_version";
}
