/*
 * Declares native entry points: Java reads the app ID, secret key and user ID from native code,
 * and reports login and payment success to it.
 */
package com.galranex.userSystem.JNI;

public class UserSystemCallBack {
	
	public static native String getWdjAppID();	

	public static native String getWdjSecretkey();	

	public static native void loginCallBack(String uid,String userName,String token);	

	public static native void paySuccessCallBack();
	
	public static native String getUserID();	
}
