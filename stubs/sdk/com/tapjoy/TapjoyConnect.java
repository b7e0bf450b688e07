/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect, which no registry serves; ad services are not
 * rebuilt. There is no Tapjoy server: the point balance is kept on the device, in the app's shared
 * preferences, and each call answers its notifier on the main thread's next turn, after the call
 * has returned, as a server's reply would. Offers and featured ads show nothing and log a line.
 */
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class TapjoyConnect {
	private static final String CURRENCY = "points";
	private static TapjoyConnect instance = null;

	private final SharedPreferences balance;
	private final Handler replies = new Handler(Looper.getMainLooper());
	private int featuredAppDisplayCount = 0;
	private int featuredAppsShown = 0;

	private TapjoyConnect(Context context, String appId) {
		balance = context.getSharedPreferences("tapjoy_" + appId, Context.MODE_PRIVATE);
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId);
		TapjoyLog.i("connected as " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * Points are earned only through offers, which the stand-in never shows, so this notifier is
	 * never called.
	 */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void showOffers() {
		TapjoyLog.i("showOffers: the offer wall would show here");
	}

	private int points() {
		return balance.getInt(CURRENCY, 0);
	}

	private void setPoints(int points) {
		balance.edit().putInt(CURRENCY, points).commit();
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		replies.post(() -> notifier.getUpdatePoints(CURRENCY, points()));
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		replies.post(() -> {
			if (amount > points()) {
				notifier.getSpendPointsResponseFailed("Balance of " + points() + " does not cover " + amount);
				return;
			}
			setPoints(points() - amount);
			notifier.getSpendPointsResponse(CURRENCY, points());
		});
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		replies.post(() -> {
			setPoints(points() + amount);
			notifier.getAwardPointsResponse(CURRENCY, points());
		});
	}

	public void setFeaturedAppDisplayCount(int count) {
		featuredAppDisplayCount = count;
	}

	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
		replies.post(() -> {
			if (featuredAppsShown < featuredAppDisplayCount) {
				notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
			} else {
				notifier.getFeaturedAppResponseFailed("Featured app shown " + featuredAppsShown + " of " + featuredAppDisplayCount + " times");
			}
		});
	}

	public void showFeaturedAppFullScreenAd() {
		featuredAppsShown++;
		TapjoyLog.i("showFeaturedAppFullScreenAd: featured app " + featuredAppsShown + " would show here");
	}
}
