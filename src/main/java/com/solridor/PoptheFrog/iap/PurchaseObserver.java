package com.solridor.PoptheFrog.iap;

import android.app.Activity;
import android.os.Handler;

import com.solridor.PoptheFrog.iap.BillingService.RequestPurchase;
import com.solridor.PoptheFrog.iap.BillingService.RestoreTransactions;
import com.solridor.PoptheFrog.iap.Consts.PurchaseState;
import com.solridor.PoptheFrog.iap.Consts.ResponseCode;

/**
 * Receives the Market's answers. ResponseHandler posts each one to the observer's Handler, so the
 * callbacks run on the Handler's thread.
 */
public abstract class PurchaseObserver {
	final Handler mHandler;

	/**
	 * The activity is the one the purchases are made for; the answers need only the Handler.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
