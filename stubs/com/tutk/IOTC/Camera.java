/*
 * Stand-in for the camera vendor's P2P SDK (com.tutk.IOTC) and for the cameras it reaches. There
 * is no P2P network here: the cameras are the ones listed in a properties file, named by the
 * system property "iotc.devices" (default stubs/devices.properties) and read anew at each call:
 *
 *   camera.N.uid, camera.N.code (security code), camera.N.ip, camera.N.port,
 *   camera.N.wifi = SSID,mode,enctype,signal;... (the Wi-Fi networks that camera sees)
 *
 * SearchLAN reports every listed camera. connect + start report through receiveChannelInfo: 2 when
 * the UID is listed and the code matches, 5 for a wrong code, 4 for an unknown UID. A started
 * camera answers IO control 832 with 833 (4-byte little-endian count, then 36 bytes a network)
 * and 834 with 835, printing the SSID, mode and enctype it was given. Answers come from another
 * thread, as the SDK's do. No frames are delivered.
 */
package com.tutk.IOTC;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile String mUID;
	/** The camera's entry once a channel is started with the right code. */
	private volatile Properties mStarted;
	private volatile String mPrefix;

	private static List<String> devicePrefixes(Properties devices) {
		List<String> prefixes = new ArrayList<String>();
		for (String key : devices.stringPropertyNames()) {
			if (key.startsWith("camera.") && key.endsWith(".uid")) {
				prefixes.add(key.substring(0, key.length() - "uid".length()));
			}
		}
		java.util.Collections.sort(prefixes);
		return prefixes;
	}

	private static Properties loadDevices() {
		Properties devices = new Properties();
		String path = System.getProperty("iotc.devices", "stubs/devices.properties");
		try (InputStream in = new FileInputStream(path)) {
			devices.load(in);
		} catch (IOException e) {
			System.out.println("IOTC: no devices file " + path);
		}
		return devices;
	}

	private static String findPrefix(Properties devices, String uid) {
		for (String prefix : devicePrefixes(devices)) {
			if (devices.getProperty(prefix + "uid").trim().equals(uid)) {
				return prefix;
			}
		}
		return null;
	}

	public static st_LanSearchInfo[] SearchLAN() {
		Properties devices = loadDevices();
		List<String> prefixes = devicePrefixes(devices);
		st_LanSearchInfo[] result = new st_LanSearchInfo[prefixes.size()];
		for (int i = 0; i < result.length; i++) {
			String prefix = prefixes.get(i);
			result[i] = new st_LanSearchInfo();
			copy(devices.getProperty(prefix + "uid").trim(), result[i].UID);
			copy(devices.getProperty(prefix + "ip", "").trim(), result[i].IP);
			result[i].port = Integer.parseInt(devices.getProperty(prefix + "port", "0").trim());
		}
		return result;
	}

	private static void copy(String text, byte[] to) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, to, 0, Math.min(bytes.length, to.length - 1));
	}

	private void deliver(Runnable answer) {
		new Thread(answer, "IOTC-" + mUID).start();
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mListeners.remove(listener);
	}

	public void connect(String uid) {
		mUID = uid;
	}

	public void start(final int avChannel, String viewAccount, final String viewPassword) {
		final String uid = mUID;
		deliver(new Runnable() {
			public void run() {
				Properties devices = loadDevices();
				String prefix = uid == null ? null : findPrefix(devices, uid);
				int result = 4;
				if (prefix != null) {
					result = devices.getProperty(prefix + "code", "").trim().equals(viewPassword) ? 2 : 5;
				}
				mPrefix = prefix;
				mStarted = result == 2 ? devices : null;
				for (IRegisterIOTCListener listener : mListeners) {
					listener.receiveChannelInfo(Camera.this, avChannel, result);
				}
			}
		});
	}

	public void stop(int avChannel) {
		mStarted = null;
	}

	public void disconnect() {
		mStarted = null;
		mUID = null;
	}

	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		final Properties device = mStarted;
		final String prefix = mPrefix;
		if (device == null) {
			return;
		}
		deliver(new Runnable() {
			public void run() {
				byte[] answer;
				int answerType;
				if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ) {
					answerType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP;
					answer = listWifi(device.getProperty(prefix + "wifi", ""));
				} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ) {
					answerType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP;
					System.out.println("IOTC camera " + device.getProperty(prefix + "uid").trim() + ": set Wi-Fi ssid="
							+ text(data, 0) + " mode=" + data[64] + " enctype=" + data[65]);
					answer = new byte[4];
				} else {
					return;
				}
				for (IRegisterIOTCListener listener : mListeners) {
					listener.receiveIOCtrlData(Camera.this, avChannel, answerType, answer);
				}
			}
		});
	}

	private static String text(byte[] data, int from) {
		int end = from;
		while (end < from + 32 && data[end] != 0) {
			end++;
		}
		return new String(data, from, end - from, StandardCharsets.UTF_8);
	}

	private static byte[] listWifi(String networks) {
		List<String[]> list = new ArrayList<String[]>();
		for (String network : networks.split(";")) {
			if (network.trim().length() > 0) {
				list.add(network.trim().split(","));
			}
		}
		ByteBuffer answer = ByteBuffer.allocate(4 + 36 * list.size()).order(ByteOrder.LITTLE_ENDIAN);
		answer.putInt(list.size());
		for (String[] network : list) {
			byte[] ssid = new byte[32];
			byte[] name = network[0].getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, ssid, 0, Math.min(name.length, 32));
			answer.put(ssid);
			answer.put(Byte.parseByte(network[1].trim()));
			answer.put(Byte.parseByte(network[2].trim()));
			answer.put(Byte.parseByte(network[3].trim()));
			answer.put((byte) 0);
		}
		return answer.array();
	}
}
