package com.netease.cc.record.adapter.holder;

import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.netease.cc.record.floatwindow.model.RecordInfo;

/** One row of the record list: the record it shows and its views (each view carries the holder as tag). */
public class RecordViewHolder {
	public RecordInfo rinfo;
	public HorizontalScrollView scroll;
	public TextView title;
	public TextView time;
	public TextView size;
	public TextView state;
	public Button upload;
	public Button cancelUpload;
	public Button share;
	public Button comment;
}
