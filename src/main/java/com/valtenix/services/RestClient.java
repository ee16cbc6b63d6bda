package com.valtenix.services;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends one GET or POST to its URL as given, a POST with the added parameters as its form body,
 * and keeps the response code and body. A failed connection or a time-out leaves the code 0,
 * which the callers take as "time_out".
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	private int responseCode = 0;
	private String response = null;
	private ArrayList<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void Execute(RequestMethod method) {
		HttpUriRequest request;
		if (method == RequestMethod.GET) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(bodyParams, Consts.UTF_8));
			request = post;
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
