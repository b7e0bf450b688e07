/*
 * Links the Tapjoy SDK to native code, using the single static mTapjoyHandler as the callback for
 * every request. setupTapJoy must run first, because the other static methods use
 * TapjoyConnect.getTapjoyConnectInstance. Request methods start SDK calls. Callbacks then store
 * the returned point total and pass it to the native reportGoldStatus, while earned-point events
 * go to reportTransaction. waitingForResponse lets only one spend or award request be in flight.
 * Any total or failure callback clears it. A fetched featured app offer is kept until
 * featuredAppShow uses it.
 */
package com.solridor.virtualGoods.tapjoy;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class tapjoyHandler implements TapjoyNotifier, TapjoyAwardPointsNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier, TapjoyFeaturedAppNotifier
{
	private static Context mInstance;
	/**
	 * Set by spendTapJoyPoints and awardTapJoyPoints, and cleared by handleTapJoyUpdate and
	 * handleTapJoyError.
	 */
	private static boolean waitingForResponse = false;
	/**
	 * The last total reported by the SDK.
	 */
	private static int tapJoyPoints = 0;
	private static tapjoyHandler mTapjoyHandler = new tapjoyHandler();
	private static int waitingForSessionId = 0;
	/**
	 * Becomes true on the first showTapjoyOffers call and is never reset here.
	 */
	public static boolean hasVisistedOfferWall = false;
	static TapjoyFeaturedAppObject m_featuredAppObject = null;
	
	public static void setupTapJoy(Context instance)
	{
		// Stored statically, so it stays referenced for the life of the class.
		mInstance = instance;
		TapjoyLog.enableLogging(true);
		TapjoyConnect.requestTapjoyConnect(mInstance, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(mTapjoyHandler);

		setupTapJoyAwardedNotifierListener();
	}

	//	TAPJOY NOTIFIER 
	private void handleTapJoyUpdate(int pointTotal)
	{
		Log.i("CE", "TAPJOY INFO: got update "+pointTotal);
		// Replaces the count with the server's total instead of adding to it, and also clears the
		// wait flag when the reply answers a plain getTapJoyPoints query.
		tapJoyPoints = pointTotal;
		waitingForResponse = false;
		
		reportGoldStatus(tapJoyPoints);
	}

	private void handleTapJoyDeltaUpdate(int deltaAmount, boolean responseToRequest)
	{
		Log.i("CE", "TAPJOY INFO: got delta update "+deltaAmount);
		tapJoyPoints += deltaAmount;
		if ( responseToRequest )
		{
			waitingForResponse = false;
		}
		reportGoldStatus(tapJoyPoints);
	}

	private void handleTapJoyError(String error)
	{
		waitingForResponse = false;
		Log.e("CE", "TAPJOY ERROR:"+error);
	}

	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		handleTapJoyUpdate(pointTotal);
	}

	public void getUpdatePointsFailed(String error)
	{
		handleTapJoyError(error);
	}

	public void getAwardPointsResponse(String currencyName, int pointTotal)
	{
		handleTapJoyUpdate(pointTotal);
	}

	public void getAwardPointsResponseFailed(String error)
	{
		handleTapJoyError(error);
	}

	public void getSpendPointsResponse(String eventName, int pointTotal)
	{
		handleTapJoyUpdate(pointTotal);
	}

	public void getSpendPointsResponseFailed(String error)
	{
		handleTapJoyError(error);
	}

	/**
	 * Forwards the earned amount, not a total, and leaves the wait flag as it is.
	 */
	public void earnedTapPoints(int amount)
	{
		reportTransaction(amount);
	}

	//	TAPJOY FUNCTIONS
	public static void showTapjoyOffers() {
		hasVisistedOfferWall = true;
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	public static void getTapJoyPoints()
	{
		// The reply arrives through getUpdatePoints or getUpdatePointsFailed.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(mTapjoyHandler);
	}

	/**
	 * Returns 1 when the request is sent and 0 without sending while waitingForResponse is set.
	 * Only the latest sessionId is kept. The flag is set before the call, so a reply that comes at
	 * once still clears it.
	 */
	public static int spendTapJoyPoints(int amount, int sessionId)
	{
		if (!waitingForResponse)
		{
			waitingForSessionId = sessionId;
			waitingForResponse = true;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, mTapjoyHandler);
			return 1;
		}
		else
			return 0;
	}

	/**
	 * Follows the same one-in-flight rule as spendTapJoyPoints and shares the same flag, so a
	 * pending spend blocks an award.
	 */
	public static int awardTapJoyPoints(int amount, int sessionId)
	{
		if (!waitingForResponse)
		{
			waitingForSessionId = sessionId;
			waitingForResponse = true;
			TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(amount, mTapjoyHandler);
			return 1;
		}
		else
			return 0;
	}

	public static void setupTapJoyAwardedNotifierListener() 
	{
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(mTapjoyHandler);
	}
	
	// Feature app
	public static void featuredAppGet(int maxTimesPerApp)
	{
		// Limits how often a featured app offer is displayed
		TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(maxTimesPerApp);
		// The result arrives through getFeaturedAppResponse.
		TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(mTapjoyHandler);		
	}
	
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		m_featuredAppObject = featuredAppObject;
	}
	
	public static void featuredAppShow()
	{
		// Shows only when an offer was received since the last show; clearing it means each
		// fetched offer is shown at most once.
		if (m_featuredAppObject != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
			m_featuredAppObject = null;
		}
	}
	
	/**
	 * A failure leaves any earlier offer stored.
	 */
	public void getFeaturedAppResponseFailed(String errorString)
	{
	}
	// Implemented in native code
	static native void reportGoldStatus(int goldStatus);
	static native void reportTransaction(int amount);
}
