/*
 * Tests the tapjoyHandler statics for points and the featured app. Each request is answered only
 * once reply drains the main looper. Point balances reach the engine as reportGoldStatus lines.
 */
package com.solridor.virtualGoods.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solridor.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Tapjoy points and the featured app. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyHandlerTest {

	/** Lets Tapjoy's replies arrive. */
	private static void reply() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void awardedAndSpentPointsReachTheEngineOneRequestAtATimeAndAnUncoveredSpendFails() {
		Game game = Game.start();
		game.mark();
		// An award is taken while none is pending (1). A second made before the reply is refused
		// (0).
		assertEquals(1, tapjoyHandler.awardTapJoyPoints(50, 1));
		assertEquals(0, tapjoyHandler.awardTapJoyPoints(50, 2));
		reply();
		// The spend rule is the same: 20 of the 50 is accepted, and a second spend before the
		// reply is refused.
		assertEquals(1, tapjoyHandler.spendTapJoyPoints(20, 3));
		assertEquals(0, tapjoyHandler.spendTapJoyPoints(20, 4));
		reply();
		// Only 30 points remain, so spending 100 fails and adds no engine line.
		tapjoyHandler.spendTapJoyPoints(100, 5);
		reply();
		assertEquals(List.of("reportGoldStatus 50", "reportGoldStatus 30"), game.engine());
		tapjoyHandler.getTapJoyPoints();
		reply();
		// A query reports the unchanged balance of 30 as the third line.
		assertEquals("reportGoldStatus 30", game.engine().get(2));
	}

	@Test
	public void featuredAppShowsOnceAndOnlyWhileTheCountAllows() {
		Game.start();
		// With a count of 1, two fetch-and-show rounds log the full-screen ad only once.
		tapjoyHandler.featuredAppGet(1);
		reply();
		tapjoyHandler.featuredAppShow();
		tapjoyHandler.featuredAppShow();
		tapjoyHandler.featuredAppGet(1);
		reply();
		tapjoyHandler.featuredAppShow();
		assertEquals(1, ShadowLog.getLogsForTag("TapjoyConnect").stream().filter(log -> log.msg.startsWith("showFeaturedAppFullScreenAd")).count());
	}
}
