/*
 * Stand-in for Google Mobile Ads' AdRequest (the SDK is not served on Maven Central): an empty
 * request, and the error code that the AdView stand-in reports.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
