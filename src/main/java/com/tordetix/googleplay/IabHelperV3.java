/*
 * Connects the app to the Google Play in-app billing service (API version 3) and wraps its calls
 * for listing, consuming and buying one-time "inapp" items. Nearly all state is static. The
 * constructor stores the application context and package name, and init() binds the service. The
 * connection callback sets the ready flag only after isBillingSupported answers OK. getPurchases,
 * consumePurchases and purchase each check that flag first and otherwise return an empty list, 0
 * or a listener error. purchase starts the buy flow and keeps the listener; the hosting activity
 * must forward its activity results to handleActivityResult, which reports once to that listener
 * and clears it.
 */
package com.tordetix.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.tordetix.core.script.VMExcutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface between the local application and the GooglePlay's IabService(.apk)
 */
public class IabHelperV3 {
	// Response codes returned by IabService
	public static final int BILLING_RESPONSE_RESULT_OK = 0; //Success.
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; //Billing API version is not supported for the type requested.
	
	// In-applicaton billing service version
	public static final int BILLING_API_VERSION = 3;
	
	// Application package name
	public static String packageName = null;
	
	// Type of inappproduct
	public static final String ITEM_TYPE_INAPP = "inapp";
	
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	
	// Request code for the purchase
	public static final int REQUEST_CODE = 10301;
	
	// Object to access the IabService.apk
	static IInAppBillingService mService;
	/**
	 * Replaced each time init() reaches the bind step. It is kept so a previous binding can be
	 * unbound, and so dispose() knows whether anything is bound.
	 */
	static ServiceConnection mServiceConn;
	
	/**
	 * Application context taken in the constructor; init(), dispose() and purchase() all use it,
	 * so an instance must be constructed before any of them runs.
	 */
	static Context mContext;
	
	// Base64-encoded public key
	String mSignatureBase64 = null;
	
	// Listen purchasing result
	static IabPurchaseListenerV3 mPurchaseListener;
	
	// GooglePlay service is ready or not
	static boolean ready = false;
	
	/**
	 * True only after the service connected and reported version 3 support for inapp items;
	 * dispose() resets it, while onServiceDisconnected only clears mService.
	 */
	public static boolean isReady() {
		return ready;
	}
	
	/**
	 * Only stores the context, the key in mSignatureBase64 and the package name; no binding
	 * happens until init().
	 */
	public IabHelperV3(Context ctx, String base64PublicKey) {
		
		// Retain app context
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		packageName = mContext.getPackageName();
	}
	
	public void init() {
		// Once ready, repeated calls return at once instead of rebinding.
		if(!ready) {
			// Create the intent
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");	// a service intent must be explicit from API 21
			PackageManager packageManager = mContext.getPackageManager();
			
			// Check whether GP service is available or not
			List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(serviceIntent, 0);
			// When no service resolves, nothing is bound and ready stays false, so every later
			// call fails its ready check.
			if(resolveInfos.isEmpty()) {
				// GP service is not available on device
				Log.e("IabHelper", "Billing service unavailable on device.");
				
			} else {
				// Bind service to connect
				if(mServiceConn != null)
					mContext.unbindService(mServiceConn);
				
				// The callbacks arrive asynchronously after bindService returns, so ready is still
				// false right after init() returns.
				mServiceConn = new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mService = null;
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						mService = IInAppBillingService.Stub.asInterface(service);
						
						// Check the billing service v3 is available or not
						try {
							// ready becomes true only on response 0; any other code is logged and
							// leaves the helper unusable until init() binds again.
							int response = mService.isBillingSupported(BILLING_API_VERSION, packageName, ITEM_TYPE_INAPP);
							if(response != BILLING_RESPONSE_RESULT_OK) {
								Log.e("IabHelper", "In-app billing version " + BILLING_API_VERSION + " is not supported for " + packageName + "(" + response + ")");
							} else {
								ready = true;
							}
						} catch (RemoteException e) {
							// A failed remote check leaves ready false but keeps the binding in
							// place.
							e.printStackTrace();
						}
					}
				};
				// The boolean result of bindService is not used; success is judged only through
				// onServiceConnected.
				mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Owned in-app purchases that are not consumed yet
	 * @return Vector<String[]>
	 * 			
	 * 			String[0]: responseData
	 * 			String[1]: responseSignature
	 */
	public static Vector<String[]> getPurchases() {
		// Stays empty when not ready, on missing keys or on a first non-OK response. When a later
		// page fails or throws, the pages already gathered are still returned.
		Vector<String[]>vecPurchases = new Vector<String[]>();
		String continueToken = null;
		
		if(!ready) {
			Log.e("getPurchases", "GooglePlay service is not ready.");
			return vecPurchases;
		}
			
		try {
			// Pages through owned items. The first call passes a null token, and each later call
			// passes INAPP_CONTINUATION_TOKEN from the previous bundle, until a bundle lacks that
			// key.
			while(true) {
				Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continueToken);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if(response != BILLING_RESPONSE_RESULT_OK)
					return vecPurchases;
				
				if(!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
						!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
						!ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					
					Log.e("IabeHelperV3", "Bundle returned from getPurchases() doesn't contain required fields.");
					return vecPurchases;
				}
				
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				
				// The i-th signature is paired with the i-th data string, e.g. two data entries
				// give {data0, sig0} and {data1, sig1}.
				for(int i=0; i<purchaseDataList.size(); i++) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					vecPurchases.add(new String[]{purchaseData, signature});
				}
				
				if(!ownedItems.containsKey("INAPP_CONTINUATION_TOKEN"))
					break;
				continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			}
		} catch(Exception e) {
		}
		
