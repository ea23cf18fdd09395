/*
 * Stand-in for the 360 game center SDK's callback type: receives the SDK's JSON answer.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
