/*
 * Turns the banner's load results into short toasts: one when an ad loads, and one that names the
 * error code when loading fails.
 */
package com.valtenix.utility;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner's loaded and failed-to-load events as toasts.
 */
public class ToastAdListener extends AdListener
{
	private Context mContext;

	public ToastAdListener(Context context)
	{
		this.mContext = context;
	}

	@Override
	public void onAdLoaded()
	{
		Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// The home screen test expects the text "Ad failed to load: error 3" here.
		Toast.makeText(mContext, "Ad failed to load: error " + errorCode, Toast.LENGTH_SHORT).show();
	}
}
