/*
 * Stand-in for the camera vendor's P2P SDK (see Camera): one answer to a LAN search.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
