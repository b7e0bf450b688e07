/*
 * Forwards each billing answer from BillingService to the registered PurchaseObserver by posting a
 * Runnable to that observer's Handler, so the callbacks run on the Handler's thread rather than
 * the caller's. The observer sits in one static volatile slot. Each method reads the slot into a
 * local once, so an unregister on another thread can't null it between the check and the post.
 */
package com.solridor.PoptheFrog.iap;

import com.solridor.PoptheFrog.iap.BillingService.RequestPurchase;
import com.solridor.PoptheFrog.iap.BillingService.RestoreTransactions;
import com.solridor.PoptheFrog.iap.Consts.PurchaseState;
import com.solridor.PoptheFrog.iap.Consts.ResponseCode;

/**
 * Hands the Market's answers from BillingService to the one registered PurchaseObserver, through
 * its Handler. Answers that come while none is registered are dropped.
 */
public class ResponseHandler {
	/**
	 * Holds at most one observer, and registering a second one replaces the first.
	 */
	private static volatile PurchaseObserver sPurchaseObserver;

	public static void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static void unregister(PurchaseObserver observer) {
		// The slot is cleared whatever observer is passed, even if another one is registered.
		sPurchaseObserver = null;
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		// If the slot changes after this read, the answer still goes to the observer read here.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) {
			return;
		}
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(supported);
			}
		});
	}

	public static void purchaseResponse(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) {
			return;
		}
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	public static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) {
			return;
		}
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	public static void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) {
			return;
		}
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
