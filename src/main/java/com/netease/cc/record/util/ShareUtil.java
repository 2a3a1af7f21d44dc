/*
 * Shares a record's title and URL in one of two ways, chosen by the game's config. One is a
 * broadcast limited to the app's own package, carrying the game ID, title, text, image path and
 * URL. The other is a plain-text ACTION_SEND shown through the system chooser.
 */
package com.netease.cc.record.util;

import android.content.Context;
import android.content.Intent;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.config.CCRecordConfig;

public class ShareUtil {

	/**
	 * Hands the record's page to the game (its broadcast, when the game asked to share itself) or
	 * to the system share sheet.
	 */
	public static void shareRecordVideo(Context context, String title, String url, String imgPath) {
		if (CCRecordConfig.isShareByGame(context)) {
			Intent intent = new Intent(CCRecordManager.INTENT_ACTION_SHARE_BY_GAME);
			// Setting the package limits delivery to receivers in this app's package.
			intent.setPackage(context.getPackageName());
			intent.putExtra(CCRecordManager.KEY_SHARE_GAME_ID, CCRecordConfig.getGameId(context));
			intent.putExtra(CCRecordManager.KEY_SHARE_TITLE, title);
			// The content is the title and URL joined by a space, the same text the system share
			// sends.
			intent.putExtra(CCRecordManager.KEY_SHARE_CONTENT, title + " " + url);
			intent.putExtra(CCRecordManager.KEY_SHARE_IMG_PATH, imgPath);
			intent.putExtra(CCRecordManager.KEY_SHARE_URL, url);
			context.sendBroadcast(intent);
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, title + " " + url);
			Intent chooser = Intent.createChooser(send, title);
			// Starting an activity from a Context that is not an Activity requires a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
	}
}
