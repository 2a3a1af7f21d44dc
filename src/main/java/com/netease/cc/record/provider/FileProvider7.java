package com.netease.cc.record.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands a file to another app: a file URI before API 24, a content URI from the SDK's provider since. */
public class FileProvider7 {

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".ccrecord.fileprovider";
	}

	public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(FileProvider.getUriForFile(context, getAuthority(context), file), type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeAble) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		} else {
			intent.setDataAndType(Uri.fromFile(file), type);
		}
	}
}
