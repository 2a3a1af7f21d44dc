/*
 * Keeps mRecords in memory as the working copy, filled once from the file by the constructor.
 * Every add, delete or update goes through changed(), which rewrites the whole file, redraws the
 * adapter's rows and recounts for the listener, in that order. The adapter reads mRecords by
 * position. It tags each row's views with a holder whose rinfo is rebound on every getView, so the
 * activity's click handler can reach the row's record.
 */
package com.netease.cc.record;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.netease.cc.record.adapter.holder.RecordViewHolder;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved records, newest first, kept as a JSON file in the app's files directory so the list
 * survives a restart; it feeds the record list's adapter and the count listener.
 */
public class RecordUpdater {
	/**
	 * The file lives under the app's files directory, as resolved in the constructor.
	 */
	private static final String FILE_NAME = "ccrecord_records.json";

	/**
	 * The unshared count covers every record whose state is not FINISHED; the total count covers
	 * all records.
	 */
	public interface CountListener {
		void unshareCountChanged(int ucount);

		void totalCountChanged(int tcount);
	}

	/**
	 * Index 0 is the newest record; adapter positions index this list directly.
	 */
	private final List<RecordInfo> mRecords = new ArrayList<RecordInfo>();
	private final File mFile;
	private RecordAdapter mAdapter;
	private CountListener mCountListener;

	public RecordUpdater(Context context) {
		// The application context is used, so no activity is kept; the file may not exist yet.
		mFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
		load();
	}

	public List<RecordInfo> getRecords() {
		return mRecords;
	}

	public void addNewRecord(Context context, RecordInfo rinfo) {
		// The new id is the largest id present plus one. For ids 3, 7 and 5 it is 8, and for an
		// empty list it is 1. After the record with the top id is deleted, that id is handed out
		// again.
		long id = 0;
		for (RecordInfo r : mRecords) {
			id = Math.max(id, r.id);
		}
		rinfo.id = id + 1;
		// Inserting at 0 keeps the list newest first.
		mRecords.add(0, rinfo);
		changed();
	}

	/** Drops the record and its file. */
	public void deleteRecord(Context context, RecordInfo rinfo) {
		// List.remove(Object) drops the first element equal to rinfo.
		mRecords.remove(rinfo);
		// A null or empty savePath has no file, so only the list entry is dropped; the result of
		// delete is not checked.
		if (rinfo.savePath != null && rinfo.savePath.length() > 0) {
			new File(rinfo.savePath).delete();
		}
		changed();
	}

	public void updateSize(Context context, RecordInfo rinfo) {
		// File.length() gives 0 when the file does not exist.
		rinfo.size = new File(rinfo.savePath).length();
		changed();
	}

	/**
	 * The caller has already changed the record's fields; this call only saves them and notifies.
	 */
	public void updateRecord(Context context, RecordInfo rinfo) {
		changed();
	}

