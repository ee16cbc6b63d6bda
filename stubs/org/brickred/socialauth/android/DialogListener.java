/*
 * Stand-in for SocialAuth Android's DialogListener (the library is not served on Maven Central):
 * the sign-in answers that SocialAuthAdapter gives.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
