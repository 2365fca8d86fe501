/*
 * Shadows the framework's ContextImpl so that service intents are checked only when the app
 * targets above SDK 19.
 */
package com.teldenex;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host setting: Android lets an app that targets SDK 19 or lower start and stop a service by an
 * implicit intent (it only logs a warning), as Home does; Robolectric refuses them at every target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class Sdk17ContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent intent) {
		// The target is read from the running application each call, so a test that changes it is
		// honoured.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 19)
			super.validateServiceIntent(intent);
	}
}
