/*
 * Stand-in for SocialAuth Android's SocialAuthAdapter (the library is not served on Maven
 * Central). There is no Twitter here: enable() puts a button for each provider into the layout,
 * a tap on it signs in at once, and a status update is answered as Twitter answered one: 200 for
 * 1 to 140 characters, 403 for a longer one.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SocialAuthAdapter {

	public enum Provider {
		TWITTER
	}

	private final DialogListener dialogListener;
	private final Map<Provider, Integer> providers = new LinkedHashMap<Provider, Integer>();
	private String signedIn;

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void addProvider(Provider provider, int drawable) {
		providers.put(provider, drawable);
	}

	public void addCallBack(Provider provider, String callBackUrl) {
	}

	public void addConfig(Provider provider, String key, String secret, String permissions) {
	}

	public void enable(ViewGroup layout) {
		for (final Map.Entry<Provider, Integer> provider : providers.entrySet()) {
			Button button = new Button(layout.getContext());
			button.setBackgroundResource(provider.getValue());
			final String name = provider.getKey().name().toLowerCase(Locale.ROOT);
			button.setText(name);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signedIn = name;
					Bundle values = new Bundle();
					values.putString("provider", name);
					dialogListener.onComplete(values);
				}
			});
			layout.addView(button);
		}
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
		int status = message.length() >= 1 && message.length() <= 140 ? 200 : 403;
		listener.onExecute(signedIn, status);
	}
}
