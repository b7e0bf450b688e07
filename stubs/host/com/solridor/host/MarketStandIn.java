/*
 * Stand-in for the Android Market's billing service (billing services are not rebuilt), registered
 * with Robolectric for the app's bind intent. Billing is supported and a restore answers RESULT_OK.
 * A purchase answers unpaid (RESULT_USER_CANCELED, no order) unless a test's own call has set it to
 * pay; then it answers RESULT_OK with the order PURCHASED for that item and payload.
 */
package com.solridor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.solridor.PoptheFrog.iap.Consts;
import com.solridor.PoptheFrog.iap.Consts.PurchaseState;
import com.solridor.PoptheFrog.iap.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.List;

public class MarketStandIn extends IMarketBillingService.Stub {
	/** The request names received, in order. */
	public final List<String> requests = new ArrayList<>();
	private boolean paying = false;

	/** Registers a new stand-in for the billing bind intent of the given application. */
	public static MarketStandIn register(Application application) {
		MarketStandIn market = new MarketStandIn();
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_BILLING_PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(Consts.MARKET_BILLING_PACKAGE, "MarketBillingService"), market);
		return market;
	}

	/** Only a test's own call sets the stand-in to pay. */
	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		String item = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
		requests.add(method);
		Log.i("MarketStandIn", "asked " + method + (item != null ? " for " + item : ""));
		Bundle answer = new Bundle();
		boolean purchase = Consts.REQUEST_PURCHASE.equals(method);
		ResponseCode code = purchase && !paying ? ResponseCode.RESULT_USER_CANCELED : ResponseCode.RESULT_OK;
		answer.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
		if (purchase && paying) {
			answer.putInt(Consts.BILLING_RESPONSE_PURCHASE_STATE, PurchaseState.PURCHASED.ordinal());
			answer.putString(Consts.BILLING_REQUEST_ITEM_ID, item);
			answer.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			answer.putInt(Consts.BILLING_RESPONSE_QUANTITY, 1);
			answer.putLong(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
		}
		return answer;
	}
}
