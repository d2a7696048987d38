/*
 * Robolectric tests that call ReferrerReceiver.onReceive directly with install-referrer intents,
 * after declaring the receiver to the shadow package manager with "forward.N" meta-data naming
 * targets to forward to. Target records what it receives into a static list, and Thrower fails on
 * receipt. The tests check what lands in preferences, what retrieve returns, and which intents
 * reach the targets.
 */
package com.appbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
	/**
	 * Shared by every Target instance, whoever creates it; cleared before each test so counts
	 * start from zero.
	 */
	static final List<Intent> received = new ArrayList<Intent>();

	public static class Target extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	}

	public static class Thrower extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			throw new RuntimeException();
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		received.clear();
	}

	/** Plays the app's manifest. */
	private void declare(String... targets) {
		// With no targets the meta-data is null, not an empty Bundle; declare("x", "y") gives
		// forward.0=x and forward.1=y.
		Bundle metaData = targets.length == 0 ? null : new Bundle();
		for (int n = 0; n < targets.length; n++) {
			metaData.putString("forward." + n, targets[n]);
		}
		// The meta-data is replaced on every call, whether or not the receiver was already
		// registered.
		shadowOf(context.getPackageManager()).addReceiverIfNotPresent(
				new ComponentName(context, ReferrerReceiver.class)).metaData = metaData;
	}

	private Intent receive(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null) {
			intent.putExtra("referrer", referrer);
		}
		// A fresh instance on each call, so anything kept between calls must come from
		// preferences.
		new ReferrerReceiver().onReceive(context, intent);
		return intent;
	}

	@Test
	public void storesTheReferrer() {
		declare();
		receive("a");
		assertEquals("a", context.getSharedPreferences("referrer", Context.MODE_PRIVATE)
				.getString("referrer", null));
	}

	@Test
	public void retrievesTheLastReferrerOrNull() {
		declare();
		assertNull(ReferrerReceiver.retrieve(context));
		receive("a");
		receive("b");
		assertEquals("b", ReferrerReceiver.retrieve(context));
	}

	@Test
	public void forwardsTheSameIntentEvenWithoutReferrer() {
		declare(Target.class.getName());
		Intent intent = receive("a");
		Intent bare = receive(null);
		// Intent does not override equals, so this checks that the very same objects were
		// forwarded, in order.
		assertEquals(Arrays.asList(intent, bare), received);
		// The intent without a referrer is still forwarded but leaves the stored "a" in place.
		assertEquals("a", ReferrerReceiver.retrieve(context));
	}

	@Test
	public void passesOverBadTargetsAndStillReachesTheOthers() {
		// A missing class, a non-receiver class and a throwing receiver come before the valid
		// Target, which must still get exactly one intent.
		declare("no.such.Receiver", String.class.getName(), Thrower.class.getName(), Target.class.getName());
		receive("a");
		assertEquals(1, received.size());
	}

	@Test
	public void forwardsNothingWithoutMetaDataOrDeclaration() {
		// Received before any declaration; the second call has a declaration but null meta-data.
		receive("a");
		declare();
		receive("b");
		assertTrue(received.isEmpty());
		assertEquals("b", ReferrerReceiver.retrieve(context));
	}
}
