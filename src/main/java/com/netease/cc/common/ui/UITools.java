/*
 * Static Android UI helpers for toasts, popup windows, activity launches, NiftyDialogBuilder
 * dialogs and small view tweaks such as alpha, background, visibility, snapshots, text width and
 * immersive mode. Every dialog helper takes a builder from the caller, chains its cancel rules,
 * title, message or custom views and button texts and listeners, calls show, and returns the same
 * builder so the caller can dismiss it later. The info-dialog overloads look up button labels by
 * resource name through IdentifierUtil, using the builder's context. No state is kept between
 * calls, and the view helpers do nothing when given a null view.
 */
package com.netease.cc.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.record.util.IdentifierUtil;

/**
 * Lint's new-API warnings are silenced for the whole class; the SDK_INT branches below choose the
 * call at run time.
 */
@SuppressLint("NewApi")
public class UITools {

	/**
	 * The window is touchable and dismissed by an outside touch, and it is focusable so it
	 * receives key events such as back. It is returned unshown, so the caller still has to show it
	 * at a position or anchor.
	 */
	public static PopupWindow createPopWindow(Context context, View view, int width, int height) {
		PopupWindow window = new PopupWindow(context);
		window.setWidth(width);
		window.setHeight(height);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setContentView(view);
		return window;
	}

	/**
	 * A null context is skipped silently, so calls after an activity has gone need no guard.
	 */
	public static void makeToast(Context context, int resResId, int duration) {
		if (context != null)
			Toast.makeText(context, resResId, duration).show();
	}
	
	/**
	 * A non-null, non-empty info wins; for example, info "" or null falls back to the resource id.
	 */
	public static void makeToastWithDefault(Context context, String info, int resResId, int duration) {
		if(context != null){
			if(info != null && info.length() > 0){
				Toast.makeText(context, info, duration).show();
			}else{
				Toast.makeText(context, resResId, duration).show();
			}
		}
	}
	
