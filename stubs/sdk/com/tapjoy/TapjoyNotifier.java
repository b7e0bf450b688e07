/*
 * Stand-in for the Tapjoy SDK's TapjoyNotifier (the SDK is served by no registry): TapjoyConnect answers
 * through it.
 */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String name, int pointTotal);

	void getUpdatePointsFailed(String error);
}
