package com.solridor.PoptheFrog.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.solridor.PoptheFrog.iap.BillingService.RequestPurchase;
import com.solridor.PoptheFrog.iap.BillingService.RestoreTransactions;
import com.solridor.PoptheFrog.iap.Consts.PurchaseState;
import com.solridor.PoptheFrog.iap.Consts.ResponseCode;

import java.util.HashSet;
import java.util.Set;

public class GoogleMarketManager {
	private static final String TAG = "GoogleMarketManager";
	
	/**
	 * purchaseObserver keeps track of MarketBillingService's property 
	 * and its transaction status.
	 */
	private GoogleMarketPurchaseObserver mGoogleMarketPurchaseObserver;
	
	/**
	 * Handler is a part of purchaseObserver.
	 */
	private Handler mHandler;
	
	/**
	 * MarketBillingService is used to mediate between my application and
	 * Market server.
	 */
	private BillingService mBillingService;
	
	public BillingService getBillingService() {
		return mBillingService;
	}
	
	private static GoogleMarketManager m_googleMarketManager = null;
	
	static Activity m_activity = null;
	
	private Set<String> mOwnedItems = new HashSet<String>();
	
	//	virtual gold consumable product Ids.
	static final int virtualGold20000 = 20000;
	static final int virtualGold50000 = 50000;
	static final int virtualGold100000 = 100000;
	static final int virtualGold250000 = 250000;
	static final int virtualGold1000000 = 1000000;
	
	static final int HttpErrorCodeNone = 0;
	static final int HttpErrorCodeNoError = 1;
	static final int HttpErrorCodeNoData = -1;
	static final int HttpErrorCodeMalformedURL = -2;
	static final int HttpErrorCodeConnectionIssue = -3;
	static final int HttpErrorCodeServerIssue = -4;
	
	
	private static class CatalogEntry {
		public String sku;
		public int internalId;
		public Managed managed;

		public CatalogEntry(String sku, int id, Managed managed) {
			this.sku = sku;
			this.internalId = id;
			this.managed = managed;
		}
	}
	
	private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
		new CatalogEntry("virtualcoins01", virtualGold20000, Managed.UNMANAGED),
		new CatalogEntry("virtualcoins02", virtualGold50000, Managed.UNMANAGED),
		new CatalogEntry("virtualcoins03", virtualGold100000, Managed.UNMANAGED),
		new CatalogEntry("virtualcoins04", virtualGold250000, Managed.UNMANAGED),
		new CatalogEntry("virtualcoins05", virtualGold1000000, Managed.UNMANAGED),
		