	/**
	 * Centred with zero x and y offsets; a null context is skipped.
	 */
	public static void makeToastCenter(Context context, String text, int duration) {
		if (context != null) {
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public static void makeToast(Context context, String text, int duration) {
		if (context != null)
			Toast.makeText(context, text, duration).show();
	}
	
	/**
	 * Unlike the other toast helpers, the context must be non-null here. The caller's view
	 * replaces the standard toast layout, shown centred for the long duration.
	 */
	public static void makeMLiveLinkToast(Context context, View view){
		Toast toast = new Toast(context);  
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Builds an implicit intent that carries only the parsed URI and no action, so the system
	 * resolves it by scheme. setNewTask is needed when the context is not an Activity. It returns
	 * true only if startActivity did not throw; any exception, such as no app handling the scheme,
	 * gives false.
	 */
	public static boolean schemeUriIntent(Context context, String schemeUri, boolean setNewTask) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(schemeUri));
		if (setNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		boolean flag = false;
		try {
			context.startActivity(intent);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Explicit launch with no flags or extras; any failure from startActivity reaches the caller.
	 */
	public static void simpleIntent(Context context,Class<?> activityclass){
		Intent intent = new Intent();
		intent.setClass(context, activityclass);
		context.startActivity(intent);
	}
	
	public static void intent(Context context,Class<?> activityclass,Bundle extra){
		Intent intent = new Intent();
		intent.setClass(context, activityclass);
		intent.putExtras(extra);
		context.startActivity(intent);
	}
	/**
	 * setFlags replaces every flag on the intent rather than adding to it, so the caller must pass
	 * the complete set.
	 */
	public static void intent(Context context, Class<?> activityclass, int flag, Bundle extra){
		Intent intent = new Intent();
		intent.setClass(context, activityclass);
		intent.setFlags(flag);
		intent.putExtras(extra);
		context.startActivity(intent);
	}
	
	/**
	 * Outside-touch cancel is always on here, whatever isCancelable says; only the back-key
	 * behaviour follows the argument. The single positive button gets focus.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog, String title, String message, CharSequence positiveButtontxt, OnClickListener positiveListener, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(true)
				.withTitle(title)
				.withMessage(message)
				.withPositiveText(positiveButtontxt)
				.withPositiveFocus()
				.setPositiveButtonClick(positiveListener);
		niftyDialog.show();
		return niftyDialog;
	}

    /**
     * Both back and outside-touch cancel follow isCancelable, and the negative button is focused
     * after the chain.
     */
    public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog,
                                                     String title,
                                                     CharSequence message,
                                                     CharSequence positiveTxt,
                                                     OnClickListener positiveListener,
                                                     CharSequence negtive,
                                                     OnClickListener negativeListener,
                                                     boolean isCancelable){
        niftyDialog
                .isCancelable(isCancelable)
                .isCancelableOnTouchOutside(isCancelable)
                .withTitle(title)
                .withMessage(message)
                .withPositiveText(positiveTxt)
                .setPositiveButtonClick(positiveListener)
                .withNegativeText(negtive)
                .setNegativeButtonClick(negativeListener);
        niftyDialog.withNegativeFocus();
        // A failing show is logged rather than thrown, and the builder is still returned, so the
        // caller cannot tell whether the dialog appeared.
        try {
            niftyDialog.show();
        } catch (Exception e) {
            Log.e("UITools", "showNiftyDialog", e);
        }
        return niftyDialog;
    }
    /**
     * Uses the "ccrecord__text_confirm" string, looked up by name in the builder's context, as the
     * button label.
     */
    public static NiftyDialogBuilder showInfoDialog(final NiftyDialogBuilder builder, String msg){
        return showInfoDialog(builder, msg, IdentifierUtil.getString(builder.getContext(), "ccrecord__text_confirm"));
    }

    /**
     * The button's listener dismisses this same builder, so the dialog closes on tap with no
     * caller code; the title is cleared.
     */
    public static NiftyDialogBuilder showInfoDialog(final NiftyDialogBuilder builder, String msg, String buttonText){
        builder.isCancelable(true)
                .isCancelableOnTouchOutside(true)
                .withTitle(null)
                .withMessage(msg)
                .withPositiveText(buttonText)
                .withPositiveFocus()
                .setPositiveButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).show();
        return builder;
    }

    /**
     * The caller's listener replaces the auto-dismiss of the other overload, so it must dismiss
     * the builder itself if needed.
     */
    public static NiftyDialogBuilder showInfoDialog(final NiftyDialogBuilder builder, String msg, OnClickListener buttonClick){
        builder.isCancelable(true)
                .isCancelableOnTouchOutside(true)
                .withTitle(null)
                .withMessage(msg)
                .withPositiveText(IdentifierUtil.getString(builder.getContext(), "ccrecord__text_confirm"))
                .withPositiveFocus()
                .setPositiveButtonClick(buttonClick).show();
        return builder;
    }

    /**
     * The argument order is crossed on purpose: the cancel label and negativeListener fill
     * showNiftyDialog's positive slot, and the confirm label and positiveListener fill its
     * negative slot. The confirm button is therefore the builder's negative button, which receives
     * the negative focus there, and failures in show are logged, not thrown.
     */
    public static NiftyDialogBuilder showInfoDialog(final NiftyDialogBuilder niftyDialog,
                                                     CharSequence message,
                                                     OnClickListener positiveListener,
                                                     OnClickListener negativeListener,
                                                     boolean isCancelable){
        return showNiftyDialog(niftyDialog, null, message,
                IdentifierUtil.getString(niftyDialog.getContext(), "ccrecord__text_cancel"), negativeListener,
                IdentifierUtil.getString(niftyDialog.getContext(), "ccrecord__text_confirm"), positiveListener,
                isCancelable);
    }

    /**
     * Same chain as the two-button showNiftyDialog, but no button is given focus and an exception
     * from show reaches the caller.
     */
    public static NiftyDialogBuilder showInfoDialog(final NiftyDialogBuilder niftyDialog,
                                                     String title,
                                                     CharSequence message,
                                                     CharSequence positiveButtontxt,
                                                     OnClickListener positiveListener,
                                                     CharSequence negativeButtonTxt,
                                                     OnClickListener negativeListener,
                                                     boolean isCancelable){
        niftyDialog.isCancelable(isCancelable)
                .isCancelableOnTouchOutside(isCancelable)
                .withTitle(title)
                .withMessage(message)
                .withPositiveText(positiveButtontxt)
                .setPositiveButtonClick(positiveListener)
                .withNegativeText(negativeButtonTxt)
                .setNegativeButtonClick(negativeListener);
        niftyDialog.show();
        return niftyDialog;
    }


	/**
	 * Custom view with one positive button; the title is cleared, and outside-touch cancel follows
	 * isCancelable.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, OnClickListener positiveListener, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt)
				.withPositiveFocus()
				.setPositiveButtonClick(positiveListener);
		niftyDialog.show();
		return niftyDialog;
	}

	/**
	 * Three buttons over a custom view; no focus call is made, so focus is whatever the builder
	 * defaults to.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog,
                                                     View customview,
                                                     CharSequence positiveTxt,
                                                     OnClickListener positiveListener,
                                                     CharSequence negtive,
                                                     OnClickListener negativeListener,
                                                     CharSequence middleTxt,
                                                     OnClickListener middleListener,
                                                     boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt)
                .setPositiveButtonClick(positiveListener)
                .withNegativeText(negtive)
                .setNegativeButtonClick(negativeListener)
                .withMiddleText(middleTxt)
                .setMiddleButtonClick(middleListener);
		niftyDialog.show();
		return niftyDialog;
	}
	
	 /**
	  * Adds a second custom view at the bottom; otherwise the same as the three-button overload
	  * above.
	  */
	 public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog,
                                                     View customview,
                                                     View bottomCustomView,
                                                     CharSequence positiveTxt,
                                                     OnClickListener positiveListener,
                                                     CharSequence negtive,
                                                     OnClickListener negativeListener,
                                                     CharSequence middleTxt,
                                                     OnClickListener middleListener,
                                                     boolean isCancelable){
        niftyDialog
                .isCancelable(isCancelable)
                .isCancelableOnTouchOutside(isCancelable)
                .setCustomView(customview)
                .setBottomCustomView(bottomCustomView)
                .withTitle(null)
                .withPositiveText(positiveTxt)
                .setPositiveButtonClick(positiveListener)
                .withNegativeText(negtive)
                .setNegativeButtonClick(negativeListener)
                .withMiddleText(middleTxt)
                .setMiddleButtonClick(middleListener);
        niftyDialog.show();
        return niftyDialog;
    }

	/**
	 * posColor is an int colour handed to withPositiveText; the negative button keeps the
	 * builder's default colour.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, int posColor, OnClickListener positiveListener, CharSequence negtive, OnClickListener negativeListener, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt, posColor)
				.setPositiveButtonClick(positiveListener)
				.withNegativeText(negtive)
				.setNegativeButtonClick(negativeListener);
		niftyDialog.show();
		return niftyDialog;
	}

	/**
	 * Both buttons take ColorStateList colours, so pressed and disabled states can each have their
	 * own colour.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, ColorStateList posColor, OnClickListener positiveListener, CharSequence negtive, OnClickListener negativeListener, ColorStateList negColor, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt, posColor)
				.setPositiveButtonClick(positiveListener)
				.withNegativeText(negtive, negColor)
				.setNegativeButtonClick(negativeListener);
		niftyDialog.show();
		return niftyDialog;
	}
	/**
	 * Two buttons over a custom view with the negative button focused; showNormalNiftyDialog below
	 * is the same without that focus call.
	 */
	public static NiftyDialogBuilder showNiftyDialog(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, OnClickListener positiveListener, CharSequence negtive, OnClickListener negativeListener, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt)
				.setPositiveButtonClick(positiveListener)
				.withNegativeText(negtive)
				.withNegativeFocus()
				.setNegativeButtonClick(negativeListener);
		niftyDialog.show();
		return niftyDialog;
	}
	
