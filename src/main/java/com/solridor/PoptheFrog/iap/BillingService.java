/*
 * Queues billing requests until the Market's billing service is bound, then sends each one through
 * sendBillingRequest and hands the decoded answer to ResponseHandler. A public call builds a
 * BillingRequest subclass and calls runRequest. The first request made while unbound starts the
 * binding, later ones only join mPendingRequests, and onServiceConnected sends the queue in order.
 * mService is the shared state: it is null while unbound, and both onServiceDisconnected and a
 * RemoteException set it back to null. Requests need the context from setContext, because
 * bindService and getPackageName both go through it.
 */
package com.solridor.PoptheFrog.iap;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.solridor.PoptheFrog.iap.Consts.PurchaseState;
import com.solridor.PoptheFrog.iap.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Talks to the Market's billing service. Requests made before the service is bound are held and
 * sent once it connects; each answer goes to ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * runRequest reads this field to choose between sending now and queuing.
	 */
	private IMarketBillingService mService = null;

	/**
	 * A non-empty list means a binding is already under way, which is why runRequest binds only
	 * when the list is empty.
	 */
	private LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * One request to the Market, named by its method.
	 */
	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Sends the request now if the Market is bound, else holds it, binding unless a binding is
		 * already under way. Returns false when the Market can't be bound.
		 */
		public boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// If bindService fails, the request is not queued and the caller gets false.
			if (mPendingRequests.isEmpty() && !bindToMarketBilling()) {
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		void run() {
			try {
				// A missing RESPONSE_CODE reads as 0 through Bundle.getInt, which maps to
				// RESULT_OK. Any code outside 0 to 6 maps to RESULT_ERROR.
				Bundle response = mService.sendBillingRequest(makeRequestBundle());
				responseReceived(response, ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			} catch (RemoteException e) {
				Log.w(TAG, "remote billing service crashed", e);
				// With mService cleared, the next runRequest queues instead of calling the dead
				// binder, and the drain loop in onServiceConnected stops.
				mService = null;
			}
		}

		/**
		 * Every request carries the method, API version 1 and the package name, and subclasses add
		 * their own keys to this bundle.
		 */
		Bundle makeRequestBundle() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		abstract void responseReceived(Bundle response, ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseReceived(Bundle response, ResponseCode responseCode) {
			// Every code but RESULT_OK, including codes mapped to RESULT_ERROR, reports billing as
			// unsupported.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		Bundle makeRequestBundle() {
			Bundle request = super.makeRequestBundle();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// When there is no payload, the key is left out entirely rather than stored as null.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			return request;
		}

		@Override
		void responseReceived(Bundle response, ResponseCode responseCode) {
			// The code is posted first. A purchase state follows only when the answer has
			// PURCHASE_STATE, and the item id and payload are read under the request keys.
			ResponseHandler.responseCodeReceived(this, responseCode);
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE)) {
				// An out-of-range state becomes CANCELED. A missing quantity or time reads as 0.
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)),
						response.getString(Consts.BILLING_REQUEST_ITEM_ID), response.getInt(Consts.BILLING_RESPONSE_QUANTITY),
						response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME), response.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseReceived(Bundle response, ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * The service is made with new, not started by the system, so it takes its context here.
	 */
	public void setContext(Context context) {
		// A ContextWrapper's base can be set only once, so a second call throws
		// IllegalStateException.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this object; it only acts as a client of the Market.
		return null;
	}

	private boolean bindToMarketBilling() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		intent.setPackage(Consts.MARKET_BILLING_PACKAGE);
		// This object is the ServiceConnection, so both connection callbacks arrive here.
		boolean bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			Log.e(TAG, "Could not bind to the Market billing service.");
		}
		return bound;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		// Android rejects unbinding a connection that is not bound, so call this only after a
		// request has bound the service.
		unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "Billing service connected");
		mService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		// mService is checked before each send, so a RemoteException stops the loop and leaves the
		// remaining requests queued.
		while (mService != null && (request = mPendingRequests.poll()) != null) {
			request.run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "Billing service disconnected");
		// Queued requests stay where they are.
		mService = null;
	}
}
