/*
 * Turns a resource name and type into an ID with Resources.getIdentifier, searched in the
 * context's own package. Each typed getter passes getId a fixed type string. getString, getView
 * and getDimenPX first resolve the ID this way, then fetch the resource itself.
 */
package com.netease.cc.record.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Looks up resources by name in the context's package, so the SDK's files can be merged into any
 * game's package.
 */
public class IdentifierUtil {

	public static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, and callers
		// receive that 0 unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getArrId(Context context, String name) {
		return getId(context, name, "array");
	}

	public static String getString(Context context, String name) {
		// When the name is missing, the ID is 0 and getString throws Resources.NotFoundException.
		return context.getResources().getString(getStringId(context, name));
	}

	public static View getView(Activity activity, String name) {
		// The activity serves as the Context, so its package is searched; findViewById gives null
		// for an ID of 0.
		return activity.findViewById(getViewId(activity, name));
	}

	public static int getDimenPX(Context context, String name) {
		// getDimensionPixelSize rounds to whole pixels and throws NotFoundException when the name
		// is missing.
		return context.getResources().getDimensionPixelSize(getId(context, name, "dimen"));
	}
}
