/*
 * Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (the SDK is served by no registry): TapjoyConnect answers
 * through it.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String name, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
