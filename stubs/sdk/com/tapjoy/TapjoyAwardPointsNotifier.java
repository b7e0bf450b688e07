/*
 * Stand-in for the Tapjoy SDK's TapjoyAwardPointsNotifier (the SDK is served by no registry): TapjoyConnect answers
 * through it.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String name, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
