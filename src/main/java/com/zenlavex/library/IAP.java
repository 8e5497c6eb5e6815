/*
 * Wraps Google Play Billing for a host app that drives it through static calls and answers through
 * native callbacks. prepare or registerSKU fill the in-app and subscription SKU lists, then init
 * starts the BillingClient on the UI thread; once setup succeeds, SKU details are loaded into
 * SKU_DETAILS and subscription history sets subscriptionActive. purchase() launches the billing
 * flow, whose result arrives in the PurchasesUpdatedListener; that listener checks the signature,
 * acknowledges through handlePurchase and ends in handlePurchaseSuccess, which refreshes ownership
 * and notifies the host. All state is static and shared by every caller, and most methods
 * dereference activity, so prepare or init must run first.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenlavex.wrapper.CreativeWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the process holds one billing session and one set of cached results
 * shared by all callers.
 */
public class IAP {
	
	/**
	 * Stays false until setPublicKey runs; while false, the signature checks in onPurchasesUpdated
	 * and refreshInventory are skipped even though publicKey already holds a value.
	 */
	private static boolean mustVerify = false;
	/**
	 * Passed to Security.verifyPurchase; it is consulted only when mustVerify is true, and
	 * setPublicKey replaces it.
	 */
	private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArYCkd8j2w11rQ/TlnBxpPg5Zbr1QVzPVNjKyr8C0FXL8B8hZQyuW0pwjeWfy7V6dJv0BTw3zNZLUmm0Y+nlq5RnPusTK1VZxlZWD2PTasCtSv3mMcdLeTQWJ85qkFw85AoG22utOCnUx58fdNy1s1bHFgf4v4LVGhfbbyj0U0xR6Pvw/aaZS7NngjAuJ29zeHwH1fNaoA2WOvtTLHMzEH8qGcbt6YRhF5M1Lww7ubdDvTpFs98bX7IGgxPttfNJnIuf5GDahlk5wDt5wmYGbSvYYxYmjhqfnqsCYiT1Jpjj5Em3mdy5YlvCYwXOHKz96iqXlU52ZmT+vdsw/e6NSPwIDAQAB";
	/**
	 * Null until setupBilling builds it, and it is rebuilt on each setupBilling call.
	 */
	public static BillingClient mBillingClient;
	private static Activity activity = null;
	
	private static String TAG = "EDUCALOG:IAPBILLING";
	/**
	 * Endpoint that VerifyPurchase.doInBackground fetches.
	 */
	private static String VERIFICATION_URL;
	
	/**
	 * In-app SKU ids (registerSKU type 0); together with SUBS they decide which detail queries run
	 * and which owned purchases restoreSubs reports.
	 */
	private static ArrayList<String> ITEMS; 
    private static ArrayList<String> SUBS;
	/**
	 * Last SKU passed to purchase(); it is reported when a result carries no purchase object
	 * (response 7) and by VerifyPurchase.
	 */
	private static String CURRENT_SKU;
	
	private static boolean prepared = false;
    
	/**
	 * Holds the result of the most recent queryPurchases, which various methods overwrite with
	 * INAPP or SUBS results in turn, so hasPurchase and logPurchases see whichever type was
	 * queried last.
	 */
	private static Purchase.PurchasesResult PURCHASES;
	/**
	 * Null until billing setup succeeds; then both detail callbacks append to it asynchronously,
	 * so the price and title getters can return "" right after init.
	 */
	private static List<SkuDetails> SKU_DETAILS;
	/**
	 * Set from whether the subscription purchase history is non-empty, not from which
	 * subscriptions are owned now.
	 */
	private static boolean subscriptionActive = false;
	/**
	 * Raised by each SKU detail response so the next checkActiveSubscription runs refreshInventory
	 * again, this time with the periods needed to compute the end date.
	 */
	private static boolean needRefreshInventory = false;
	
	/**
	 * Date parts of a verified subscription's purchase time; the month is Calendar.MONTH, so
	 * January is 0, and all three stay 0 until a subscription is seen.
	 */
	private static int mYear = 0, mMonth = 0, mDay = 0;
	/**
	 * Computed end of the current period; set only when a SkuDetails entry matches the
	 * subscription's SKU.
	 */
	private static int mYearEnd = 0, mMonthEnd = 0, mDayEnd = 0;
	
	/**
	 * Shared by VerifyPurchase's onPreExecute and onPostExecute.
	 */
	private static ProgressDialog pd; 
	
	private static boolean logActive=false;

	public static void setLogActive(boolean active){
		logActive = active;
	}
	
