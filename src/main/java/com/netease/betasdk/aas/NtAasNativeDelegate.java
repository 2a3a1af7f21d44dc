/*
 * Delegate that hands each message to a JNI-implemented native method.
 */
package com.netease.betasdk.aas;

public class NtAasNativeDelegate implements NtAasDelegate {
	@Override
	public void HandlerMessage(String strMsg) {
		NotifyMessage(strMsg);
	}
	
	/**
	 * Has no Java body; it must be supplied by a loaded native library, or calling it throws
	 * UnsatisfiedLinkError.
	 */
	public static native void NotifyMessage(String strMsg); 
}
