/*
 * Checks that MainService and then HelperService are asked to start at application start, on boot
 * completed and on each time tick. The queue of started services is drained and checked empty
 * after each event.
 */
package com.velmenia.utracker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The services are started again at boot, and at each minute's tick while the app lives. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void assertBothStarted() {
		ShadowApplication shadow = shadowOf(app);
		// Each getNextStartedService call takes a start off the queue, so the next check sees only
		// new starts, in this order.
		assertEquals(MainService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertEquals(HelperService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		// No third start is queued.
		assertNull(shadow.peekNextStartedService());
	}

	@Test
	public void bootAndEachTimeTickStartBothServices() {
		// as the app's own start did
		assertBothStarted();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the receiver handle the broadcast before the starts are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertBothStarted();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertBothStarted();
	}
}