	public static NiftyDialogBuilder showNormalNiftyDialog(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, OnClickListener positiveListener, CharSequence negtive, OnClickListener negativeListener, boolean isCancelable){
		niftyDialog
				.isCancelable(isCancelable)
				.isCancelableOnTouchOutside(isCancelable)
				.setCustomView(customview)
				.withTitle(null)
				.withPositiveText(positiveTxt)
				.setPositiveButtonClick(positiveListener)
				.withNegativeText(negtive)
				.setNegativeButtonClick(negativeListener);
		niftyDialog.show();
		return niftyDialog;
	}

	/**
	 * The message is cleared so only the title and custom view show. Outside-touch cancel is
	 * always on, while back follows isCancelable.
	 */
	public static NiftyDialogBuilder showCustomNiftyDialog(final NiftyDialogBuilder niftyDialog, String title, View customview, CharSequence positiveTxt, OnClickListener positiveListener, boolean isCancelable) {
		niftyDialog.isCancelable(isCancelable).isCancelableOnTouchOutside(true).withTitle(title)
				.withMessage(null).setCustomView(customview)
				.withPositiveText(positiveTxt).setPositiveButtonClick(positiveListener);
		niftyDialog.show();
		return niftyDialog;
	}

    /**
     * Two-button form of the call above with the same cancel rules; the parameter names are kept
     * as they stand.
     */
    public static NiftyDialogBuilder showCustomNiftyDialog(final NiftyDialogBuilder niftyDialog,
                                                           String title,
                                                           View customview,
                                                           CharSequence postiveTxt,
                                                           OnClickListener postListener,
                                                           CharSequence negativeTxt,
                                                           OnClickListener negativeListener,
                                                           boolean isCancelable){
        niftyDialog.isCancelable(isCancelable)
                .isCancelableOnTouchOutside(true)
                .withTitle(title)
                .withMessage(null)
                .setCustomView(customview)
                .withPositiveText(postiveTxt)
                .setPositiveButtonClick(postListener)
                .withNegativeText(negativeTxt)
                .setNegativeButtonClick(negativeListener);
        niftyDialog.show();
        return niftyDialog;
    }
	
