package com.velmenia.utracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.util.concurrent.Callable;

/** Waiting, in tests, for what arrives through the main looper from other threads (loopj, sockets, uploads). */
public final class Await {

	private Await() {
	}

	/** Idles the main looper with short sleeps until done answers true, for at most 30 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue("waited 30 s in vain", done.call());
	}
}
