/*
 * Stand-in for the Google Analytics tracker SDK, which no registry serves; analytics services are
 * not rebuilt. Once started it queues hits; dispatch hands each queued hit on as a log line and
 * empties the queue; stop ends tracking. Nothing leaves the device.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId = null;
	private final List<String> hits = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		if (accountId != null) {
			hits.add("page view " + page);
		}
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (accountId != null) {
			hits.add("event " + category + "/" + action + "/" + label + "/" + value);
		}
	}

	public synchronized boolean dispatch() {
		for (String hit : hits) {
			Log.i(TAG, "dispatched for " + accountId + ": " + hit);
		}
		hits.clear();
		return accountId != null;
	}

	public synchronized void stop() {
		accountId = null;
		hits.clear();
	}
}
