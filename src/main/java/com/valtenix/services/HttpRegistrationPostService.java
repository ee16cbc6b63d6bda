/*
 * Sends a POST with no body to the URL passed in the intent extras and reports the reply to the
 * caller through a Messenger. IntentService hands each intent to onHandleIntent on its worker
 * thread, one at a time. The reply reuses the caller's own extras Bundle, adds the body under
 * "result", and sends it to the Messenger stored under INTENT_SERVICE_RESULT. A failed request is
 * reported as the string "null".
 */
package com.valtenix.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRegistrationPostService extends IntentService {

	/**
	 * Extras key under which the caller must put its Messenger; sendResult and sendNullResult look
	 * up the callback by this key.
	 */
	public static final String INTENT_SERVICE_RESULT = "com.careerroots.services.INTENT_POST_SERVICE_RESULT";

	public HttpRegistrationPostService() {
		super("HttpPostService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		HttpParams params = new BasicHttpParams();
		// Both limits are 15000 ms, one for opening the connection and one for waiting between
		// reads, so a stalled server ends in an IOException instead of blocking the worker.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);

		HttpClient httpclient = new DefaultHttpClient(params);
		
		try {
			System.out.println("call service...");
			// The caller must put the target address under "url". If the intent has no extras, the
			// exception lands in the outer catch and no reply is sent.
			String url =intent.getExtras().getString("url");
			HttpPost httppost = new HttpPost(url);

			// Execute HTTP Post Request
			HttpResponse response;
			StringBuilder builder = null;
			try {
				response = httpclient.execute(httppost);				
				InputStream is = response.getEntity().getContent();
				InputStreamReader reader = new InputStreamReader(is);
				BufferedReader bf = new BufferedReader(reader);
				builder = new StringBuilder();
				String bufferStr;
				// readLine drops line breaks, so a body of several lines reaches the caller as one
				// joined string.
				while ((bufferStr = bf.readLine()) != null) {
					builder.append(bufferStr);
				}
			} catch (ClientProtocolException e) {
				// This exception comes from execute before builder is assigned, so builder is
				// still null and the caller gets "null".
				System.out.println("First Exception caz of HttpResponese :"+e);
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Second Exception caz of HttpResponse :"+e);
				e.printStackTrace();
				// a body cut off while reading is no reply
				builder = null;
			}finally{
				// Always report back, with the whole reply or "null"
				httpclient.getConnectionManager().shutdown();
				if(builder!=null)
					sendResult(builder.toString(),intent);
				else
					sendNullResult(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void sendResult(String responseStr,Intent caller)
	{
		// The outgoing message carries the whole original extras, so the caller also gets back its
		// "url" and Messenger next to "result".
		Bundle bundle = caller.getExtras();
		bundle.putString("result", responseStr);						
		if (bundle != null) {			
			final Messenger callback = (Messenger) bundle.get(INTENT_SERVICE_RESULT);
			Message message = Message.obtain();
			message.setData(bundle);
			try {
				callback.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendNullResult(Intent caller)
	{
		Bundle bundle = caller.getExtras();
		// Failure is signalled by the four-letter text "null", not by a missing key, so callers
		// must compare strings.
		bundle.putString("result", "null");						
		if (bundle != null) {			
			final Messenger callback = (Messenger) bundle.get(INTENT_SERVICE_RESULT);
			Message message = Message.obtain();
			message.setData(bundle);
			try {
				callback.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
