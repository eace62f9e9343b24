/*
 * Stand-in for the camera vendor's P2P SDK (see Camera): the IO control messages the app sends
 * and reads, laid out as the app's parsers and the simulated camera expect them.
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;

	public static class SMsgAVIoctrlListWifiApReq {
		/** 4 reserved bytes. */
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		/** 32 bytes SSID, 32 bytes password (both NUL padded), mode, enctype, 2 reserved. */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[68];
			System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, result, 32, Math.min(password.length, 32));
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	/** One Wi-Fi network a camera sees: 32 bytes SSID, then mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}
}
