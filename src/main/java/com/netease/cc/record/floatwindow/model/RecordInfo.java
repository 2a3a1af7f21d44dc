/*
 * Holds one recording's display data, its upload result links and its upload bookkeeping in public
 * mutable fields; the upload task writes progress, url, flv, m3u8 and recordId into it, and
 * toString gives a one-line dump for logging.
 */
package com.netease.cc.record.floatwindow.model;

import android.graphics.Bitmap;

import com.netease.cc.record.task.FileUploadTask;

public class RecordInfo {
	public Bitmap thumbnail = null;
	public long id = 0;
	public String title = "";
	public String desc = "";
	public String date = "";
	/**
	 * Percentage from 0 to 100 as a boxed Float; the upload task compares its tens digit to choose
	 * between a full record refresh and a progress-only update.
	 */
	public Float progress = 0.0f;
	public String captruePath = "";

	public String url = "";
	public String flv = "";
	public String m3u8 = "";
	public String savePath = "";
	public String recordId;

	// upload specific fields
	public FileUploadTask uploadTask = null;
	public long size = 0;
	/**
	 * Holds one of the five constants below; toString prints UNKNOWN STATE for any other value.
	 */
	public int state = NOT_START;

	public static final int NOT_START = 0;
	public static final int PAUSED = 1;
	public static final int UPLOADING = 2;
	public static final int FINISHED = 3;
	public static final int WAITING = 4;

	@Override
	public String toString() {
		String str = "";
		if (thumbnail == null) {
			str += "thumbnail: null, ";
		} else {
			str += "thumbnail\uff1a not null, ";
		}
		str += "id: " + id + ", ";
		str += "recordId: " + recordId + ", ";
		
		str += "title: " + title + ", ";
		str += "desc: " + desc + ", ";
		str += "date: " + date + ", ";
		str += "progress: " + progress + ", ";
		str += "captruePath: " + captruePath + ", ";

		str += "url: " + url + ", ";
		str += "flv: " + flv + ", ";
		str += "m3u8: " + m3u8 + ", ";
		str += "savePath: " + savePath + ", ";
		if (uploadTask == null) {
			str += "uploadTask: null, ";
		} else {
			if (uploadTask.isCancelled()) {
				str += "uploadTask: not null and cancelled, ";
			} else {
				str += "uploadTask: not null and not cancelled, ";
			}
		}
		str += "size: " + size + ", ";
		str += "state: ";
		if (state == NOT_START) {
			str += "NOT_START";
		} else if (state == PAUSED) {
			str += "PAUSED";
		} else if (state == UPLOADING) {
			str += "UPLOADING";
		} else if (state == FINISHED) {
			str += "FINISHED";
		} else if (state == WAITING) {
			str += "WAITING";
		} else {
			str += "UNKNOWN STATE";
		}
		str += ", ";
		return str;
	}
}
