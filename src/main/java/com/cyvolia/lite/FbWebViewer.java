/*
 * Shows a web page, whose address arrives in the launching intent's "URL" extra, in a title-less
 * activity with a transparent window background that closes when touched outside. onCreate reads
 * the address and then setupViews wires the WebView, a loading spinner and a close button. The
 * spinner hides when page progress reaches 100 and shows again whenever a followed link loads
 * inside the same WebView. The close button, the back key and onBackBtnClicked each end the
 * activity.
 */
package com.cyvolia.lite;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class FbWebViewer extends Activity {

	private Button btn_close;

	private String url = null;
	private WebView wv_scanResult = null;
	private ProgressBar pr_loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_url_view_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFinishOnTouchOutside(true);
		// getExtras() must return a bundle here, and the value under "URL" is cast to String
		// before it is logged and loaded.
		url = (String) getIntent().getExtras().get("URL");
		Log.d("URL", url);
		setupViews();

	}

	private void setupViews() {
		pr_loading = (ProgressBar) findViewById(R.id.pb_loading);
		wv_scanResult = (WebView) findViewById(R.id.wv_scanresult);
		btn_close = (Button) findViewById(R.id.btn_close);

		WebSettings setting = wv_scanResult.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		setting.setJavaScriptEnabled(true);
		wv_scanResult.setInitialScale(1);
		wv_scanResult.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Only the final progress report hides the spinner; intermediate values leave it
				// as it is.
				if (progress == 100) {
					pr_loading.setVisibility(View.GONE);
				}
			}

		});
		wv_scanResult.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link stays inside this WebView: the spinner is shown again, and returning
				// true tells the WebView the navigation is already handled by this call.
				pr_loading.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;

			}

		});
		wv_scanResult.loadUrl(url);
		wv_scanResult.setClickable(true);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void onBackBtnClicked(View v) {
		closeViewer();
	}

	/**
	 * The back key closes the viewer and still passes the event on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeViewer();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeViewer() {

		finish();

	}

}
