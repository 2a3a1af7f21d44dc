/*
 * Values for the delegate type passed to InitServerInfo.
 */
package com.netease.betasdk.aas;

public class NtAasDelegateType {
	public static final int NATIVE_DELEGATE = 0;
	public static final int UNITY_DELEGATE = 1;
	public static final int TEST_DELEGATE = -1;
}
