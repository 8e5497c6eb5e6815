/*
 * Hosts the Cocos2d-x game activity and ties its lifecycle to the ad, billing, Firebase and
 * notification wrappers. onCreate stores the instance in a static field, initializes each wrapper,
 * and registers a receiver that refreshes the purchase inventory on the UI thread when a
 * purchase-update broadcast arrives. onDestroy ends the billing connection and unregisters that
 * receiver. Ad audio is muted while paused or stopped and restored on resume. A nested messaging
 * service turns incoming push notifications into local ones that open the app's launch activity.
 */
package com.zenlavex.marbellogicadventures;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobRewardedVideoWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate and never cleared here, so the receiver and other static callers can reach
	 * the running activity.
	 */
	public static Activity activity;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the refresh until onCreate has assigned the activity, because runOnUiThread
			// needs an instance.
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IAP.refreshInventory();	
					}
				});			
			}
		}
	};
	
	
	public static class FirebaseNotificationReceiver extends FirebaseMessagingService {
		@Override
		public void onMessageReceived(RemoteMessage message) {
			// Data-only messages have no notification part and are dropped without showing
			// anything.
			if (message.getNotification() == null)
				return;

			Map<String, String> data = message.getData();

			// Each data pair is added as an extra before createNotification, so the shown
			// notification carries the payload.
			if (data != null)
				for (String key : data.keySet())
					CreativeWrapper.addNotificationExtra(key, data.get(key));

			String packageName = getPackageName();
			// The target class comes from the package's launch intent, so tapping opens whichever
			// activity the manifest marks as launcher.
			CreativeWrapper.createNotification(this,
					getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName(),
					"ic_launcher",
					message.getNotification().getTitle(),
					message.getNotification().getBody()
			);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		// Keep Screen ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		FirebaseWrapper.init(this);
		
		CreativeWrapper.initWrapper(
				this,
				getResources().getString(R.string.app_name),
				"1.0",
				getPackageName(),
				"Educa+Studio"
		);
		
		IAP.setLogActive(true);
		IAP.init(this);
		OfflineAdsActivity.initTimer(this, 180);
		
		AdMobWrapper.initWithAppID(this, getResources().getString(R.string.ADMOB_APP_ID));
		AdMobInterstitialAdsWrapper.init
				(this,
						getResources().getString(R.string.ADMOB_INTERSTITIAL_ID),
						R.drawable.android_free_download595,
						"com.zenlavex.marbeltatasurya",
						true);
		AdMobRewardedVideoWrapper.init(this, getResources().getString(R.string.ADMOB_REWARDED_ID), true);
		
		// This registration is paired with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(broadcastReceiver, intentFilter);		
	}

	@Override
	public void onStart(){
		super.onStart();
		AdMobWrapper.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobileAds volume ranges from 0 (muted) to 1 (full), so ads play at full volume only
		// while resumed.
		MobileAds.setAppVolume(1);
		AdMobWrapper.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobileAds.setAppVolume(0);
		AdMobWrapper.onPause(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		MobileAds.setAppVolume(0);
		AdMobWrapper.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdMobWrapper.onDestroy(this);
		// Relies on IAP.init in onCreate having set mBillingClient.
		IAP.mBillingClient.endConnection();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onBackPressed()
	{
		// The ad wrapper gets the back press first, and the default handling runs only when it
		// returns false.
		if (!AdMobWrapper.onBackPressed())
			super.onBackPressed();
	}

}
