/*
 * Uploads one recording's file as a multipart POST on a background thread, resuming from a byte
 * offset when one is given, and reports the outcome into the RecordInfo it was built with.
 * Progress from the entity's listener is published to the main thread, where it updates the
 * record's progress and asks the shared updater to redraw. When the call ends, the JSON reply
 * decides whether the shared uploader finishes, cancels or pauses the record. stop pauses the
 * entity, cancels the task and shuts the HTTP connection down on the worker handler's thread.
 */
package com.netease.cc.record.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.http.CustomMultipartEntity;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<String, Float, String>
{
	private CustomMultipartEntity multipartContent;
	private HttpClient httpClient;
	private String url;
	/**
	 * Size in bytes counted from the start of the file: the multipart length plus the bytes
	 * already sent in earlier attempts.
	 */
	private long totalSize;
	private RecordInfo mCurRecordInfo;
	private Context mContext;
	private long uploadPosition;
	/**
	 * Last percentage handed to publishProgress; only its integer part is compared.
	 */
	private Float mLastPublishProgress = 0f;

	public FileUploadTask(Context context, RecordInfo rinfo, String url,
			long uploadPosition)
	{
		this.mContext = context;
		this.mCurRecordInfo = rinfo;
		this.url = url;
		this.uploadPosition = uploadPosition;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String serverResponse = null;
		httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		LogUtils.info("FileUpload", "doInBackground");
		try
		{
			multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener()
					{
						@Override
						public void transferred(long num)
						{
							// Example: uploadPosition 4000 and a 6000-byte entity give totalSize
							// 10000, so 1000 bytes sent reports 50%; a value is published only
							// when the integer part grows, so about one update per percent.
							Float progress = (float) (uploadPosition + num)
									/ (float) totalSize * 100;
							if (progress.intValue()
									- mLastPublishProgress.intValue() > 0)
							{
								publishProgress(progress);
								mLastPublishProgress = progress;
							}
						}
					});
			File uploadFile = new File(mCurRecordInfo.savePath);
			if (uploadFile != null)
			{
				long length = uploadFile.length();
				//上传位置小于原文件长度时使用tmp file来上传
				File tmp = null;
				// The copied tail is what gets sent as the file part, while the md5 below is still
				// taken over the whole original file at savePath.
				if (uploadPosition > 0 && uploadPosition < length && uploadFile.isFile() && 0 < length)
				{
					tmp = new File(mCurRecordInfo.savePath + ".tmp");
					try (FileOutputStream fos = new FileOutputStream(tmp);
							RandomAccessFile raf = new RandomAccessFile(uploadFile, "rw")) {
						raf.seek(uploadPosition);

						byte[] buffer = new byte[1024];
						int len;
						while((len = raf.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
					}
					uploadFile = tmp;
				}

				multipartContent.addPart("md5", new StringBody(
						Md5.getFileMD5(mCurRecordInfo.savePath)));
				multipartContent.addPart("src",
						new StringBody(CCRecordConfig.getSrc(mContext)));
				multipartContent.addPart("start",
						new StringBody(uploadPosition + ""));
				multipartContent.addPart("uid",
						new StringBody(CCRecordConfig.getUserUID(mContext)));
				multipartContent.addPart("token",
						new StringBody(CCRecordConfig.getToken(mContext)));
				multipartContent.addPart("uploadclient", new StringBody(
						"android"));
				multipartContent.addPart("title", new StringBody(
						mCurRecordInfo.title, Charset.forName("UTF-8")));
				multipartContent.addPart("desc", new StringBody(
						mCurRecordInfo.desc, Charset.forName("UTF-8")));
				multipartContent.addPart("gametype", new StringBody(
						""+CCRecordConfig.getGameId(mContext)));
				multipartContent.addPart("createtime", new StringBody(
						mCurRecordInfo.date));
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = "";
				try
				{
					// An empty device id falls back to the serial, and if either call throws the
					// id stays empty.
					deviceId = tm.getDeviceId();
					if (StringUtil.isNullOrEmpty(deviceId))
					{
						deviceId = android.os.Build.SERIAL;
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					multipartContent.addPart("watermark", new StringBody("1"));
				}
				multipartContent.addPart("sn", new StringBody(deviceId));
				multipartContent.addPart("login_type",
						new StringBody(CCRecordConfig.getLoginType(mContext)
								+ ""));
				multipartContent.addPart("platform", new StringBody(
						CCRecordConfig.getPlatform(mContext)));

				multipartContent.addPart("file", new FileBody(uploadFile));
				// Must come after every addPart so the length covers all parts before any progress
				// callback divides by it during execute.
				totalSize = multipartContent.getContentLength() + uploadPosition;

				LogUtils.info("FileUpload", " multipartContent: " + multipartContent.toString());
				httpPost.setEntity(multipartContent);
				// Send it
				LogUtils.info("FileUpload", "Send it  uploadPosition: " + uploadPosition);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				// Any exception in this block leaves serverResponse null, which onPostExecute
				// treats as a pause.
				serverResponse = EntityUtils.toString(response.getEntity());
				LogUtils.info("FileUpload", "serverResponse: " + serverResponse);
				// The temporary copy is deleted only once a response has been read.
				if (tmp != null && tmp.isFile() && tmp.length() > 0)
				{
					tmp.delete();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.info("FileUpload", e.getMessage());
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Float... progress)
	{

		// Example: moving from 19 to 20 crosses a tens boundary and triggers a full updateRecord,
		// while 20 to 21 only refreshes the progress display.
		if (progress[0].intValue() / 10 > mCurRecordInfo.progress.intValue() / 10)
		{
			mCurRecordInfo.progress = progress[0];
			RecordFloatWindowService.updater(mContext).updateRecord(mContext,
					mCurRecordInfo);
		}
		else
		{
			mCurRecordInfo.progress = progress[0];
			RecordFloatWindowService.updater(mContext).updateProgress();
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		LogUtils.info("FileUpload", "result: " + result);
		if (result == null)
		{
			RecordFloatWindowService.uploader(mContext)
					.pauseUploadingTask(mContext, mCurRecordInfo);
			UIHelper.makeToast(
					mContext,
					mContext.getResources()
							.getString(
									IdentifierUtil
											.getStringId(mContext,
													"ccrecord__record_upload_pause")),
					Toast.LENGTH_LONG);
		}
		else
		{
			try
			{
				JSONObject jsObject = new JSONObject(result);
				// A result of 0 stores the returned links and id and finishes the record; any
				// other code cancels it and shows the server's reason, and unparsable JSON or a
				// non-integer result cancels it with a generic message.
				int resultCode = (Integer) jsObject.get("result");
				if (resultCode == 0)
				{
					mCurRecordInfo.url = jsObject.getString("url");
					mCurRecordInfo.flv = jsObject.getString("flv");
					mCurRecordInfo.m3u8 = jsObject.getString("m3u8");
					mCurRecordInfo.recordId = jsObject.getString("id");
					RecordFloatWindowService.uploader(mContext)
							.finishUploadingTask(mContext, mCurRecordInfo);
				}
				else
				{
					RecordFloatWindowService.uploader(mContext)
							.cancelUploadingTask(mContext, mCurRecordInfo);
					String reason = jsObject.getString("reason");
					UIHelper.makeToast(
							mContext,
							mContext.getResources()
									.getString(
											IdentifierUtil
													.getStringId(
															mContext,
															"ccrecord__record_upload_failed"))
									+ reason, Toast.LENGTH_LONG);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				RecordFloatWindowService.uploader(mContext)
						.cancelUploadingTask(mContext, mCurRecordInfo);
				UIHelper.makeToast(
						mContext,
						mContext.getResources()
								.getString(
										IdentifierUtil
												.getStringId(
														mContext,
														"ccrecord__record_upload_failed")),
						Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		multipartContent = null;
		LogUtils.info("FileUpload", "onCancelled: ");
	}

	public void stop()
	{
		if (multipartContent != null)
		{
			multipartContent.pause();
		}
		// Cancels the task stored on the record, then posts the connection shutdown so it runs on
		// the worker handler's thread rather than the caller's.
		mCurRecordInfo.uploadTask.cancel(true);
		TaskWorker.getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
	}
}
