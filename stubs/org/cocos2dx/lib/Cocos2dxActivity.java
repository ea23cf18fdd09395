/*
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves and which is not rebuilt:
 * it only keeps the running instance for getContext().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Cocos2d-x, builds no GL view.
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
