/*
 * Tracks the one active upload in mUploading and the queue in mWaiting. Every way out of an upload
 * goes through end(), which stops the task, sets the final state, saves it through the updater and
 * then starts the head of the queue. A server reply that arrives after its record stopped being
 * the active upload is ignored.
 */
package com.netease.cc.record;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.task.FileUploadTask;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.UIHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload queue: one record uploads at a time, the others wait in the order they were asked
 * for. An upload first asks the server how many bytes of the file it holds and where to send the
 * rest, then a FileUploadTask sends them.
 */
public class RecordUploader {
	private RecordInfo mUploading;
	private final List<RecordInfo> mWaiting = new ArrayList<RecordInfo>();

	public void scheduleUploadTask(Context context, RecordInfo rinfo) {
		// A record already uploading or queued is not added again.
		if (mUploading == rinfo || mWaiting.contains(rinfo)) {
			return;
		}
		if (mUploading != null) {
			// A queued record is saved as WAITING so the list shows its place.
			rinfo.state = RecordInfo.WAITING;
			mWaiting.add(rinfo);
			RecordFloatWindowService.updater(context).updateRecord(context, rinfo);
			return;
		}
		start(context.getApplicationContext(), rinfo);
	}

	private void start(final Context context, final RecordInfo rinfo) {
		// mUploading is set before the request goes out, so another schedule during the request is
		// queued.
		mUploading = rinfo;
		rinfo.state = RecordInfo.UPLOADING;
		RecordFloatWindowService.updater(context).updateRecord(context, rinfo);
		Map<String, String> data = new HashMap<String, String>();
		// The file's MD5 tells the server which file to report the received bytes for.
		data.put("md5", Md5.getFileMD5(rinfo.savePath));
		data.put("uid", CCRecordConfig.getUserUID(context));
		data.put("token", CCRecordConfig.getToken(context));
		data.put("src", CCRecordConfig.getSrc(context));
		new AsyncHttpClient().post(context, AppConstants.sdk_record_upload_state_url, new RequestParams(data),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// The record was paused, cancelled or replaced while the request ran, so
						// the reply is dropped.
						if (mUploading != rinfo) {
							return;
						}
						try {
							JSONObject json = new JSONObject(content);
							// A nonzero result is thrown, so it takes the same pause-and-toast
							// path as a network failure.
							if (json.getInt("result") != 0) {
								throw new IllegalStateException(json.optString("reason"));
							}
							FileUploadTask task = new FileUploadTask(context, rinfo, json.getString("url"),
									json.getLong("start"));
							rinfo.uploadTask = task;
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e) {
							onFailure(e, content);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (mUploading == rinfo) {
							pauseUploadingTask(context, rinfo);
							UIHelper.makeToast(context,
									IdentifierUtil.getString(context, "ccrecord__record_upload_pause"), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void stop(RecordInfo rinfo) {
		if (rinfo.uploadTask != null && !rinfo.uploadTask.isCancelled()) {
			rinfo.uploadTask.stop();
		}
		if (mUploading == rinfo) {
			mUploading = null;
		}
		// The record also leaves the queue, whether it was uploading or waiting.
		mWaiting.remove(rinfo);
	}

	private void end(Context context, RecordInfo rinfo, int state) {
		stop(rinfo);
		rinfo.state = state;
		RecordFloatWindowService.updater(context).updateRecord(context, rinfo);
		// The next record starts only when nothing is uploading; remove(0) takes the oldest
		// request.
		if (mUploading == null && !mWaiting.isEmpty()) {
			start(context.getApplicationContext(), mWaiting.remove(0));
		}
	}

	/** Stops the upload; the bytes sent stay on the server and a later upload resumes after them. */
	public void pauseUploadingTask(Context context, RecordInfo rinfo) {
		end(context, rinfo, RecordInfo.PAUSED);
	}

	public void pauseWaitingTask(Context context, RecordInfo rinfo) {
		// For a queued record, stop only takes it out of the queue; the active upload goes on.
		end(context, rinfo, RecordInfo.PAUSED);
	}

	public void cancelUploadingTask(Context context, RecordInfo rinfo) {
		// The progress is reset, so the upload count starts over from zero.
		rinfo.progress = 0f;
		end(context, rinfo, RecordInfo.NOT_START);
	}

	public void finishUploadingTask(Context context, RecordInfo rinfo) {
		rinfo.progress = 100f;
		// The task is cleared first, so stop does not call stop on a task that has finished.
		rinfo.uploadTask = null;
		end(context, rinfo, RecordInfo.FINISHED);
	}

	/** Stops the upload and empties the queue; the records stay paused. */
	public void clearTask(Context context) {
		// The queue is copied and cleared first, so end() finds it empty and starts nothing. With
		// A uploading and B and C waiting, all three end PAUSED and nothing is left running.
		List<RecordInfo> all = new ArrayList<RecordInfo>(mWaiting);
		if (mUploading != null) {
			all.add(0, mUploading);
		}
		mWaiting.clear();
		for (RecordInfo rinfo : all) {
			end(context, rinfo, RecordInfo.PAUSED);
		}
	}

	public void destroy(Context context) {
		clearTask(context);
	}
}