		new CatalogEntry("android.test.purchased", 1, Managed.UNMANAGED),
		new CatalogEntry("android.test.canceled", 2, Managed.UNMANAGED),
		new CatalogEntry("android.test.refunded", 3, Managed.UNMANAGED),
		new CatalogEntry("android.test.item_unavailable", 4, Managed.UNMANAGED),
	};
	
	public static native void reportResult(int requestId, int ErrorID, String transactionId,int amount);
	
	/**
	 * The Market Billing system deals in product IDs and quantities. 
	 * This information must be mapped to actual items in the application. 
	 * The format of the product ID data is determined by the application. 
	 * Here we put some basic support for mapping product IDs to
	 * the "catalog", which is the user visible list of items for sale.
	 * 
	 * Products can be managed or unmanaged. Managed products are
	 * associated with a user and can only be purchased once (they cannot be
	 * consumed). Entitlement for managed items is recorded on the server.
	 * Unmanaged products can be purchased multiple times.
	 */
	private enum Managed { MANAGED, UNMANAGED }
	
	/**
	 * Get item price by item-Sku; the test purchase item counts as 1000.
	 * */
    public static int getAmountForSKU(String itemSku) {
        for (CatalogEntry e : CATALOG) {
            if (e.sku.equals(itemSku)) {
            	return e.internalId == 1 ? 1000 : e.internalId;
            }
        }
        
        return 0;
    }
    
    public GoogleMarketManager(Activity activity)
    {
    	m_activity = activity;
    	onCreate();
    }
    

	
	/**
	 * This is called when Activity created in java code.
	 * 
	 * Call this method to use GoogleMarket payment services.
	 * */
	public void onCreate() {
		mHandler = new Handler();
        mGoogleMarketPurchaseObserver = new GoogleMarketPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(m_activity);

        // Check if billing is supported.
        ResponseHandler.register(mGoogleMarketPurchaseObserver);
        mBillingService.checkBillingSupported();

	}
	
	/**
	 * This is called when Activity started in java code.
	 * 
	 * Call this method to use GoogleMarket payment services.
	 * */
	public void onStart() {
        ResponseHandler.register(mGoogleMarketPurchaseObserver);
	}
	
	/**
	 * This is called when Activity stopped in java code.
	 * 
	 * Call this method to use GoogleMarket payment services.
	 * */
	public void onStop() {
        ResponseHandler.unregister(mGoogleMarketPurchaseObserver);
	}
	
	/**
	 * This is called when Activity destroyed in java code.
	 * 
	 * Call this method to use GoogleMarket payment services.
	 * */
	public void onDestroy() {
        mBillingService.unbind();
	}
	
	public boolean requestPurchase(String productId, String developerPayload) {
        return mBillingService.requestPurchase(productId, developerPayload);
    }
	
    private void restoreDatabase() {
        SharedPreferences prefs = m_activity.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }
    
	
	
	private class GoogleMarketPurchaseObserver extends PurchaseObserver {
        public GoogleMarketPurchaseObserver(Handler handler) {
			super(m_activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            if (supported) {
                restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            String transactionId = "";
            int requestId	= 0; 
            
            // Payload has the form "<transactionId>_<requestId>".
            if (developerPayload != null)
            {
            	int uPos = developerPayload.lastIndexOf("_");
            	transactionId =  developerPayload.substring(0, uPos);
            	requestId = Integer.decode(developerPayload.substring(uPos+1)).intValue();
       		}
            
            if (purchaseState == PurchaseState.PURCHASED) {
            	int shopItem = getAmountForSKU(itemId);
            	
            	Log.i(TAG, "Item purchased, transaction Id  " + transactionId + " request id " + requestId + " amount " + shopItem);
            	reportResult(requestId, HttpErrorCodeNoError, transactionId, shopItem);
            	                
                mOwnedItems.add(itemId);
            }
            else
            {
        		reportResult(requestId, HttpErrorCodeConnectionIssue, transactionId, 0);
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);

            int uPos = request.mDeveloperPayload.lastIndexOf("_");
        	String transactionId =  request.mDeveloperPayload.substring(0, uPos);
        	int requestId = Integer.decode(request.mDeveloperPayload.substring(uPos+1)).intValue();
            
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
            } 
            else if (responseCode == ResponseCode.RESULT_USER_CANCELED) 
            {
            	reportResult(requestId, HttpErrorCodeConnectionIssue, transactionId,0);
                Log.i(TAG, "user canceled purchase");
            }
            else {
            	reportResult(requestId, HttpErrorCodeConnectionIssue, transactionId,0);
                Log.i(TAG, "purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = m_activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
	
	private static final String DB_INITIALIZED = "db_initialized";
	
 
	
	static public void staticOnCreate(){
		if (m_googleMarketManager!=null)
		{
			m_googleMarketManager.onCreate();
		}
		
	}
	
	static public void staticOnStop(){
		if (m_googleMarketManager!=null)
		{
			m_googleMarketManager.onStop();
		}
	}
	
	static public void staticOnDestroy(){
		if (m_googleMarketManager!=null)
		{
			m_googleMarketManager.onDestroy();
		}
	}
	
	static public void staticOnStart(){
		if (m_googleMarketManager!=null)
		{
			m_googleMarketManager.onStart();
		}
	}
	
	static public void setContext(Activity activity)
	{
		m_googleMarketManager = new GoogleMarketManager(activity);
	}
	
	static public void staticRequestPurchase (int virtualOfferId, int requestId,String userMemberId)
	{
		if(m_googleMarketManager != null)
		{
			CatalogEntry purchaseOffer = null;
			
			for (CatalogEntry e : CATALOG) {
	            if (e.internalId == virtualOfferId) 
	               purchaseOffer = e;
	        }
			
			if (purchaseOffer != null)
			{
				String devPayLoad = userMemberId+"_"+Integer.toString(requestId);

				Log.i(TAG, "purchase request : " + purchaseOffer.sku + " " + devPayLoad);
				m_googleMarketManager.requestPurchase(purchaseOffer.sku, devPayLoad);
			}
			else	{
				Log.e(TAG, "no sku for id : " + virtualOfferId);
				
				reportResult(requestId, HttpErrorCodeMalformedURL, userMemberId, 0);
			}
		}
	}
	
		
}
