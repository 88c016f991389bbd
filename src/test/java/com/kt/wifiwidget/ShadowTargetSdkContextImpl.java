/*
 * Test classes enable this shadow through @Config(shadows = ...). For a target below 21,
 * validateServiceIntent does nothing, which lets MenuActivity's implicit update-check and update
 * intents start under Robolectric.
 */
package com.kt.wifiwidget;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Keeps Android's rule for implicit service intents: they are refused only for apps that target
 * SDK 21 or later (Robolectric refuses them whatever the target).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target is read from the running test application, so it follows the manifest the
		// test build uses.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
