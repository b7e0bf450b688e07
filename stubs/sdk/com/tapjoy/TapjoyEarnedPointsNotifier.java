/*
 * Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier (the SDK is served by no registry): told
 * of points earned outside the app.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
