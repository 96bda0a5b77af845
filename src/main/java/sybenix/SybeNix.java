/*
 * Logging wrapper that prefixes tags with "SybeNix-"; info and verbose print only when logEnabled
 * is set, while error always prints.
 */
package sybenix;

import android.os.Build;
import android.util.Log;

public class SybeNix {
	/**
	 * Read once at class load, and true only for the exact value "true".
	 */
	public static final boolean springDebug = SystemUtil.getSystemProperty("persist.debug.sybenix", "false").equals("true");
	public static final boolean buildDebuggable = (Build.TYPE.equals("eng") || Build.TYPE.equals("branddebug"));
	public static boolean logCtrl = false;
	public static boolean logEnabled = false;

	public static void info(String str, String str2) {
		if (logEnabled) {
			Log.i("SybeNix-" + str, str2);
		}
	}
	public static void error(String str, String str2) {
				Log.e("SybeNix-"+str, str2);
	}
	static {
		// This block runs after the field initializers above it, so its assignments replace their
		// false values; if it throws, logging stays off.
		try {
			logCtrl = SystemUtil.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
			// Debuggable builds always log; other builds need both the log.ctrl and sybenix
			// debug properties set.
			logEnabled = (buildDebuggable || (logCtrl && springDebug));
		} catch (Exception e) {
			SybeNix.error("", e.getMessage());
		}
	}
	public static void verbose(String str, String str2) {
		if (logEnabled) {
			Log.v("SybeNix-"+str, str2);
		}
	}
}
