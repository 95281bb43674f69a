/*
 * Provides static helpers for analytics events; sendUIEvent forwards an action and label to
 * sendEvent under the fixed category "ui_action".
 */
package com.fenrovo.util;

import android.text.TextUtils;

public class AnalyticsHelper {
	public static final String ACTION_CLICK = "click";
	public static final String ACTION_ENTER = "enter";

	public static void sendUIEvent(String action, String label) {
		sendEvent("ui_action", action, label);
	}

	public static void sendEvent(String category, String action, String label) {
		if (TextUtils.isEmpty(category)) {
		}
	}
}
