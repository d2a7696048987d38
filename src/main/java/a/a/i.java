/*
 * Stores a single referrer string in a private preferences file and reads it back; each write
 * replaces the previous one, and reading before any write gives null.
 */
package a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the referrer in the app's SharedPreferences, so that it outlasts the process.
 */
public class i {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
	}

	public static void b(Context context, String referrer) {
		// commit() writes synchronously, so a read straight afterwards sees the new value.
		prefs(context).edit().putString("referrer", referrer).commit();
	}

	public static String b(Context context) {
		return prefs(context).getString("referrer", null);
	}
}
