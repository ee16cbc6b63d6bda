/*
 * Tests of HttpRegistrationPostService that call its onHandleIntent directly with a "url" extra
 * and a Messenger. The test then reads the "result" string that the service sends back through the
 * Messenger. One test checks that a reachable server's reply arrives as JSON, and the other that a
 * stopped server yields the text "null".
 */
package com.valtenix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.cyvolia.lite.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HttpRegistrationPostServiceTest extends GameTestBase {

	private static String post(String url) {
		// The one-element array lets the handler lambda store the reply; it stays null until the
		// handler runs on the main looper.
		final Bundle[] reply = new Bundle[1];
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
			reply[0] = message.getData();
			return true;
		}));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HttpRegistrationPostService.class)
				.putExtra("url", url).putExtra(HttpRegistrationPostService.INTENT_SERVICE_RESULT, messenger);
		// onHandleIntent is called directly below, so this check is what proves the service is
		// declared in the manifest.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0));
		Robolectric.buildIntentService(HttpRegistrationPostService.class, intent).create().get().onHandleIntent(intent);
		idleFor(0);
		// If no message reached the handler, reply[0] is still null and this line throws.
		return reply[0].getString("result");
	}

	@Test
	public void postsToTheUrlAndHandsTheReplyBackThroughTheMessenger() throws Exception {
		assertEquals("0", new JSONObject(post(server.getUrl())).getString("status"));
	}

	@Test
	public void unreachableUrlHandsBackNull() {
		server.stop();
		// The service reports a failed post as the literal string "null", not as a missing value.
		assertEquals("null", post(server.getUrl()));
	}
}
