package com.tutk.P2PCam264;

/**
 * A camera found by a LAN search; Exist is true when it is already in the list.
 */
public class SearchResult {

	public String UID;
	public String IP;
	public int port;
	public boolean Exist;

	public SearchResult(String uid, String ip, int port, boolean exist) {
		UID = uid;
		IP = ip;
		this.port = port;
		Exist = exist;
	}
}
