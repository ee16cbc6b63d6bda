/*
 * Stand-in for SocialAuth Android's SocialAuthListener (the library is not served on Maven
 * Central): the answer to a provider call such as a status update.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
