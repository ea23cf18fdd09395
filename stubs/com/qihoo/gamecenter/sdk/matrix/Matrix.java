/*
 * Stand-in for the 360 game center SDK, whose sign-in and billing are not rebuilt: it starts the
 * given intent, then answers the callback at once. Its answer means not logged in (errno -1),
 * unpaid (error_code -1) and stay in the game (which 0); only a test's own call to setAnswer
 * replaces it.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {

	public static final String UNPAID = "{\"errno\":-1,\"error_code\":-1,\"which\":0}";

	private static String answer = UNPAID;

	public static void setAnswer(String data) {
		answer = data;
	}

	public static void init(Activity activity) {
	}

	public static void destroy(Context context) {
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		// Answers at once, before the started screen runs; the real SDK answers after its screen
		// finishes.
		callback.onFinished(answer);
	}
}
