/*
 * Stand-in for the Tapjoy SDK's TapjoyFeaturedAppNotifier (the SDK is served by no registry):
 * TapjoyConnect.getFeaturedApp answers through it.
 */
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);

	void getFeaturedAppResponseFailed(String error);
}
