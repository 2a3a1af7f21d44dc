/*
 * Mutable holder that the HTTP helpers fill with the response body; it starts empty.
 */
package com.netease.betasdk.aas.http;

public class NtAasOutString {
	public String str = "";
}
