/*
 * Callback that receives each anti-addiction message as one string.
 */
package com.netease.betasdk.aas;

public interface NtAasDelegate {
	public void HandlerMessage(String strMsg);
}