		return vecPurchases;
	}
	
	/**
	 * Consume purchase
	 * @param (data)	contain the 'purchaseToken'
	 * @return 1 - consume purchase result OK
	 * @return 0 - consume purchase failure
	 */
	public static int consumePurchases(String data) {
		// Returns 0 without touching the service when not ready.
		if(!ready) {
			Log.e("consumePurchases", "GooglePlay service is not ready.");
			return 0;
		}
		
		try {
			// Get 'purchaseToken'
			JSONObject jObj = new JSONObject(data);
			// data is the purchase JSON, as in String[0] of getPurchases or the first argument of
			// onPurchaseSuccess; only its purchaseToken field is used.
			String strToken = jObj.getString("purchaseToken");
			
			// Consume purchase
			int iResult = mService.consumePurchase(3, packageName, strToken);
			// 0 is the service's OK code. It is mapped to 1 and every other code to 0, so callers
			// never see the service's own code.
			if(iResult == 0) {
				// Result OK
				Log.e("IabHelper", "consumePurchases result OK!");
				return 1;
			} else {
				// Fail to consume purchase
				Log.e("IabHelper", "consumePurchases failure with error code " + iResult);
				return 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Malformed JSON, a missing purchaseToken or a failing remote call all end here with
			// 0.
			return 0;
		}
	}
	
	/**
	 * Clears ready first so the static calls fail fast. Nulling mServiceConn keeps a later init()
	 * from unbinding the same connection a second time.
	 */
	public static void dispose() {
		ready = false;
		if(mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
			mService = null;
		}
	}
	
	/**
	 * Errors go to the listener as 1 (not ready), 2 (non-OK response from getBuyIntent) and 3 (any
	 * exception while requesting or launching).
	 */
	public static void purchase(Activity act, String sku, String extraData, IabPurchaseListenerV3 listener) {
		int response;
		
		try {
			if(!ready) {
				listener.onPurchaseError(1, "GooglePlay service is not ready.");
				return;
			}
			// Init purchase request
			Bundle bundle = mService.getBuyIntent(BILLING_API_VERSION, 
					mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			
			// Find out the response code returned by Iab service
			response = Integer.parseInt(String.valueOf(bundle.get("RESPONSE_CODE")));
			// RESPONSE_CODE goes through String.valueOf and parseInt, so Integer and Long values
			// parse alike. A missing key yields "null", and its NumberFormatException is reported
			// as error 3.
			if(response != BILLING_RESPONSE_RESULT_OK) {
				listener.onPurchaseError(2, "Can't initialize purchase. (response=" + response + ")");
				
			} else {
				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				// The listener is stored only once a buy intent exists. A second purchase launched
				// before the first returns replaces it.
				mPurchaseListener = listener;
				// The result returns to act's activity-result callback with REQUEST_CODE, and must
				// be passed on to handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), 
						REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			}
		} catch(Exception e) {
			e.printStackTrace();
			listener.onPurchaseError(3, "Can't send purchase request.");
		}
	}
	
	/**
	 * Returns false only for other request codes, leaving those to the caller. For REQUEST_CODE it
	 * returns true and reports to the saved listener, using codes 4 to 8 for failures.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean enableHandleActivityResult = true;
		
		if(requestCode != REQUEST_CODE) {
			enableHandleActivityResult = false;
			
		} else if(data == null) {
			// The listener is cleared even here, so a stale listener is never called by a later
			// result.
			if(mPurchaseListener != null) {
				mPurchaseListener.onPurchaseError(4, "Null data in IAB result.");
				mPurchaseListener = null;
			}
		} else {
			int responseCode = Integer.parseInt(String.valueOf(data.getExtras().get("RESPONSE_CODE")));
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Log.e("DDDDDDDebug", "[dataSignature]" + dataSignature);
			
			// Success needs both RESULT_OK and response 0. RESULT_OK with another response gives
			// error 6, RESULT_CANCELED gives 7, and any other result code becomes the message of
			// error 8.
			if(resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				if(purchaseData != null && dataSignature != null) {
					
					if(mPurchaseListener != null) {
						try {
							JSONObject jObj = new JSONObject(purchaseData);
							String strToken = jObj.getString("purchaseToken");
							// The token is stored as a VMExcutor global before onPurchaseSuccess
							// runs, so script code can read google_play_purchase_token during that
							// callback.
							VMExcutor.setGlobalValue("google_play_purchase_token", strToken);
							
							Log.d("google_play_purchase_signature", dataSignature);
						} catch (JSONException e) {
							// A JSON failure only skips storing the token; onPurchaseSuccess is
							// still called.
							e.printStackTrace();
						}
						mPurchaseListener.onPurchaseSuccess(purchaseData, dataSignature);
					}
				} else {
					if(mPurchaseListener != null)
						mPurchaseListener.onPurchaseError(5, "Null purchase data or signature data.");
				}
				
			} else if(resultCode == Activity.RESULT_OK) {
				if(mPurchaseListener != null)
					mPurchaseListener.onPurchaseError(6, "Problem purchashing item.");
				
			} else if(resultCode == Activity.RESULT_CANCELED) {
				if(mPurchaseListener != null)
					mPurchaseListener.onPurchaseError(7, "User canceled.");
			} else {
				if(mPurchaseListener != null)
					mPurchaseListener.onPurchaseError(8, String.valueOf(resultCode));
			}
			// Cleared after any result carrying data, so each launched purchase is reported here
			// at most once.
			mPurchaseListener = null;
		}
		return enableHandleActivityResult;
	}
}
