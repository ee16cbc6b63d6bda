/*
 * Stand-in for SocialAuth Android's SocialAuthError (the library is not served on Maven Central).
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

	private static final long serialVersionUID = 1L;
}
