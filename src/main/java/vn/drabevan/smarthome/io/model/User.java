package vn.drabevan.smarthome.io.model;

/**
 * Holds the login and connection settings for one account: user id, password, auto-login flag,
 * configuration version, LAN address and DNS server, all kept as given.
 */
public class User {
	public User() {
		
	}
	/**
	 * Assigns every field without checks, so null or empty strings are stored as they are.
	 */
	public User(String uid, String pwd, boolean autologin, String config_version, 
			String lan_ip, String dns_server) {
		super();
		this.uid = uid;
		this.pwd = pwd;
		this.autologin = autologin;
		this.config_version = config_version;
		this.lan_ip = lan_ip;
		this.dns_server = dns_server;
	}
	private String uid;
	private String pwd;
	private boolean autologin;
	private String config_version;
	private String lan_ip;
	private String dns_server;
	
	
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @return the pwd
	 */
	public String getPwd() {
		return pwd;
	}
	/**
	 * @param pwd the pwd to set
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	/**
	 * @return the autologin
	 */
	public boolean isAutologin() {
		return autologin;
	}
	/**
	 * @param autologin the autologin to set
	 */
	public void setAutologin(boolean autologin) {
		this.autologin = autologin;
	}
	/**
	 * @return the config_version
	 */
	public String getConfig_version() {
		return config_version;
	}
	/**
	 * @param config_version the config_version to set
	 */
	public void setConfig_version(String config_version) {
		this.config_version = config_version;
	}
	/**
	 * @return the lan_ip
	 */
	public String getLan_ip() {
		return lan_ip;
	}
	/**
	 * @param lan_ip the lan_ip to set
	 */
	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}
	/**
	 * @return the dns_server
	 */
	public String getDns_server() {
		return dns_server;
	}
	/**
	 * @param dns_server the dns_server to set
	 */
	public void setDns_server(String dns_server) {
		this.dns_server = dns_server;
	}
}
