/*
 * Delegate for tests that prints each message to standard output, without a newline.
 */
package com.netease.betasdk.aas;

public class NtAasTestDelegate implements NtAasDelegate {
	@Override
	public void HandlerMessage(String strMsg) {
		System.out.print(strMsg);
	}
}