	/**
	 * Clears both title and message so only the custom view and two buttons remain; outside-touch
	 * cancel is always on.
	 */
	public static NiftyDialogBuilder showCustomDialogNoTitleMsg(final NiftyDialogBuilder niftyDialog, View customview, CharSequence positiveTxt, OnClickListener positiveListener, CharSequence negtive, OnClickListener negativeListener, boolean isCancelable) {
		niftyDialog.isCancelable(isCancelable).isCancelableOnTouchOutside(true)
				.setCustomView(customview).withPositiveText(positiveTxt)
				.setPositiveButtonClick(positiveListener).withMessage(null)
				.withTitle(null).withNegativeText(negtive)
				.setNegativeButtonClick(negativeListener);
		niftyDialog.show();
		return niftyDialog;
	}

	/**
	 * alpha is the 0–255 integer form and is applied to every state of the current colour list.
	 * For example, 128 makes each state's colour about half transparent. A later setTextColor call
	 * replaces the result.
	 */
	public static void setViewTextAlpha(TextView text, int alpha) {
		if (text != null) {
			ColorStateList textColor = text.getTextColors();
			text.setTextColor(textColor.withAlpha(alpha));
		}
	}

	/**
	 * alpha is the 0.0–1.0 float form.
	 */
	@SuppressLint("NewApi")
	public static void setViewAlpha(View view, float alpha) {
		if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                view.setAlpha(alpha);
            }else{
                // Before Honeycomb there is no setAlpha, so a zero-duration animation from alpha
                // to alpha with fillAfter holds that opacity. It lasts only until the view's
                // animation is cleared, for example by setViewVisibility with GONE.
                AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
                alphaAnim.setDuration(0);
                alphaAnim.setFillAfter(true);
                view.startAnimation(alphaAnim);
            }
        }
	}
	
	/**
	 * A null drawable is passed through on both paths, which removes the background.
	 */
	public static void setBackground(View view, Drawable drawable) {
		if (view != null) {
			// setBackground exists from Jelly Bean onward; older versions use the deprecated
			// setBackgroundDrawable, which does the same thing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}
	
	/**
	 * Returns a new bitmap of the view's current drawing, or null for a null view or any failure.
	 * Throwable is caught, so an OutOfMemoryError from the copy is logged and also gives null.
	 */
	public static Bitmap getViewShortcutBitmap(View v){
		if (v == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			long begin = System.currentTimeMillis();
			v.setDrawingCacheEnabled(true);
			// The cache is copied because disabling the cache on the next line releases it;
			// returning getDrawingCache directly would leave a bitmap that could be recycled.
			bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			Log.i("UITools", "getViewShortcutBitmap() take "+(System.currentTimeMillis()-begin)+"(ms).");
		} catch (Throwable e) {
			Log.e("UITools", "getViewShortcutBitmap error", e);
		}
		return bitmap;
	}

	/**
	 * Width in pixels of the current text, measured with the view's own paint, so the font and
	 * text size match. Padding, spans and line wrapping are not counted, and a null view gives 0.
	 */
	public static float measureTextWidth(TextView text) {
		return text == null ? 0 : measureTextWidth(text,
				text.getText().toString());
	}

	private static float measureTextWidth(TextView text, String words) {
		if (text == null) {
			return 0;
		}
		TextPaint tp = text.getPaint();
		return tp.measureText(words);
	}
	
	/**
	 * Does nothing when the visibility is unchanged. Hiding with GONE first clears any attached
	 * animation, which also drops the fillAfter alpha set by setViewAlpha on old versions.
	 */
	public static void setViewVisibility(View view, int visibility){
		if (view != null && view.getVisibility() != visibility) {
			if (visibility==View.GONE) {
				view.clearAnimation();
			}
			view.setVisibility(visibility);
		}
	}
	
	public static void setImageViewResource(ImageView imageview, int resid){
		if (imageview != null) {
			imageview.setImageResource(resid);
		}
	}

    /**
     * Hides the navigation and status bars and lays the content out beneath them. LAYOUT_STABLE
     * keeps the insets steady while the bars come and go. The log line records decor-view and
     * activity hash codes, so calls can be matched to windows.
     */
    public static void hideNavigationBar(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            Log.i("UITools", "hideNavigationBar()  activity.getWindow().getDecorView() = "+activity.getWindow().getDecorView().hashCode()+"  activity="+activity.hashCode());
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // IMMERSIVE_STICKY is only available from KitKat. It lets a swipe show the bars
            // briefly and then hides them again. Without it, the first touch brings the bars back
            // and clears these flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
