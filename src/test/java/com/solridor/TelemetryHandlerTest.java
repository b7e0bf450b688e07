package com.solridor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** Analytics page views and events. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryHandlerTest {

	private static List<String> dispatched() {
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void hitsAreDispatchedAsTheyAreSent() {
		Game.start();
		TelemetryHandler.sendPageView("/pond");
		TelemetryHandler.sendEvent("frog", "pop", "level1", 3);
		// Both lines are present right after the calls, so each hit is dispatched when it is sent,
		// in sending order.
		assertEquals(List.of("dispatched for UA-00000000-0: page view /pond", "dispatched for UA-00000000-0: event frog/pop/level1/3"), dispatched());
	}

	@Test
	public void nothingIsSentBeforeInitTelemetry() {
		// With no tracker, the two earlier sends are dropped rather than kept: only the page view
		// sent after the start appears.
		ReflectionHelpers.setStaticField(TelemetryHandler.class, "tracker", null);
		TelemetryHandler.sendPageView("/pond");
		TelemetryHandler.sendEvent("frog", "pop", "level1", 3);
		Game.start();
		TelemetryHandler.sendPageView("/lily");
		assertEquals(List.of("dispatched for UA-00000000-0: page view /lily"), dispatched());
	}
}