	/** Only redraws the rows (the progress is saved with the next full update). */
	public void updateProgress() {
		// There is no adapter while the list screen is not shown.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** The list's adapter; its rows call back into the activity, which listens to clicks and touches. */
	public BaseAdapter obtainAdapter(Activity activity, int listWidth) {
		// A new adapter replaces the last one, and only the newest adapter is redrawn; listWidth
		// becomes the width of each row's front view.
		mAdapter = new RecordAdapter(activity, listWidth);
		return mAdapter;
	}

	public void removeAdapter() {
		mAdapter = null;
	}

	public void setListener(CountListener listener) {
		mCountListener = listener;
		// The new listener hears the current counts at once.
		notifyCount();
	}

	public void removeCountListener() {
		mCountListener = null;
	}

	public void destroy() {
		// The list is written out before the adapter and listener references are dropped.
		save();
		mAdapter = null;
		mCountListener = null;
	}

	private void changed() {
		// Saving first means the file is already up to date when the UI and listener callbacks
		// run.
		save();
		updateProgress();
		notifyCount();
	}

	private void notifyCount() {
		if (mCountListener != null) {
			int unshared = 0;
			for (RecordInfo r : mRecords) {
				if (r.state != RecordInfo.FINISHED) {
					unshared++;
				}
			}
			mCountListener.unshareCountChanged(unshared);
			// Example: with 3 records of which one is FINISHED, the listener hears 2 and then 3.
			mCountListener.totalCountChanged(mRecords.size());
		}
	}

	private void save() {
		try {
			// The whole list is rewritten each time, in list order. A null recordId is stored as
			// an empty string, so load finds its key.
			JSONArray array = new JSONArray();
			for (RecordInfo r : mRecords) {
				JSONObject o = new JSONObject();
				o.put("id", r.id);
				o.put("title", r.title);
				o.put("desc", r.desc);
				o.put("date", r.date);
				// The Float progress is written as a double and read back as a float.
				o.put("progress", r.progress.doubleValue());
				o.put("captruePath", r.captruePath);
				o.put("url", r.url);
				o.put("flv", r.flv);
				o.put("m3u8", r.m3u8);
				o.put("savePath", r.savePath);
				o.put("recordId", r.recordId == null ? "" : r.recordId);
				o.put("size", r.size);
				o.put("state", r.state);
				array.put(o);
			}
			// Opening the stream truncates the old file before the new JSON is written.
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				out.write(array.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed save is only logged; the list in memory stays as it is.
			LogUtils.error("RecordUpdater", "save", e);
		}
	}

	private void load() {
		// With no file yet, as on a first run, the list stays empty.
		if (!mFile.isFile()) {
			return;
		}
		try {
			// The buffer is sized from the file length. read may return fewer bytes than asked, so
			// the loop reads until the buffer is full.
			byte[] bytes = new byte[(int) mFile.length()];
			FileInputStream in = new FileInputStream(mFile);
			try {
				int off = 0;
				while (off < bytes.length) {
					int n = in.read(bytes, off, bytes.length - off);
					if (n < 0) {
						// End of stream before the buffer is full means the file shrank while it
						// was being read.
						throw new IOException("short read");
					}
					off += n;
				}
			} finally {
				in.close();
			}
			// getLong, getString and getInt throw when a key is missing, which ends the loop.
			// Records already added stay in the list and the rest are skipped.
			JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				RecordInfo r = new RecordInfo();
				r.id = o.getLong("id");
				r.title = o.getString("title");
				r.desc = o.getString("desc");
				r.date = o.getString("date");
				r.progress = (float) o.getDouble("progress");
				r.captruePath = o.getString("captruePath");
				r.url = o.getString("url");
				r.flv = o.getString("flv");
				r.m3u8 = o.getString("m3u8");
				r.savePath = o.getString("savePath");
				r.recordId = o.getString("recordId");
				r.size = o.getLong("size");
				r.state = o.getInt("state");
				// No upload outlives the process: one that ran or waited resumes from a pause.
				if (r.state == RecordInfo.UPLOADING || r.state == RecordInfo.WAITING) {
					r.state = RecordInfo.PAUSED;
				}
				mRecords.add(r);
			}
		} catch (Exception e) {
			LogUtils.error("RecordUpdater", "load", e);
		}
	}

	private class RecordAdapter extends BaseAdapter {
		private final Activity mActivity;
		private final int mListWidth;

		RecordAdapter(Activity activity, int listWidth) {
			mActivity = activity;
			mListWidth = listWidth;
		}

		@Override
		public int getCount() {
			// Positions are indexes into mRecords, so 0 is the newest record.
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the record's own id, not its position.
			return mRecords.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			// A row is inflated and wired only when no recycled view is given; views are found by
			// resource name through IdentifierUtil.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						IdentifierUtil.getLayoutId(mActivity, "ccrecord__item_record"), parent, false);
				holder = new RecordViewHolder();
				holder.scroll = (HorizontalScrollView) find(convertView, "ccrecord__item_scrollView");
				holder.title = (TextView) find(convertView, "ccrecord__text_record_title");
				holder.time = (TextView) find(convertView, "ccrecord__text_record_time");
				holder.size = (TextView) find(convertView, "ccrecord__text_record_size");
				holder.state = (TextView) find(convertView, "ccrecord__text_record_state");
				holder.upload = (Button) find(convertView, "ccrecord__btn_upload");
				holder.cancelUpload = (Button) find(convertView, "ccrecord__btn_cancel_upload");
				holder.share = (Button) find(convertView, "ccrecord__btn_share");
				holder.comment = (Button) find(convertView, "ccrecord__btn_comment");
				// The front view is given the width passed to obtainAdapter.
				find(convertView, "ccrecord__item_front").getLayoutParams().width = mListWidth;
				// The activity must implement View.OnTouchListener and View.OnClickListener, or
				// these casts throw ClassCastException.
				holder.scroll.setOnTouchListener((View.OnTouchListener) mActivity);
				for (String name : new String[]{"ccrecord__layout_record_thumbnail", "ccrecord__btn_upload",
						"ccrecord__btn_cancel_upload", "ccrecord__btn_share", "ccrecord__btn_comment",
						"ccrecord__btn_delete"}) {
					View v = find(convertView, name);
					// Every clickable view carries the same holder, so a click leads back to
					// holder.rinfo.
					v.setTag(holder);
					v.setOnClickListener((View.OnClickListener) mActivity);
				}
				holder.scroll.setTag(holder);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its holder and listeners; only the bound data below
				// changes.
				holder = (RecordViewHolder) convertView.getTag();
			}
			RecordInfo r = mRecords.get(position);
			// rinfo is rebound on each call, so a recycled row's clicks refer to the record now
			// shown.
			holder.rinfo = r;
			holder.title.setText(r.title);
			holder.time.setText(r.date);
			holder.size.setText(Formatter.formatFileSize(mActivity, r.size));
			String[] states = mActivity.getResources().getStringArray(
					IdentifierUtil.getArrId(mActivity, "ccrecord__array_record_state"));
			// The state string array is indexed by the state value, and each entry is a format
			// that takes the progress as an int; a progress of 42.7 shows as 42.
			holder.state.setText(String.format(states[r.state], r.progress.intValue()));
			// Upload shows only for NOT_START, and cancel for every state except NOT_START and
			// FINISHED. Share and comment show only for FINISHED.
			holder.upload.setVisibility(r.state == RecordInfo.NOT_START ? View.VISIBLE : View.GONE);
			holder.cancelUpload.setVisibility(r.state == RecordInfo.NOT_START || r.state == RecordInfo.FINISHED
					? View.GONE : View.VISIBLE);
			holder.share.setVisibility(r.state == RecordInfo.FINISHED ? View.VISIBLE : View.GONE);
			holder.comment.setVisibility(r.state == RecordInfo.FINISHED ? View.VISIBLE : View.GONE);
			return convertView;
		}

		private View find(View row, String name) {
			return row.findViewById(IdentifierUtil.getViewId(mActivity, name));
		}
	}
}
