package com.appbrain;

import a.a.i;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the referrer string and stores it. To use it, add it to the
 * AndroidManifest.xml file, in the application element like this:
 * 
 * <pre>
 * &lt;receiver android:name="com.appbrain.ReferrerReceiver" android:exported="true" &gt;
 * &lt;intent-filter&gt;
 * &lt;action android:name="com.android.vending.INSTALL_REFERRER" /&gt;
 * &lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 * 
 * If you have another receiver that wants to receive this broadcast intent, you can add it in the
 * meta-data section of the receiver like this for example:
 * 
 * <pre>
 * &lt;receiver android:name="com.appbrain.ReferrerReceiver" android:exported="true" &gt;
 * 	&lt;intent-filter&gt;
 * 		&lt;action android:name="com.android.vending.INSTALL_REFERRER" /&gt;
 * 	&lt;/intent-filter&gt;
 * 	&lt;meta-data android:name="forward.0" android:value="the.package.name.MyReceiver" /&gt;
 * &lt;/receiver&gt;
 * </pre>
 * 
 */
public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwarding runs in finally so the other receivers still get the broadcast even if
		// storing the referrer throws.
		try {
			String referrer = intent.getStringExtra("referrer");
			// Store the referrer
			if (referrer != null) {
				i.b(context, referrer);
			}
		} finally {
			// Forward to other receivers
			List<String> receiverNames = new ArrayList<String>();
			try {
				ActivityInfo info = context.getPackageManager().getReceiverInfo(
						new ComponentName(context, ReferrerReceiver.class), PackageManager.GET_META_DATA);
				// Receivers declared without meta-data have no bundle
				if (info.metaData != null) {
					// Targets run in key-set order; nothing sorts them by the suffix after
					// "forward.".
					for (String key : info.metaData.keySet()) {
						if (key.startsWith("forward.")) {
							receiverNames.add(info.metaData.getString(key));
						}
					}
				}
			} catch (NameNotFoundException e) {
				// If this receiver's own info can't be found, nothing is forwarded.
				e.printStackTrace();
			}
			for (String name : receiverNames) {
				try {
					// Each target is created through its no-argument constructor and gets this
					// same context and intent, not a broadcast from the system.
					Object receiver = Class.forName(name).newInstance();
					if (receiver instanceof BroadcastReceiver) {
						// Any Throwable from one target is dropped so the remaining targets still
						// run.
						try {
							((BroadcastReceiver) receiver).onReceive(context, intent);
						} catch (Throwable e) {
							// Ignore
						}
					}
				} catch (ClassNotFoundException e) {
					// Ignore
				} catch (InstantiationException e) {
					// Ignore
				} catch (IllegalAccessException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Get the referrer that was previously retrieved by the ReferrerReceiver.
	 */
	public static String retrieve(Context context) {
		return i.b(context);
	}
}
