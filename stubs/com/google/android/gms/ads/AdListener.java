/*
 * Stand-in for Google Mobile Ads' AdListener (the SDK is not served on Maven Central): the ad
 * events that the app listens to, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
