package com.solridor.virtualGoods.tapjoy;

import static org.junit.Assert.assertEquals;

import com.solridor.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Job 14: Tapjoy points and the featured app. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyHandlerTest {

	@Test
	public void awardedAndSpentPointsReachTheEngineAndAnUncoveredSpendFails() {
		Game game = Game.start();
		game.mark();
		assertEquals(1, tapjoyHandler.awardTapJoyPoints(50, 1));
		assertEquals(1, tapjoyHandler.spendTapJoyPoints(20, 2));
		tapjoyHandler.spendTapJoyPoints(100, 3);
		assertEquals(List.of("reportGoldStatus 50", "reportGoldStatus 30"), game.engine());
		tapjoyHandler.getTapJoyPoints();
		assertEquals("reportGoldStatus 30", game.engine().get(2));
	}

	@Test
	public void featuredAppShowsOnceAndOnlyWhileTheCountAllows() {
		Game.start();
		tapjoyHandler.featuredAppGet(1);
		tapjoyHandler.featuredAppShow();
		tapjoyHandler.featuredAppShow();
		tapjoyHandler.featuredAppGet(1);
		tapjoyHandler.featuredAppShow();
		assertEquals(1, ShadowLog.getLogsForTag("TapjoyConnect").stream().filter(log -> log.msg.startsWith("showFeaturedAppFullScreenAd")).count());
	}
}
