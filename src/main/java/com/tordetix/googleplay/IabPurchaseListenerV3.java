/*
 * Callback pair through which purchase() and handleActivityResult() report a purchase's outcome.
 */
package com.tordetix.googleplay;

public interface IabPurchaseListenerV3 {
	public void onPurchaseSuccess(String responseData, String responseSignature);
	public void onPurchaseError(int errorCode, String errorMsg);
}
