package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.utils.CCAbsOnClickListener;
import com.netease.cc.common.utils.DeviceInfo;
import com.netease.cc.common.utils.anim.BaseEffects;
import com.netease.cc.common.utils.anim.EffectsType;
import com.netease.cc.common.widget.MaxHeightScrollView;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.StringUtil;

public class NiftyDialogBuilder extends Dialog implements DialogInterface {
	private TextView mTitle;

	// message with title
	private TextView mMessageTitle;

	private TextView mMessage;

	private ImageView mIcon;

	private LinearLayout mLayoutBtn;

	// Button
	private Button mBtnPositive;

	private Button mBtnNegative;

	// Buttons add for 3 buttons
	private Button mBtnMiddle;

	private RelativeLayout mRelativeLayoutView;
	
	private LinearLayout mLinearLayoutTopView;
	
	private LinearLayout mLinearLayoutMsgView;

	private FrameLayout mFrameLayoutCustomView;
	
	private LinearLayout mLinearLayoutShowView;

	private View separator1;

	private View separator2;

	/**
	 * Animation length passed to the effect; start uses its absolute value.
	 */
	private int mDuration = 250;

	/**
	 * Entry effect run on show; null would skip the animation.
	 */
	private EffectsType type = EffectsType.SlideBottom;

	/**
	 * Mirrors setCancelable so the outer-tap handler can check it, since the Dialog flag is not
	 * read back here.
	 */
	private boolean cancelable = true;

	/**
	 * Mirrors setCanceledOnTouchOutside for the same outer-tap check; both this and cancelable
	 * must be true to dismiss on an outer tap.
	 */
	private boolean cancelableOnTouchOutside = true;

	protected FrameLayout mFrameLayoutBottomCustomView;

    protected View bottomCustomViewLine;

