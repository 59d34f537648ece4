package logging.core;

import android.util.Log;

/** The app's logger: debug lines are formatted with their args only when there are any. */
public class Logger {
	private static final String TAG = "SmittyLoader";

	public static void debug(String message, Object... args) {
		Log.d(TAG, args.length == 0 ? message : String.format(message, args));
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}
}
