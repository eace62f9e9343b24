/*
 * Stand-in for the JPush push service SDK. There is no push server here: the service keeps whether
 * push is stopped and the alias it was given, and answers setAlias through the callback. A pushed
 * custom message reaches the app as the ACTION_MESSAGE_RECEIVED broadcast, with the message's
 * JSON in EXTRA_EXTRA, which the manifest's receiver takes.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean sStopped = false;
	private static String sAlias = null;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			callback.gotResult(0, sAlias, null);
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
