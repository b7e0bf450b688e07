/*
 * Checks the static queries CEActivity answers for the engine: user mail, country and currency,
 * network availability, URL opening and thread priority. Each test forces a case through
 * Robolectric shadows and then asks CEActivity directly. Before each test, the cached country and
 * currency are cleared and a fresh game is started.
 */
package com.solridor.PoptheFrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.solridor.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's queries. */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {
	private CEActivity activity;

	@Before
	public void start() {
		// These static caches survive between tests, so without the reset a country found by an
		// earlier test would be returned again.
		CEActivity.countryCode = null;
		CEActivity.currencyStr = null;
		activity = Game.start().activity();
	}

	@Test
	public void userMailPrefersTheGoogleAddressThenAnyAccount() {
		// With no accounts on the device, the fixed text "noAccountInfo" comes back.
		assertEquals("noAccountInfo", CEActivity.getUserMail());
		AccountManager accounts = AccountManager.get(activity);
		// The only account is not a Google one, so its name is used.
		shadowOf(accounts).addAccount(new Account("pond", "com.example"));
		assertEquals("pond", CEActivity.getUserMail());
		// The Google account is added after the other one, yet its name wins, so the choice is not
		// by order of addition.
		shadowOf(accounts).addAccount(new Account("frog@example.org", "com.google"));
		assertEquals("frog@example.org", CEActivity.getUserMail());
	}

	@Test
	public void countryFallsBackFromTheSimToTheLocaleThenUsAndCurrencyFollows() {
		// An empty SIM country forces the fallback to the locale: de-rDE gives DE, and the
		// currency then follows as EUR.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("");
		RuntimeEnvironment.setQualifiers("de-rDE");
		assertEquals("DE", CEActivity.getCountryCode());
		assertEquals("EUR", CEActivity.getCurrencyCode());
		// The country is cached once found, so it is cleared before a second lookup. The locale
		// "fr" carries no region, so the lookup ends at US.
		CEActivity.countryCode = null;
		RuntimeEnvironment.setQualifiers("fr");
		assertEquals("US", CEActivity.getCountryCode());
	}

	@Test
	public void networkAvailabilityFollowsTheActiveNetwork() {
		// Robolectric starts with an active network. Setting the active network info to null makes
		// the answer false.
		assertTrue(CEActivity.isNetworkAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(CEActivity.isNetworkAvailable());
	}

	@Test
	public void openUrlAddsHttpOnlyWhereNoSchemeIsGiven() {
		CEActivity.open_url("example.org");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org", view.getDataString());
		CEActivity.open_url("https://example.org/frog");
		assertEquals("https://example.org/frog", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void threadPriorityIsTheCallingThreads() {
		// The priority set is the calling thread's own, as the third assertion shows. It is put
		// back to normal so later tests on the same thread start unaffected.
		CEActivity.setThreadPriority(Thread.MIN_PRIORITY + 2);
		assertEquals(Thread.MIN_PRIORITY + 2, CEActivity.getThreadPriority());
		assertEquals(Thread.MIN_PRIORITY + 2, Thread.currentThread().getPriority());
		CEActivity.setThreadPriority(Thread.NORM_PRIORITY);
	}
}
