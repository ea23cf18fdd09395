/*
 * Stores the Context passed to its constructor in a private field that is set once.
 */
package com.veltevio.util;

import android.content.Context;

/**
 * Holds the context that the purchase flow's toasts are shown in.
 */
public class ToastUtil {

	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}
}
