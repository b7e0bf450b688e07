package com.solridor.PoptheFrog.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solridor.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In-app purchase through the Market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMarketManagerTest {

	private static List<String> purchase(Game game, int offer) {
		game.mark();
		GoogleMarketManager.staticRequestPurchase(offer, 7, "member");
		shadowOf(Looper.getMainLooper()).idle();
		return game.engine();
	}

	@Test
	public void purchasesEndUnpaidUnknownOrPaid() {
		Game game = Game.start();
		// Offer 20000 goes unpaid by default and ends with -3 and an amount of 0.
		assertEquals(List.of("reportResult 7 -3 member 0"), purchase(game, 20000));
		int asked = game.market.requests.size();
		// Offer 12345 is unknown and ends with -2. The request count is unchanged, so the Market
		// is never asked.
		assertEquals(List.of("reportResult 7 -2 member 0"), purchase(game, 12345));
		assertEquals(asked, game.market.requests.size());
		game.market.setPaying(true);
		assertEquals(List.of("reportResult 7 1 member 20000"), purchase(game, 20000));
	}

	@Test
	public void transactionsAreRestoredOnceWhenBillingIsSupported() {
		Game first = Game.start();
		// On the first start the checks run in order: billing support, then a restore. The restore
		// sets db_initialized in the activity's preferences.
		assertEquals(List.of(Consts.CHECK_BILLING_SUPPORTED, Consts.RESTORE_TRANSACTIONS), first.market.requests);
		assertTrue(first.activity().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		first.controller.pause().stop().destroy();
		// The preferences persist within the test, so the second start only checks support.
		Game second = Game.start();
		assertEquals(List.of(Consts.CHECK_BILLING_SUPPORTED), second.market.requests);
	}

	@Test
	public void skuAmounts() {
		// The test SKU is worth 1000, and an unknown SKU is worth 0.
		assertEquals(1000, GoogleMarketManager.getAmountForSKU("android.test.purchased"));
		assertEquals(0, GoogleMarketManager.getAmountForSKU("tadpole"));
	}
}
