package com.netease.cc.record.http;

/** The answer to an AsyncHttpClient request, told on the main thread. */
public class AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