    public NiftyDialogBuilder(Context context) {
		// The theme is looked up by resource name at run time rather than through the generated R
		// class.
		super(context, IdentifierUtil.getStyleId(context, "ccrecord__dialog_tran"));
		init(context);
	}

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//窗口铺满屏幕
		WindowManager.LayoutParams lps = this.getWindow().getAttributes();
		lps.height = WindowManager.LayoutParams.MATCH_PARENT;
		lps.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lps);
	}


	private void init(Context context) {
		// Every lookup below resolves ids by name, so the layout must contain views with exactly
		// these names or the fields end up null.
		View view = View.inflate(context, IdentifierUtil.getLayoutId(context, "ccrecord__layout_effect_dialog"),null);
		mTitle = (TextView) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__text_dialog_title"));
		mMessageTitle = (TextView) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__text_dialog_message_title"));
		mMessage = (TextView) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__text_dialog_message"));
		mIcon = (ImageView) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__img_dialog_icon"));
		mLayoutBtn = (LinearLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_btn"));
		mBtnPositive = (Button) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__btn_dialog_positive"));
		mBtnNegative = (Button) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__btn_dialog_negative"));
		mBtnMiddle = (Button) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__btn_dialog_middle"));
		separator1 = view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__separator1"));
		separator2 = view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__separator2"));
		mRelativeLayoutView = (RelativeLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog"));
		mLinearLayoutTopView = (LinearLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog_title"));
		mLinearLayoutMsgView = (LinearLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog_content"));
		mFrameLayoutCustomView = (FrameLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog_custom"));
		mLinearLayoutShowView = (LinearLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_show_dialog"));
		mFrameLayoutBottomCustomView = (FrameLayout) view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog_custom_bottom"));
        bottomCustomViewLine = view.findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_dialog_custom_bottom_line"));
        setContentView(view);
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) mRelativeLayoutView.getLayoutParams();
		// The box is as wide as the shorter screen side, so it keeps the same width in both
		// orientations, e.g. 1080 on a 1080x1920 screen.
		lps.width = Math.min(DeviceInfo.getDeviceWidth(getContext()), DeviceInfo.getDeviceHeight(getContext()));
		lps.gravity = Gravity.CENTER;
		mRelativeLayoutView.setLayoutParams(lps);
		// The animation starts only once the window is shown, so the effect plays on the laid-out
		// view.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				start(type);
			}
		});
		// A tap on the outer layout that is not consumed by the content dismisses the dialog only
		// when both cancel flags are true.
		mRelativeLayoutView.setOnClickListener(new CCAbsOnClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (cancelable && cancelableOnTouchOutside) {
					dismiss();
				}
			}
		});

		// 拦截内容区域的点击，避免触发外部关闭
		mLinearLayoutShowView.setOnClickListener(new CCAbsOnClickListener() {
			@Override
			public void onSingleClick(View v) {

			}
		});
	}

	/**
	 * Overrides the width set in init as well as the height.
	 */
	public void setDialogSize(int width, int height){
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) mRelativeLayoutView.getLayoutParams();
		lps.width = width;
        lps.height = height;
		mRelativeLayoutView.setLayoutParams(lps);
	}

	public TextView getMessageTextView(){
		return mMessage;
	}

	public void setMessageScrollViewMaxHeight(int maxHeight){
		// Looks the scroll view up on each call, so it only works after the content view from init
		// is set.
		MaxHeightScrollView maxScrollView = (MaxHeightScrollView) findViewById(IdentifierUtil.getViewId(getContext(),"ccrecord__max_height_scroll"));
		maxScrollView.setmMaxHeight(maxHeight);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		// A null title hides the whole title bar; a non-null one shows it and sets the text.
		toggleView(mLinearLayoutTopView, title);
		if (title != null) {
			mTitle.setText(title);
		}
		return this;
	}

	public NiftyDialogBuilder withMessageMaxLines(int maxLines){
		// Zero or negative values are ignored rather than applied.
		if(mMessage != null && maxLines > 0){
			mMessage.setMaxLines(maxLines);
		}
		return this;
	}
	
	public NiftyDialogBuilder withMessageTitleMaxLines(int maxLines){
		if(mMessageTitle != null && maxLines > 0){
			mMessageTitle.setMaxLines(maxLines);
		}
		return this;
	}
	
	public NiftyDialogBuilder withMessageTitle(CharSequence title) {
		toggleView(mMessageTitle, title);
		if (title != null) {
			mMessageTitle.setText(title);
		}

		// Adding a message title also turns the message text grey.
		mMessage.setTextColor(Color.parseColor("#666666"));
		return this;
	}
	
	public NiftyDialogBuilder withMessage(int textResId) {
		// The int is autoboxed and is never null, so this always shows the message area.
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage.setText(textResId);
        return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		toggleView(mLinearLayoutMsgView, msg);
		if (msg != null) {
			mMessage.setText(msg);
		}
		return this;
	}
	
	public NiftyDialogBuilder withMessageCenter() {
		mMessage.setGravity(Gravity.CENTER);
		return this;
	}



	/**
	 * Null or empty text leaves the button as it was; it does not hide it, unlike
	 * withNegativeText.
	 */
	public NiftyDialogBuilder withPositiveText(CharSequence text) {
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnPositive.setVisibility(View.VISIBLE);
			mBtnPositive.setText(text);
		}
		return this;
	}

	public NiftyDialogBuilder withPositiveText(CharSequence text, @ColorInt int color) {
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnPositive.setVisibility(View.VISIBLE);
			mBtnPositive.setText(text);
			mBtnPositive.setTextColor(color);
		}
		return this;
	}

	public NiftyDialogBuilder withPositiveText(CharSequence text, ColorStateList color) {
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnPositive.setVisibility(View.VISIBLE);
			mBtnPositive.setText(text);
			mBtnPositive.setTextColor(color);
		}
		return this;
	}

	public NiftyDialogBuilder withPositiveFocus() {
		mBtnPositive.setTextColor(getContext().getResources().getColor(IdentifierUtil.getColorId(getContext(),"ccrecord__color_0093fb")));
		return this;
	}

	public NiftyDialogBuilder withMiddleText(CharSequence text) {
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnMiddle.setVisibility(View.VISIBLE);
			mBtnMiddle.setText(text);
		}
		return this;
	}
	
	public NiftyDialogBuilder withMiddleText(CharSequence text, ColorStateList color) {
		// The colour is applied even when the text is empty and the button stays hidden.
		mBtnMiddle.setTextColor(color);
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnMiddle.setVisibility(View.VISIBLE);
			mBtnMiddle.setText(text);
		}
        return this;
	}

	public NiftyDialogBuilder withNegativeText(CharSequence text) {
		// Null or empty text hides the negative button, which single() relies on.
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnNegative.setText(text);
		} else {
			mBtnNegative.setVisibility(View.GONE);
		}
		return this;
	}
	
	public NiftyDialogBuilder withNegativeText(CharSequence text, ColorStateList color) {
		mBtnNegative.setTextColor(color);
		if (text != null && !StringUtil.isEmpty(text.toString())) {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnNegative.setText(text);
		} else {
			mBtnNegative.setVisibility(View.GONE);
		}
		return this;
	}

	public NiftyDialogBuilder withNegativeFocus() {
		mBtnNegative.setTextColor(getContext().getResources().getColor(IdentifierUtil.getColorId(getContext(),"ccrecord__color_0093fb")));
		return this;
	}
	
	public NiftyDialogBuilder setMiddleButtonClick(View.OnClickListener click) {
		// A null listener is ignored here, while the positive and negative setters pass null
		// through and clear the listener.
		if(click != null){
			mBtnMiddle.setOnClickListener(click);
		}
        return this;
    }

	public NiftyDialogBuilder setPositiveButtonClick(View.OnClickListener click) {
		mBtnPositive.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setNegativeButtonClick(View.OnClickListener click) {
		mBtnNegative.setOnClickListener(click);
		return this;
	}
	
	/**
	 * 弹框旋转角度
	 */
	public NiftyDialogBuilder setRotation(float rotation) {
		if(mRelativeLayoutView != null) {
			mRelativeLayoutView.setRotation(rotation);
		}
	    return this;
    }

	/**
     * 取消按钮字体颜色
     */
    public NiftyDialogBuilder setNegativeButtonTextColor(int resouceId) {
	
       // Expects a colour resource id, not a colour value.
       mBtnNegative.setTextColor(getContext().getResources().getColor(resouceId));
		
	    return this;
    }
	/**
	 * 添加自定义View
	 * @param custonView
	 * @return
	 */
	public NiftyDialogBuilder setCustomView(View custonView) {
		// Hides the message area and replaces any earlier custom view, so only one is shown at a
		// time.
		mLinearLayoutMsgView.setVisibility(View.GONE);
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(custonView);
		return this;
	}

	/**
	 * 添加自定义View在最底部
	 * @param customView 自定义View
	 * @return 当前对象
	 */
	public NiftyDialogBuilder setBottomCustomView(View customView) {
		mLinearLayoutMsgView.setVisibility(View.GONE);
		if (mFrameLayoutBottomCustomView.getChildCount() > 0) {
			mFrameLayoutBottomCustomView.removeAllViews();
		}
		// Null clears the bottom area and hides it with its divider line; otherwise the view and
		// line are shown.
		if(customView != null) {
			mFrameLayoutBottomCustomView.addView(customView);
            bottomCustomViewLine.setVisibility(View.VISIBLE);
			mFrameLayoutBottomCustomView.setVisibility(View.VISIBLE);
		} else {
            bottomCustomViewLine.setVisibility(View.GONE);
			mFrameLayoutBottomCustomView.setVisibility(View.GONE);
		}
		return this;
	}

	public void setBtnVisibility(int positive, int negative, int middle) {
		// The button row is hidden only when all three are GONE; INVISIBLE still keeps the row
		// visible.
		if (positive == View.GONE && middle == View.GONE && negative == View.GONE) {
			mLayoutBtn.setVisibility(View.GONE);
		} else {
			mLayoutBtn.setVisibility(View.VISIBLE);
		}
		this.mBtnPositive.setVisibility(positive);
		this.mBtnNegative.setVisibility(negative);
		this.mBtnMiddle.setVisibility(middle);

		// Backgrounds must be recomputed because the visible combination may have changed.
		autoRefreshButtonsBackground();
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		this.cancelableOnTouchOutside = cancelable;
		// Sets both the local flag for the outer-tap handler and the Dialog's own setting.
		this.setCanceledOnTouchOutside(cancelable);
		return this;
	}
	
	public NiftyDialogBuilder isOld(boolean isOld) {
		// Left-aligns the message and removes any line limit; false changes nothing.
		if(isOld) {
			mMessage.setGravity(Gravity.LEFT);
			mMessage.setMaxLines(Integer.MAX_VALUE);
		}
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		this.setCancelable(cancelable);
		return this;
	}
	
	private void toggleView(View view, Object content) {
		// Visibility depends only on null: an empty string still shows the view.
		if (content == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void start(EffectsType type) {
		if (type != null) {
			BaseEffects animator = type.getAnimator();
			// Math.abs keeps a negative duration from reaching the animator.
			animator.setDuration(Math.abs(mDuration));
			animator.start(mRelativeLayoutView);
		}
	}

	// 按可见按钮的组合选择各按钮的背景
	private void autoRefreshButtonsBackground() {
		Resources resources = getContext().getResources();
		if (mBtnPositive.getVisibility() == View.VISIBLE) {
			if (mBtnMiddle.getVisibility() == View.VISIBLE || mBtnNegative.getVisibility() == View.VISIBLE) {
				separator1.setVisibility(View.VISIBLE);
				UITools.setBackground(mBtnPositive, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_l")));
			} else {
				UITools.setBackground(mBtnPositive, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_lr")));
			}
		}
		if (mBtnMiddle.getVisibility() == View.VISIBLE) {
			if (mBtnPositive.getVisibility() == View.VISIBLE || mBtnNegative.getVisibility() == View.VISIBLE) {
				// Between two visible buttons the middle gets the plain background; beside only
				// one it takes the opposite-side shape.
				if (mBtnPositive.getVisibility() == View.VISIBLE && mBtnNegative.getVisibility() == View.VISIBLE) {
					UITools.setBackground(mBtnMiddle, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog")));
				} else if (mBtnPositive.getVisibility() == View.VISIBLE) {
					UITools.setBackground(mBtnMiddle, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_r")));
				} else if (mBtnNegative.getVisibility() == View.VISIBLE) {
					UITools.setBackground(mBtnMiddle, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_l")));
				}
			} else {
				UITools.setBackground(mBtnMiddle, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_lr")));
			}
		}
		if (mBtnNegative.getVisibility() == View.VISIBLE) {
			if (mBtnPositive.getVisibility() == View.VISIBLE || mBtnMiddle.getVisibility() == View.VISIBLE) {
				// The second separator follows the middle button, so it shows only when a middle
				// button sits beside the negative one.
				separator2.setVisibility(mBtnMiddle.getVisibility());
				UITools.setBackground(mBtnNegative, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_r")));
			} else {
				UITools.setBackground(mBtnNegative, resources.getDrawable(IdentifierUtil.getDrawableId(getContext(), "ccrecord__selector_btn_effect_dialog_lr")));
			}
		}
	}

	public NiftyDialogBuilder withText(@StringRes int positiveText, @StringRes int negativeText) {
		// The negative is set first; both go through the String overloads, so empty strings hide
		// the negative but leave the positive as it was.
		withNegativeText(getContext().getString(negativeText));
		withPositiveText(getContext().getString(positiveText));
		return this;
	}

	public NiftyDialogBuilder defaultText() {
		// Resource names resolved at run time; the ids must exist in the host app.
		int confirm = IdentifierUtil.getStringId(getContext(), "ccrecord__text_confirm");
		int cancel = IdentifierUtil.getStringId(getContext(), "ccrecord__text_cancel");
		withText(confirm, cancel);
		return this;
	}

	public NiftyDialogBuilder single() {
		// Empty text makes withNegativeText hide the negative button.
		withNegativeText("");
		return this;
	}

	@Override
	public void show() {
		// Runs before super.show so the backgrounds match the buttons switched on by the with*Text
		// calls.
		autoRefreshButtonsBackground();

		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Buttons are hidden after dismissal, so reusing this instance needs fresh with*Text or
		// setBtnVisibility calls to show them again.
		this.mBtnPositive.setVisibility(View.GONE);
		this.mBtnNegative.setVisibility(View.GONE);
		this.mBtnMiddle.setVisibility(View.GONE);
	}
}
