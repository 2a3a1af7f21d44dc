/*
 * Wraps Android resource and screen-metric lookups so that callers get a fallback value instead of
 * an exception. Each resource getter calls through the Context's Resources or ContextCompat inside
 * a try block, logs any failure under TAG, and returns a default: an empty string, null, or
 * INVALID_VAL. The display helpers all go through getDisplayMetrics, which yields null for a null
 * Context, and each of them turns that null into INVALID_VAL. The min/max helpers sort the two
 * pixel sides, so their result does not change with orientation.
 */
package com.netease.cc.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppResHelper {
    private static final String TAG = "AppResHelper";
    /**
     * Fallback for the numeric getters; it becomes -1.0f in the float ones.
     */
    public static final int INVALID_VAL = -1;

    /**
     * Applies params as format arguments through getString(id, formatArgs). A missing id, a format
     * error, or a null context (which throws NullPointerException and is caught as Exception) all
     * yield "".
     */
    public static String getStr(Context context, int id, Object... params) {
        String str = "";

        try {
            str = context.getResources().getString(id, params);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getStr(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getStr(%d) exception!", id), e);
        }

        return str;
    }

    /**
     * Keeps any styled spans in the text, which getStr would lose by returning a String.
     */
    public static CharSequence getText(Context context, int id) {
        CharSequence str = "";

        try {
            str = context.getResources().getText(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getText(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getText(%d) exception!", id), e);
        }

        return str;
    }

    /**
     * Returns null on failure, unlike the "" of getStr and getText, so callers must null-check the
     * array.
     */
    public static String[] getStrArray(Context context, int id) {
        String[] strArray = null;

        try {
            strArray = context.getResources().getStringArray(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getStrArray(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getStrArray(%d) exception!", id), e);
        }

        return strArray;
    }

    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = null;

        try {
            drawable = ContextCompat.getDrawable(context, id);
        } catch (Exception e) {
            Log.e(TAG, String.format("getDrawable(%d) exception!", id), e);
        }

        return drawable;
    }

    /**
     * decodeResource also returns null without throwing when the resource cannot be decoded as a
     * bitmap, so null covers both cases.
     */
    public static Bitmap getBitmap(Context context, int id) {
        Bitmap bitmap = null;

        try {
            Resources res = context.getResources();
            bitmap = BitmapFactory.decodeResource(res, id);
        } catch (Exception e) {
            Log.e(TAG, String.format("getBitmap(%d) exception!", id), e);
        }

        return bitmap;
    }

    public static int getColor(Context context, int id) {
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white, so this fallback has the same value as a
        // real white color.
        int color = INVALID_VAL;

        try {
            color = ContextCompat.getColor(context, id);
        } catch (Exception e) {
            Log.e(TAG, String.format("getColor(%d) exception!", id), e);
        }

        return color;
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        ColorStateList colorStateList = null;

        try {
            colorStateList = ContextCompat.getColorStateList(context, id);
        } catch (Exception e) {
            Log.e(TAG, String.format("getColorStateList(%d) exception!", id), e);
        }

        return colorStateList;
    }

    /**
     * Returns the raw scaled float. For example, 10.6px comes back as 10.6 here, as 10 from
     * getDimensionPixelOffset (truncated), and as 11 from getDimensionPixelSize (rounded).
     */
    public static float getDimension(Context context, int id) {
        float dimension = INVALID_VAL;

        try {
            dimension = context.getResources().getDimension(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getDimension(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getDimension(%d) exception!", id), e);
        }

        return dimension;
    }

    public static int getDimensionPixelOffset(Context context, int id) {
        int offset = INVALID_VAL;

        try {
            offset = context.getResources().getDimensionPixelOffset(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getDimensionPixelOffset(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getDimensionPixelOffset(%d) exception!", id), e);
        }

        return offset;
    }

    public static int getDimensionPixelSize(Context context, int id) {
        int size = INVALID_VAL;

        try {
            size = context.getResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getDimensionPixelSize(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getDimensionPixelSize(%d) exception!", id), e);
        }

        return size;
    }

    public static int getInteger(Context context, int id) {
        int inter = INVALID_VAL;

        try {
            inter = context.getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, String.format("getInteger(%d) id not found!", id), e);
        } catch (Exception e) {
            Log.e(TAG, String.format("getInteger(%d) exception!", id), e);
        }

        return inter;
    }

    /**
     * The platform returns 0 for an unknown name, while -1 comes only from an exception, so both
     * values mean no resource was found.
     */
    public static int getIdentifier(Context context, String name, String type) {
        int id = INVALID_VAL;

        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, String.format("getIdentifier(%s, %s) exception!", name, type), e);
        }

        return id;
    }

    public static Resources getResources(Context context) {
        return context != null ? context.getResources() : null;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Both branches go through the null-safe getResources, so a null context returns null
        // rather than throwing.
        return (getResources(context) != null) ? getResources(context).getDisplayMetrics() : null ;
    }

    /**
     * Real metrics cover the whole display, including system bar areas, unlike getDisplayMetrics.
     */
    public static DisplayMetrics getRealDisplayMetrics(Activity activity) {
        if(null == activity){
            // Here activity is null, so this returns null, and getRealWidth and getRealHeight turn
            // that into INVALID_VAL.
            return getDisplayMetrics(activity);
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        return dm;
    }

    public static int getRealWidth(Activity activity) {
        DisplayMetrics dm = getRealDisplayMetrics(activity);
        // Taking the shorter side gives the portrait width in either orientation; 1080x2340 and
        // 2340x1080 both give 1080.
        return dm != null ? Math.min(dm.widthPixels, dm.heightPixels) : INVALID_VAL;
    }

    public static int getRealHeight(Activity activity) {
        DisplayMetrics dm = getRealDisplayMetrics(activity);
        return dm != null ? Math.max(dm.widthPixels, dm.heightPixels) : INVALID_VAL;
    }

    public static int getWidthPixels(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Unlike getWidth, this follows the current orientation, so the value swaps with
        // getHeightPixels on rotation.
        return  dm != null ? dm.widthPixels : INVALID_VAL;
    }

    public static int getHeightPixels(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? dm.heightPixels : INVALID_VAL;
    }

    public static int getWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? Math.min(dm.widthPixels, dm.heightPixels) : INVALID_VAL;
    }

    public static int getHeight(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? Math.max(dm.widthPixels, dm.heightPixels) : INVALID_VAL;
    }

    public static float getDensity(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? dm.density : INVALID_VAL;
    }

    public static int getDensityDpi(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? dm.densityDpi : INVALID_VAL;
    }
}
