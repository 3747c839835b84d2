/*
 * An Application subclass that serves as a holder for shared mutable static state: text sizes,
 * font file names, one socket with its streams, LAN and WAN addresses and ports, user and session
 * ids, a socket state code and stream-closed flags. Nothing in this class assigns these fields
 * after startup, so each starts at an empty string, zero, false or null.
 */
package vn.drabevan.smarthome;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LumiHome extends Application {
	//Size
	public static final int sizeTittle =19;
	public static final int sizeButton =18;
	public static final int sizeContent =17;
	
	/**
	 * The socket is built unconnected when the class loads, and os and is stay null until they are
	 * assigned.
	 */
	public static Socket socket = new Socket();
	public static OutputStream os;
	public static InputStream is;
	
	public static String LAN_ip = "";
	public static int LAN_port = 0;
	public static String DNS_address = "";
	public static int WAN_port = 0;
	
	public static int Uid = 0;
	public static int Session_id = 0;
	public static int HC_Config_ver = 0;
	
	public static int SOCKET_OPENED = 1;
	public static int SOCKET_RECONNECTING = 2;
	public static int SOCKET_CLOSED = 3;
	/**
	 * SocketState holds one of the three SOCKET_ codes and starts at SOCKET_OPENED; those codes
	 * are plain mutable ints, not constants.
	 */
	public static int SocketState = SOCKET_OPENED;
	
	public static boolean isOSClosed = false;
	public static boolean isISClosed = false;
	
	public static int Timeout = 0;

	public static String password = "";
	public static String font = "helveticaneuelight.ttf";
	public static String fontBold = "helveticaneue.ttf";
}