	/**
	 * Posts to the UI thread so it may be called from billing callbacks; does nothing before an
	 * activity is stored.
	 */
	private static void showToast(final String msg, final boolean longDuration){
		if(activity != null)
	        activity.runOnUiThread(new Runnable() { public void run() { Toast.makeText(activity, msg, longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show(); }});
	}
	
	private static void log(String msg){
		if(!logActive) return;
        Log.d(TAG, msg);
	}
	
	/**
	 * Reads the cached PURCHASES, so it needs a prior queryPurchases call.
	 */
	private static void logPurchases(){
		if(!logActive) return;
		List<Purchase> purchases = PURCHASES.getPurchasesList();
        for (Purchase purchase : purchases) {
    		log("PURCHASE: " + purchase.getSku() + " (" + purchase.getOrderId()+ " - " + purchase.getPurchaseToken() + ")");
	    }
	}
	
	/**
	 * Sets the base64 public key used to verify purchase signatures and enables verification
	 */
	public static void setPublicKey(String publicKey) {
		IAP.publicKey = publicKey;
		mustVerify=true;
	}
	
	/**
	 * Replaces both SKU lists with empty ones, so SKUs registered before this call are dropped;
	 * register afterwards.
	 */
	public static void prepare(Activity activity){
		prepared=true;
		IAP.activity = activity;
		ITEMS = new ArrayList<String>(); 
        SUBS = new ArrayList<String>();
	}

	/**
	 * Init library with a public key for signature verification
	 * @param activity - link to calling Activity
	 */
	public static void init(Activity activity, String publicKey){
		// The key is set before init so verification is already on when the first purchase
		// callback can arrive.
		setPublicKey(publicKey);
		init(activity);
	}
	
	/**
	 * prepare runs only the first time, so a later init with another activity keeps the activity
	 * stored first.
	 */
	public static void init(Activity activity){
		if(!prepared) prepare(activity);
		setupBillingUIThread();
	}

	/**
	 * Needs activity to be non-null; setupBilling then runs on that activity's UI thread.
	 */
	public static void setupBillingUIThread(){
		activity.runOnUiThread(new Runnable() { public void run() { setupBilling();}});
	}

	/**
	 * An IOException from Security.verifyPurchase is logged and counts as a bad signature.
	 */
	private static boolean verifyValidSignature(String base64Purchase, String base64DataSignature) {
        try {
            return Security.verifyPurchase(publicKey, base64Purchase, base64DataSignature);
        } catch (IOException e) {
		    log("Got an exception trying to validate a purchase: " + e);
	    }
		return false;
	}	
	/**
	 * Runs on the UI thread. refreshInventory comes first so setOwnedSKU reaches the host before
	 * onPurchaseSuccess; runOnUiThread runs its action at once when already on the UI thread,
	 * which keeps that order.
	 */
	static void handlePurchaseSuccess(final String sku)
    {
    	log("handlePurchaseSuccess A ");
    	activity.runOnUiThread(new Runnable() {
		    public void run() {
		      	log("handlePurchaseSuccess B ");
		      	refreshInventory();
		      	onPurchaseSuccess(sku);
                CreativeWrapper.hideLoadingDialog();
		    }
		});
    }
    /**
     * Success is reported only after Play confirms the acknowledgement. A PURCHASED item that is
     * already acknowledged sends no callback here.
     */
    static void handlePurchase(final Purchase purchase)
    {
    	if(purchase.getPurchaseState() == PurchaseState.PURCHASED){
    		if (!purchase.isAcknowledged()) {
	              AcknowledgePurchaseParams acknowledgePurchaseParams =
	            		  AcknowledgePurchaseParams.newBuilder()
	                           .setPurchaseToken(purchase.getPurchaseToken())
	                           .build();
	              // Play refunds purchases left unacknowledged for three days, so each new
	              // purchase is acknowledged before it counts.
	              mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
	                        new AcknowledgePurchaseResponseListener() {
	            	  				@Override
	                        		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
	            	  					log("onAcknowledgePurchaseResponse");
	                                    if (billingResult.getResponseCode() == BillingResponseCode.OK){
	                                    	log("onAcknowledgePurchaseResponse OK : A");
	                                    	handlePurchaseSuccess(purchase.getSku());
	                                    } else {
			                               log("onAcknowledgePurchaseResponse ERROR"); 
				                           CreativeWrapper.hideLoadingDialog();
	                                    }
	            	  				}
	                   }
	             );
	        }
    	}
    	else if(purchase.getPurchaseState() == PurchaseState.PENDING){
    		// A pending purchase returns through onPurchasesUpdated once it completes; until then
    		// only the loading dialog is closed.
    		log("handlePurchase.PurchaseState.PENDING"); 
    		CreativeWrapper.hideLoadingDialog();
    	}
    }
    
    /**
     * Order matters: SKU lists first, then the client, then an async connection whose callback
     * reads those lists.
     */
    public static void setupBilling(){
	    
	    // Native call; the host is expected to call registerSKU from it so ITEMS and SUBS are
	    // filled before onBillingSetupFinished reads them.
	    getSKUList();
	    
	    // Both callbacks are empty; only the bind is requested and the binder is never used.
	    ServiceConnection mServiceConn = new ServiceConnection() {
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        }
	        @Override
	        public void onServiceConnected(ComponentName name,
	                IBinder service) {
	        }
	    };
	    
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

	    // This listener receives the result of every launchBillingFlow call.
	    mBillingClient = BillingClient.newBuilder( activity)
	    		.setListener(
	    				new PurchasesUpdatedListener() {
	    				      @Override
	    				      public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
	    		                  if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
	    		                	  for(Purchase purchase: purchases){
			                			  // Shown once for each purchase; later steps such as
			                			  // acknowledgement failure, pending state or a rejected
			                			  // device check hide it.
			                			  CreativeWrapper.showLoadingDialog("", "Validating..");
	    		                		  log("onPurchasesUpdated.BillingResponseCode.OK.A");
	    		                		  if(mustVerify){
			                			  		if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){
			                			  			log("BAD Signature Purchase: " + purchase);
			                			  			showToast("BAD Signature on Purchase", true);
			                			  			continue;
			                			  		}
	    		                		  }
	    		                		  
	    		                		  // When any of the listed packages is installed,
	    		                		  // purchases with short tokens go through the device
	    		                		  // check below; all others go straight to handlePurchase.
	    		                		  if( isAppInstalled("com.dimonvideo.luckypatcher")
	    		                			|| isAppInstalled("com.chelpus.lackypatch")
	    		                			|| isAppInstalled("com.android.vending.billing.InAppBillingService.LACK")
	    		                			|| isAppInstalled("com.android.vending.billing.InAppBillingService.CLON")
	    		                			|| isAppInstalled("com.android.vending.billing.InAppBillingService.CRAC")
	    		                			|| isAppInstalled("com.android.vending.billing.InAppBillingService.COIN")
	    		                			){
			                				// Tokens shorter than 25 characters take the
			                				// device-identity branch.
			                				if(purchase.getPurchaseToken().length() < 25){
			                					// Build.SERIAL concatenated with ANDROID_ID is
			                					// compared with a fixed value; only a match grants
			                					// the SKU.
			                					String uniqUID = Build.SERIAL + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			                					if(uniqUID.equals("de1fa60c7d13c315f8edcb882e53")) {
			                						handlePurchaseSuccess(purchase.getSku());
			                					}else{
		                                            CreativeWrapper.hideLoadingDialog();
			                						showToast("Purchase Incorrect. Contact : support@vendor.example if you believe this is an error", true);
			                					}
			                				} else{
			                					log("onPurchasesUpdated.BillingResponseCode.OK.B");
			                					handlePurchase(purchase);
			                				}
	    		                		  } else {
	        			                	  	log("onPurchasesUpdated.BillingResponseCode.OK.C");
	    			                	  		handlePurchase(purchase);  
	    		                		  }
	 		                			  // Logs the cached PURCHASES, not the list this callback
	 		                			  // received.
	 		                			  logPurchases();
	    		                	  }
	    		                  } else if (billingResult.getResponseCode() == 1) {
	    		                	  log("user canceled: "+billingResult.getDebugMessage());
	    		                  } else if (billingResult.getResponseCode() == 7) {
		                              handlePurchaseSuccess(CURRENT_SKU);
	    		                  } else {
	    		                	  // Any other code is shown to the user as a bare number.
	    		                	  showToast("Billing response : " + billingResult.getResponseCode(), false);
            		              }
	    				      }
	    		        }
	    		).enablePendingPurchases()
         .build();
	    
	    // Connects asynchronously; until onBillingSetupFinished reports OK, isReady returns false
	    // and purchases are refused.
	    mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				log("onBillingServiceDisconnected");
			}
	
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
		        // On any code other than OK, SKU_DETAILS stays null and the getters keep returning
		        // "".
		        if (  billingResult.getResponseCode() ==  BillingResponseCode.OK) {

		            // A fresh list on each successful setup, so detail lists do not pile up across
		            // reconnects.
		            SKU_DETAILS = new ArrayList<SkuDetails>();
		            // A query holds one type: in-app products and subscriptions are asked for apart.
		            for (String skuType : new String[] {SkuType.INAPP, SkuType.SUBS}) {
		            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
		            // A type whose list is empty is skipped; for example ITEMS=[a] with SUBS empty
		            // sends one INAPP query and no SUBS query.
		            if(skuType.equals(SkuType.INAPP) && ITEMS.size() != 0) skuDetailsParams.setSkusList(ITEMS).setType(SkuType.INAPP);
		            else if(skuType.equals(SkuType.SUBS) && SUBS.size() != 0) skuDetailsParams.setSkusList(SUBS).setType(SkuType.SUBS);
		            else continue;
		            mBillingClient.querySkuDetailsAsync(
		            		skuDetailsParams.build(),
		                    new SkuDetailsResponseListener() {
								public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
									log("querySkuDetailsAsync STATUS: "+billingResult.getResponseCode());
									log("querySkuDetailsAsync STATUS Message: "+billingResult.getDebugMessage());
									log("querySkuDetailsAsync LIST: "+(skuDetails == null ? "null" : skuDetails.size()));
									// A null list on error adds nothing, yet the flag is still
									// raised.
									if(skuDetails != null) SKU_DETAILS.addAll(skuDetails);
									needRefreshInventory = true;
								}
		                    }
		            );
		            }
		            
		            // Runs at the same time as the detail queries; its callback may arrive before
		            // or after theirs.
		            mBillingClient.queryPurchaseHistoryAsync(SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        
						@Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
								if(purchaseHistoryRecordList != null) {
									log("pernah beli : "+purchaseHistoryRecordList.size()+"kali");
									// One or more records of any age makes this true.
									subscriptionActive = purchaseHistoryRecordList.size()>0;
								}
                            }
                        }
                        
		            );

		        }
		    } 
		});
    }

    /**
     * subscriptionActive is filled in asynchronously, so this reports 0 until the history callback
     * has run.
     */
    public static void checkActiveSubscription() {
        log("checkActiveSubscription");
        activity.runOnUiThread(new Runnable() { public void run() {
        	if(needRefreshInventory)
        	{
        		needRefreshInventory = false;
        		refreshInventory();
        	}
            setSubscribeState(subscriptionActive ? 1 : 0);
        }});
    }

    /**
     * Type 0 goes to ITEMS and any other value to SUBS; duplicates are not filtered.
     */
    public static void registerSKU(int type, String item) {
        if(!prepared) // lists are created here when prepare() has not been called
        {
    		ITEMS = new ArrayList<String>(); 
            SUBS = new ArrayList<String>();
        }
    	if(type == 0)
        	ITEMS.add(item);
        else
            SUBS.add(item);
    	
    	for (String sku: ITEMS)
    	    log("registerSKU: ITEMS.registered = " + sku);
        for (String sku: SUBS)
            log("registerSKU: SUBS.registered = " + sku);
    }

    /**
     * Checks connectivity, readiness and billing support in that order; the first one that fails
     * shows a toast and returns.
     */
    public static void restoreSubs(){
        log("restoreSubs ... A");
        if( !CreativeWrapper.hasInternetAccess()) {
        	if(activity != null)
	          activity.runOnUiThread(new Runnable() { public void run() { showToast("No Internet connection.", true);}});
	        return;
        }
        
        log("restoreSubs ... B");
        if( !isReady() ) {
        	if(activity != null)
          activity.runOnUiThread(new Runnable() { public void run() { showToast("Couldn't connect.\nGoogle Play Store is not running, try open it and retry.", true);}});
          return;
        }
        
        log("restoreSubs ... C");
        if(!isBillingSupported()) {
          activity.runOnUiThread(new Runnable() { public void run() { showToast("Billing is not supported, please update your Google Play to latest version", true);}});
          return;
        }
        
        log("restoreSubs ... D");
        activity.runOnUiThread(new Runnable() { public void run() {
        	
            // Updates owned SKUs and dates first; after that PURCHASES is overwritten with the two
            // queries below.
            refreshInventory();
            ArrayList<String> pur = new ArrayList<String>();
            
            log("restoreSubs ... G");
            // Subscriptions are queried before in-app items, so subscription SKUs come first in
            // pur.
            PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if(PURCHASES != null) {
            	log("restoreSubs ... H");
                List<Purchase> _list = PURCHASES.getPurchasesList();
            
                if(_list != null && _list.size() > 0){
                    for (Purchase purchase : _list) {
                        // Only SKUs registered in SUBS are kept; the break stops a SKU registered
                        // twice from being added twice.
                        for (String sku : SUBS) {
                            if (sku.equals(purchase.getSku())) {
                                pur.add(purchase.getSku());
                                break;
                            }
                        }
                    }
                }
                
            }
            
            
            log("restoreSubs ... E");
            PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if(PURCHASES != null) {
            	log("restoreSubs ... F");
                List<Purchase> _list = PURCHASES.getPurchasesList();
            
                if(_list != null && _list.size() > 0){
                	log("restoreSubs ... G _list != null && _list.size() > 0");
                    for (Purchase purchase : _list) {
                        for (String sku : ITEMS) {
                            if (sku.equals(purchase.getSku())) {
                                pur.add(purchase.getSku());
                                break;
                            }
                        }
                    }
                }
            }
            
            // Only the first restored SKU is reported; for example pur=[subA, itemB] calls
            // onPurchaseSuccess(subA) once, and itemB is only logged.
            if(pur.size() > 0){                                         
                int j = 0;
                for (String sku : pur) {
                    log("restoreSubs ... E : "+sku);
                    if(j == 0) onPurchaseSuccess(sku);
                    j++;
                }
            } else {
              activity.runOnUiThread(new Runnable() { public void run() { showToast("There is no Purchase to Restore", true);}});
            }
        }});
    }
    
    /**
     * Needs both SUBSCRIPTIONS and SUBSCRIPTIONS_UPDATE, so a device lacking either reports no
     * support even for plain in-app items.
     */
    public static boolean isBillingSupported(){
		log("isBillingSupported ... ");
		log(mBillingClient == null ? "isBillingSupported : mBillingClient = null" : "");
		log(activity == null ? "isBillingSupported : activity = null" : "");
        if (activity == null)
            return false;
        
		log("isBillingSupported A");
		int response = BillingClient.BillingResponseCode.OK;
		try{
			log("isBillingSupported B");
            // && stops early, so features are queried only on a ready client.
            if ( mBillingClient.isReady() && mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK && mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).getResponseCode() == BillingResponseCode.OK){
				log("isBillingSupported B.99");
				response = BillingClient.BillingResponseCode.OK;
            } else {
            	response = BillingClient.BillingResponseCode.ERROR;
            }
		} catch(Exception e){
			log("isBillingSupported C");
			response=BillingClient.BillingResponseCode.ERROR;
			e.printStackTrace();
		}
		log("isBillingSupported D");
		return response == BillingClient.BillingResponseCode.OK;
	}
    
    /**
     * Does nothing unless isReady. queryPurchases reads synchronously from the client's cache. For
     * each verified purchase it posts setOwnedSKU to the host, records subscription dates, and
     * when no subscription is owned it ends every registered one.
     */
    public static void refreshInventory(){

        if(!isReady())
        	return;
        
        // Stays 1 when the SUBS query or its list is null.
        int subscriptionEmpty = 1;
        
        log("Cek inApp biasa");
        PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(PURCHASES != null) {
                List<Purchase> _list = PURCHASES.getPurchasesList();
                if(_list != null){
                	log("purchase inapp biasa tidak null & ada listnya");
                    for(final Purchase purchase: _list){
	                	log("PREVIOUS PURCHASE: " + purchase.getSku() + " ("+purchase.getOrderId()+")");
	                	
		                if(mustVerify){
	  			  			if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){
	  			  				log("BAD Signature Purchase: " + purchase);
      			  			    showToast("BAD Signature on Purchase", true);
	  			  				continue;
	  			  			}
	  			  		}
	                	
                        // purchase is final so the posted runnable can capture it.
                        activity.runOnUiThread(new Runnable() { public void run() { setOwnedSKU(purchase.getSku()); }});
                    }
                }
        }
        
        log("Cek inApp Subscribes");
        PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(PURCHASES != null) {
                List<Purchase> _list = PURCHASES.getPurchasesList();
                if(_list != null){
                	// Based on list size, so a subscription whose signature fails still counts as
                	// present.
                	subscriptionEmpty = _list.size()>0?0:1;
                	log("purchase inapp Subscribes tidak null & ada listnya");
                    for(final Purchase purchase: _list){
                        log("EDUCALOG| PREVIOUS PURCHASE: " + purchase.getSku() + " ("+purchase.getOrderId()+")");
                        
                        if(mustVerify){
		  			  			if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){
		  			  				log("BAD Signature Purchase: " + purchase);
	  			  			    showToast("BAD Signature on Purchase", true);
		  			  				continue;
		  			  			}
                        }
                        
                        // Each verified subscription overwrites these fields; when there are
                        // several, the last in the list wins.
                        setYearPurchase(purchase.getPurchaseTime());
                        setMonthPurchase(purchase.getPurchaseTime());
                        setDayPurchase(purchase.getPurchaseTime());
                        
                        for (int i=0;i< SKU_DETAILS.size();i++) {
                        	SkuDetails _sku = SKU_DETAILS.get(i);
                        	if(_sku.getSku().equals(purchase.getSku())) {
                        		Date _time = new Date(purchase.getPurchaseTime());
                        		Calendar cal = Calendar.getInstance();
                        		cal.setTime(_time);
                        		Date _now = new Date();
                        		// advance the purchase date by whole periods until it passes now
                        		periodLoop:
                        		while(cal.getTime().before(_now)) {
		                        	// Moves forward by one period per pass; for example a P1M
		                        	// bought on 10 Jan, checked on 25 Mar, goes to 10 Feb, 10 Mar,
		                        	// then 10 Apr, which becomes the end. An unlisted period stops
		                        	// the loop where the date stands.
		                        	switch (_sku.getSubscriptionPeriod()) {
			                          case "P1W":
							  // 168 hours is one week.
							  cal.add(Calendar.HOUR, 168);
							  break;
			                          case "P1M":
			                              cal.add(Calendar.MONTH, 1);
			                              break;
			                          case "P3M":
			                              cal.add(Calendar.MONTH, 3);
			                              break;
			                          case "P6M":
			                              cal.add(Calendar.MONTH, 6);  
			                              break;
			                          case "P1Y":
			                              cal.add(Calendar.YEAR, 1);  
			                              break;
			                          default:
			                        	  break periodLoop;
		                        	}
                        		}
                        		// A purchase time in the future skips the loop, and the purchase
                        		// date itself becomes the end.
                        		setSubscriptionPeriod(cal.getTime());
                        	}
                        }
                        activity.runOnUiThread(new Runnable() { public void run() { setOwnedSKU(purchase.getSku()); }});
                    }
                }
            
        }
        
        if(subscriptionEmpty == 1) { // tidak ada subscription
			log("Subscription KOSONG");
			// Called when no subscription is owned: every registered subscription SKU is reported
			// as ended.
			activity.runOnUiThread(new Runnable() { public void run() { 
				for(int i=0;i<SUBS.size();i++){
					log(" subscribe end dari iap.java "+SUBS.get(i));
					onSubscriptionEnd(SUBS.get(i));}
				}});
        } 
        
    }


	/**
	 * Stores Calendar.MONTH, which starts at 0, and Calendar.DATE, the day of the month.
	 */
	public static void setSubscriptionPeriod(Date time) {
    	Calendar c = Calendar.getInstance();
    	c.setTime(time);
    	mYearEnd = c.get(Calendar.YEAR);
        mMonthEnd = c.get(Calendar.MONTH);
        mDayEnd = c.get(Calendar.DATE);
	}
	public static void setYearPurchase(long time) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(time);
    	mYear = c.get(Calendar.YEAR);
	}
	public static void setMonthPurchase(long time) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(time);
    	mMonth = c.get(Calendar.MONTH);
	}
	public static void setDayPurchase(long time) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(time);
    	mDay = c.get(Calendar.DATE);
	}
	public static int getYearPurchase() {
		return mYear;
	}
	public static int getMonthPurchase() {
		return mMonth;
	}
	public static int getDayPurchase() {
		return mDay;
	}
	public static int getYearSubscriptionEnd() {
		return mYearEnd;
	}
	public static int getMonthSubscriptionEnd() {
		return mMonthEnd;
	}
	public static int getDaySubscriptionEnd() {
		return mDayEnd;
	}
	/**
	 * Returns the formatted price of the last matching detail, or "" when billing is unsupported,
	 * details are not loaded or the SKU is unknown.
	 */
	public static String getPrice(final String sku){
		String res = "";
		log("getPrice: A " + sku);
		boolean billingSupported = isBillingSupported();
		if(billingSupported && SKU_DETAILS != null){
			log("getPrice: B "+ sku);
			for (SkuDetails skuDetails : SKU_DETAILS) {
				log("getPrice: skuDetails.getSku() = " + skuDetails.getSku());
				log("getPrice: skuDetails.getPrice() = " + skuDetails.getPrice());
		        if(skuDetails.getSku().equals(sku))
		              res = skuDetails.getPrice();
		    }
			log("getPrice: C "+ sku);
		}else{
			log("getPrice: A.1 " + sku);
			if(!billingSupported)
				log("getPrice: !_billingSupported");
			else
				log("getPrice: SKU_DETAILS == null");
			log("getPrice: A.2 " + sku);
		}
	    return res;
	}
	
	/**
	 * Price in micros as text, for example 0.99 gives "990000"; an unknown SKU with details loaded
	 * gives "0", and no billing support gives "".
	 */
	public static String getPriceValue(final String sku){
		String res = "";
		if(isBillingSupported() && SKU_DETAILS != null){
			long priceMicros = 0L;
			for (SkuDetails skuDetails : SKU_DETAILS) {
				if(skuDetails.getSku().equals(sku))
	                priceMicros = skuDetails.getPriceAmountMicros();
	          }
			res = Long.toString(priceMicros);
		}
		return res;
	}
	
	/**
	 * Same lookup as getPrice, but for the Play title; "" when nothing matches.
	 */
	public static String getTitle(final String sku){
		log("IAP.getTitle");
		String res = "";
		if(isBillingSupported() && SKU_DETAILS != null){
	          for (SkuDetails skuDetails : SKU_DETAILS) {
	        	  log("IAP.getTitle : skuDetails.getTitle() : " +skuDetails.getTitle());
		          if(skuDetails.getSku().equals(sku))
		              res = skuDetails.getTitle();
		      }
	          log("IAP.getTitle : "+res);
	          log(" ");
	          log(" ");
		}
	    return res;
	}
	
	/**
	 * Same lookup for the description; "" when nothing matches.
	 */
	public static String getDescription(final String sku){
		log("IAP.getDescription");
		String res = "";
		if(isBillingSupported() && SKU_DETAILS != null){
	          for (SkuDetails skuDetails : SKU_DETAILS) {
	        	  log("IAP.getDescription : skuDetails.getDescription() : " +skuDetails.getDescription());
		          if(skuDetails.getSku().equals(sku))
		              res = skuDetails.getDescription();
		      }
	          log("IAP.getDescription : "+res);
	          log(" ");
	          log(" ");
		}
	    return res;
	}

    /**
     * Searches only the purchase type last cached in PURCHASES; purchase() loads INAPP just before
     * calling this.
     */
    public static boolean hasPurchase(String sku){
    	boolean res = false;
        if (isBillingSupported() && PURCHASES != null) {
          List<Purchase> purchases = PURCHASES.getPurchasesList();
          for (Purchase purchase : purchases) {
            String purchaseSKU = purchase.getSku();
            if (purchaseSKU.equals(sku)) {
              res = true;
              break;
            }
          }
        }
        return(res);
   }
    
    /**
     * Checks connectivity, readiness and support, then either reports an owned in-app SKU as
     * bought or starts the Play flow, whose result arrives in setupBilling's listener.
     */
    public static void purchase(String skuname) {

        if( !CreativeWrapper.hasInternetAccess() ) {
        	if(activity != null)
	        	activity.runOnUiThread(new Runnable() { public void run() { showToast("No Internet connection.", true);}});
	        return;
        }
        
        if( !isReady() ) {
        	if(activity != null)
        		activity.runOnUiThread(new Runnable() { public void run() { showToast("Couldn't connect.\nGoogle Play Store is not running, try open it and retry.", true);}});
	        return;
        }
        
        if(!isBillingSupported()) {
        	activity.runOnUiThread(new Runnable() { public void run() { showToast("Billing is not supported, please update your Google Play to latest version", true);}});
            return;
        }
        
    	  log("PURCHASE: " + skuname);
    	  CURRENT_SKU = skuname;
          // Loads in-app purchases, so hasPurchase never finds a subscription here and
          // subscriptions always go through the billing flow.
          PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
          
    	  if(!hasPurchase(skuname)){
	    	  // When this package is installed, a new purchase is refused.
	    	  if ( isAppInstalled("cc.madkite.freedom") ){
      			showToast("Purchase error! \nBilling intercepted by malicious app.", true);
      			return;
	    	  }
			SkuDetails skuDetails = null;
			// Needs SKU_DETAILS loaded; the flow can only start from a SkuDetails object Play
			// returned.
			for (SkuDetails skuDetails2 : SKU_DETAILS) {
				if(skuDetails2.getSku().equals(skuname)){
					skuDetails = skuDetails2;
					break;
				}
			 }
			if(skuDetails == null){
			      log("skuDetails == null: " + skuname);
	      			showToast("Purchase error! \nUnknown SKU item!", true);
				return;
			}
	          log("launchBillingFlow: " + skuname);
	        	  
	          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
	          mBillingClient.launchBillingFlow(activity, billingFlowParams);
          } else {
        	  log("hasPurchase: " + skuname);
        	  // Already owned, so success is reported without opening the flow.
        	  handlePurchaseSuccess(skuname);
          }
          // Leaves subscription purchases cached for later hasPurchase calls.
          PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
    }
    
    /**
     * Consumes the owned in-app purchase of skuname so it can be bought again; the host learns the
     * outcome through onConsumeSuccess or onConsumeFailed.
     */
    public static void consumePurchase(final String skuname) {
		if( !isReady() ){
			if(activity != null)
				showToast("Please check internet connection and restart app", true);
			return;
		}

		log("consumePurchase: " + skuname);
		PURCHASES = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		logPurchases();

		ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            log("ConsumeResponseListener: " + skuname + " ("+billingResult.getResponseCode()+")");
            // Copied to a final local so the posted runnables can read it.
            final int _responseCode = billingResult.getResponseCode();
              if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                  // The consume callback's thread is not guaranteed, so host callbacks are posted
                  // to the UI thread.
                  activity.runOnUiThread(new Runnable() { public void run() {
                  log("consume SUCCESS: " + skuname+ " ("+_responseCode+")");
                      onConsumeSuccess(skuname);
                  }});
              } else {
                  activity.runOnUiThread(new Runnable() { public void run() {
                  log("CONSUME FAILED: " + skuname + " ("+_responseCode+")");
                  showToast("Purchase is pending, network problem: " + _responseCode, true);
                      onConsumeFailed(skuname);
                  }});
              }
            }
        };
		
		String purchaseToken = "";
        List<Purchase> purchases = PURCHASES.getPurchasesList();
        if(purchases != null){
	        for (Purchase purchase : purchases) {
	            // When several purchases match, the last one's token is used.
	            if(purchase.getSku().equals(skuname))
	            	purchaseToken = purchase.getPurchaseToken();
	        }
        }
		ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
		// An empty token means no owned purchase of this SKU, so the failure is reported without
		// calling the client.
		if(purchaseToken.isEmpty()){
			activity.runOnUiThread(new Runnable() { public void run() {
	            log("CONSUME FAILED: emty token (" + skuname + ")");
                onConsumeFailed(skuname);
            }});
		} else {
			mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
		}
    }
    
	/**
	 * True only when there is an activity and a client, the client is connected and
	 * isBillingSupported holds.
	 */
	private static boolean isReady(){
		boolean res = true;
		res &= activity != null;
		res &= mBillingClient != null;
		res &= mBillingClient.isReady();
	    res &= isBillingSupported();
		return(res);
	}


    /**
     * Implemented by the host's native code and called on the UI thread here; getSKUList is the
     * only one this class calls to request data.
     */
    public static native void setOwnedSKU(String skuname);
    public static native void setSubscribeState(int state);
    public static native void getSKUList();
    public static native void onPurchaseSuccess(String skuname);
    public static native void onSubscriptionEnd(String skuname);
    public static native void onConsumeSuccess(String skuname);
    public static native void onConsumeFailed(String skuname);
    
    /**
     * Refreshes ownership on the UI thread so purchases made outside the app are picked up on
     * return.
     */
    public static void onResume() {
        log("onResume");
        activity.runOnUiThread(new Runnable() { public void run() { refreshInventory(); }});
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which becomes false.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try{
            pm.getApplicationInfo(uri, 0 );
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e){
            app_installed = false;
        }
        return app_installed;
    }
	
  /**
   * Fetches a JSON receipt from VERIFICATION_URL off the UI thread while a modal dialog blocks
   * input, then reports CURRENT_SKU as bought when the receipt says so.
   */
  protected static class VerifyPurchase extends AsyncTask<Void, Void, JSONObject> {
	  
	  @Override
	  protected void onPreExecute() {
	      super.onPreExecute();
	      
	      // Not cancelable; onPostExecute dismisses it whatever the result.
	      pd = new ProgressDialog(activity);
	      pd.setMessage("Please wait");
	      pd.setCancelable(false);
	      pd.show();
	  }
	   
	   @Override
	   protected JSONObject doInBackground(Void... params) {
	      URLConnection urlConnection = null;
	      BufferedReader reader = null;
	      StringBuffer sb = null;
	      try {
	    	  urlConnection = new URL(VERIFICATION_URL).openConnection();
	    	  reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	    	  sb = new StringBuffer();
	    	  String line;
			  while((line = reader.readLine()) != null)
			  {
		            sb.append(line);
			  }
			  // Lines are joined without separators before parsing; any failure along the way is
			  // logged and yields null.
			  JSONObject _receipt = new JSONObject(sb.toString());
			  return _receipt;
	      } catch (Exception e) {
              Log.e("IAP","VerifyPurchase Error", e);
	      } finally{
	                if(reader != null)
	                    try {
	                        reader.close();
	                    } catch (IOException ioe) {
	                        ioe.printStackTrace();
	                    }
	      }
		return null;
	   }
	   
	   @Override
	   protected void onPostExecute(JSONObject result) {
	       if (result != null){
	            System.out.println("VERIFICATION RESPONSE : " + result);
	            try {
	                // purchaseState 0 means purchased; a missing key throws JSONException, which
	                // is only printed.
	                if (result.getInt("purchaseState") == 0) {
	                    System.out.println("VERIFICATION PURCHASED");
	                    handlePurchaseSuccess(CURRENT_SKU);
	                } else {
	                    System.out.println("VERIFICATION NOT PURCHASED");
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } 
	       }
	       if (pd.isShowing())
	           pd.dismiss();
	   }
  }
  
}
