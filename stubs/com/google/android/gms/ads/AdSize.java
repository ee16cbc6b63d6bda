/*
 * Stand-in for Google Mobile Ads' AdSize (the SDK is not served on Maven Central): the banner size
 * names that the app sets.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
