// Stand-in for the JPush push-notification SDK, which can't be had here: it keeps the calls
// LoginActivity makes and delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, unlike JPush, which starts its push service.
	 */
	public static void init(Context context) {
	}

	/**
	 * Answers the callback at once with success (0), as the service does once the alias is set.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
