package com.netease.cc.permission.joker.api.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * One permission request built by chained calls: the permissions and their codes (index-paired),
 * asked one after the other through the platform, each answer told to the listeners.
 */
public class Wrapper {
	private final Activity mActivity;
	private String[] mPermissions = new String[0];
	private int[] mCodes = new int[0];
	private boolean mForce;
	private boolean mOnRationale;
	private int mPageType;
	private ListenerWrapper.PermissionRequestListener mRequestListener;
	private ListenerWrapper.PermissionCustomRationaleListener mCustomRationaleListener;
	private ListenerWrapper.PermissionPageListener mPageListener;
	private int mNext;
	/** The index of the permission the platform is asking for, or -1. */
	private int mAsking = -1;

	/** earlier: the activity's last request, whose listeners hear this one when it sets none. */
	public Wrapper(Activity activity, Wrapper earlier) {
		mActivity = activity;
		if (earlier != null) {
			mRequestListener = earlier.mRequestListener;
			mPageListener = earlier.mPageListener;
		}
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Wrapper requestPermissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public Wrapper requestCodes(int... codes) {
		mCodes = codes;
		return this;
	}

	/** Forced: a permission denied (not for good) is asked again until it is granted. */
	public Wrapper requestForce(boolean force) {
		mForce = force;
		return this;
	}

	/** Asks at once, without telling the rationale listeners again. */
	public Wrapper requestOnRationale() {
		mOnRationale = true;
		return this;
	}

	public Wrapper requestListener(ListenerWrapper.PermissionRequestListener listener) {
		mRequestListener = listener;
		return this;
	}

	public Wrapper requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener) {
		mCustomRationaleListener = listener;
		return this;
	}

	/** 0: the app's details page in the system settings. */
	public Wrapper requestPageType(int type) {
		mPageType = type;
		return this;
	}

	public Wrapper requestPage(ListenerWrapper.PermissionPageListener listener) {
		mPageListener = listener;
		return this;
	}

	public void request() {
		mNext = 0;
		requestNext();
	}

	private void requestNext() {
		while (mNext < mPermissions.length) {
			String permission = mPermissions[mNext];
			int code = mCodes[mNext];
			if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
				mNext++;
				if (mRequestListener != null) {
					mRequestListener.permissionGranted(code);
				}
				continue;
			}
			if (!mOnRationale && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
				if (mCustomRationaleListener != null) {
					// The app asks again itself (requestOnRationale), so this one moves on.
					mNext++;
					mCustomRationaleListener.permissionCustomRationale(code);
					continue;
				}
				if (mRequestListener != null) {
					mRequestListener.permissionRationale(code);
				}
			}
			mAsking = mNext;
			ActivityCompat.requestPermissions(mActivity, new String[]{permission}, code);
			return;
		}
	}

	/** The platform's answer, taken when it is for the permission this request is asking for. */
	public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		if (mAsking < 0 || mCodes[mAsking] != requestCode) {
			return;
		}
		mAsking = -1;
		String permission = mPermissions[mNext];
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mNext++;
			if (mRequestListener != null) {
				mRequestListener.permissionGranted(requestCode);
			}
		} else if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
			// Denied for good: the system will not ask again, only its settings page can grant it.
			mNext++;
			if (mRequestListener != null) {
				mRequestListener.permissionDenied(requestCode);
			}
			if (mPageListener != null) {
				mPageListener.pageIntent(requestCode, pageIntent());
			}
		} else if (mForce) {
			mAsking = mNext;
			ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
			return;
		} else {
			mNext++;
			if (mRequestListener != null) {
				mRequestListener.permissionDenied(requestCode);
			}
		}
		requestNext();
	}

	private Intent pageIntent() {
		Intent intent = new Intent(mPageType == 0 ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS
				: Settings.ACTION_SETTINGS);
		intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
		return intent;
	}
}
