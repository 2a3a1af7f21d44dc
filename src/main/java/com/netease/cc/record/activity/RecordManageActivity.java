/*
 * Shows the list of recordings held by the float-window service's updater, and turns taps and
 * swipes on its rows into upload, pause, cancel, play, share, comment and delete actions. onCreate
 * wires the views, computes the list width, tries a background login with the saved game account,
 * and registers a count listener that updates the unshared-number and empty-list labels. onResume
 * rebuilds the adapter and restores the scroll position that onPause saved. Login replies reach
 * mResponseHandler and are relayed through mHandler, which dismisses the progress dialog and
 * refreshes the name label. Swipe state lives in mLastHScrollView and mLastFocus, and
 * mCurShareViewHolder carries a record from onUploadClick to onActivityResult.
 */
package com.netease.cc.record.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.RecordUpdater;
import com.netease.cc.record.adapter.holder.RecordViewHolder;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.floatwindow.util.FloatWindowUtil;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.provider.FileProvider7;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.FileUtil;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.NetWorkUtil;
import com.netease.cc.record.util.ShareUtil;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for header clicks, row touches, list scrolling and the
 * mobile-network alert. onClick also handles row views whose tag is a RecordViewHolder.
 */
public class RecordManageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        DialogInterface.OnClickListener, AbsListView.OnScrollListener {

    private ListView mRecordList;

    private RelativeLayout mLoginLayout;
    private TextView mUserNameText;

    private Button mTopSettingBtn;

    private RelativeLayout mMoreLayout;
    private TextView mUnshareNumText;
    private TextView mNoRecordText;

    /**
     * Created only by silentLogin, and only when a request is actually sent, so it can be null
     * when mHandler runs.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Message codes that mResponseHandler sends to mHandler; any other code would only refresh the
     * login label.
     */
    private final static int LOGIN_SUCCEED = 1;
    private final static int LOGIN_FAIL = -1;

    /**
     * Swipe distance in pixels, read from a dimension resource in onCreate. A leftward drag at
     * least this long on an eligible row opens its delete panel.
     */
    private int DELETE_SLIDE_PRECISION;

    /**
     * Set on ACTION_DOWN only for rows that are neither finished nor uploading, and compared
     * against the up position for those same rows.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Login results are routed through this handler so that dialog and label updates run on the
     * thread that created the activity.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed on both success and failure, before any toast is shown.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // 刷新登录状态
            refreshLoginState();

            switch (msg.what) {
                case LOGIN_SUCCEED:
                    UIHelper.makeToast(RecordManageActivity.this,
                            IdentifierUtil.getString(RecordManageActivity.this, "ccrecord__tip_login_success"),
                            Toast.LENGTH_SHORT);
                    break;
                case LOGIN_FAIL:
                    UIHelper.makeToast(RecordManageActivity.this,
                            IdentifierUtil.getString(RecordManageActivity.this, "ccrecord__tip_login_fail"),
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * Request code for PublishActivity; onActivityResult acts only when it matches.
     */
    public final int CODE_PUBLISH = 1000;

    /**
     * Row width handed to the updater's adapter, computed once in initListView.
     */
    private int mListWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtils.fastLog("RecordManageActivity.onCreate");

        setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_record_manage"));

        // 初始化控件
        initTitle(IdentifierUtil.getString(this, "ccrecord__title_record_manage"));
        // Read before any touch can arrive, so onScrollItemTouch never compares against an unset
        // value.
        DELETE_SLIDE_PRECISION = IdentifierUtil.getDimenPX(this, "ccrecord__delete_slide_precision");

        // The views must exist before silentLogin and the count listener run, because both write
        // to mUserNameText, mUnshareNumText and mNoRecordText.
        initListView();
        initView();

        // 静默登录
        silentLogin();

        initUpdaterEvent();
    }

    /**
     * Installs a listener on the shared updater. onDestroy removes it again, so the updater stops
     * writing to this activity's labels.
     */
    private void initUpdaterEvent() {
        RecordFloatWindowService.updater(this).setListener(new RecordUpdater.CountListener() {

            @Override
            public void unshareCountChanged(int ucount) {
                mUnshareNumText.setText(String.valueOf(ucount));
            }

            @Override
            public void totalCountChanged(int tcount) {
                // A total of zero shows the empty-list text; any other count hides it.
                if (tcount == 0) {
                    mNoRecordText.setVisibility(View.VISIBLE);
                } else {
                    mNoRecordText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing when already logged in or when no game account is saved, and in those cases no
     * progress dialog is created. If reading the device id throws, for example SecurityException
     * without the phone permission, the request is still sent with an empty sn. The reply goes to
     * mResponseHandler.
     */
    private void silentLogin() {
        if (!CCRecordConfig.getLoginState(RecordManageActivity.this)) {
            String gameAccount = CCRecordConfig.getGameAccount(RecordManageActivity.this);
            if (StringUtil.isNotNullOrEmpty(gameAccount)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = "";
                try {
                    deviceId = tm.getDeviceId();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                mProgressDialog = UIHelper.createProgressDialog(RecordManageActivity.this,
                        IdentifierUtil.getString(RecordManageActivity.this, "ccrecord__tip_loginprogress"), true);
                AsyncHttpClient httpClient = new AsyncHttpClient();
                Map<String, String> data = new HashMap<String, String>();
                data.put("account", gameAccount);
                data.put("pwd", CCRecordConfig.getGamePwd(RecordManageActivity.this));
                data.put("client", "0");
                data.put("key", AppConstants.SDK_SILENT_LOGIN_KEY);
                data.put("type", "1");
                data.put("sn", deviceId);
                // The int game id is turned into a string by concatenating it with an empty
                // string.
                data.put("gametype", CCRecordConfig.getGameId(RecordManageActivity.this) + "");

                RequestParams params = new RequestParams(data);

                httpClient.post(RecordManageActivity.this, AppConstants.sdk_silent_login_url, params, mResponseHandler);
            }
        }
    }

    private void initView() {

        // 登陆相关
        mLoginLayout = (RelativeLayout) IdentifierUtil.getView(this, "ccrecord__layout_login");
        mLoginLayout.setOnClickListener(this);

        mUserNameText = (TextView) IdentifierUtil.getView(this, "ccrecord__text_username");

        mTopSettingBtn = (Button) IdentifierUtil.getView(this, "ccrecord__btn_topother");
        mTopSettingBtn.setVisibility(View.VISIBLE);
        mTopSettingBtn.setOnClickListener(this);

        mMoreLayout = (RelativeLayout) IdentifierUtil.getView(this, "ccrecord__layout_moreRecord");
        mMoreLayout.setOnClickListener(this);

        mUnshareNumText = (TextView) IdentifierUtil.getView(this, "ccrecord__text_unshareNum");
        mNoRecordText = (TextView) IdentifierUtil.getView(this, "ccrecord__text_no_record");
    }

    private void initListView() {
        mRecordList = (ListView) IdentifierUtil.getView(this, "ccrecord__recordList");
        mRecordList.setOnScrollListener(this);

        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) mRecordList.getLayoutParams();
        int screenWidth = FloatWindowUtil.getScreenWidth(this);
        int screenHeight = FloatWindowUtil.getScreenHeight(this);
        // Uses the shorter screen side so the width does not depend on orientation. For example,
        // 1080x1920 with 16 px margins on each side gives 1080 - 16 - 16 = 1048.
        mListWidth = (screenWidth < screenHeight ? screenWidth : screenHeight) - listParams.leftMargin
                - listParams.rightMargin;
    }

    @Override
    protected void onPause() {
        // Saved before leaving, because onResume replaces the adapter, and that would otherwise
        // reset the list to the top.
        mFirstVisibleItem = mRecordList.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh adapter is obtained on every resume. setSelection must follow setAdapter; on the
        // first resume mFirstVisibleItem is 0, so the list starts at the top.
        mRecordList.setAdapter(RecordFloatWindowService.updater(this).obtainAdapter(this, mListWidth));
        mRecordList.setSelection(mFirstVisibleItem);

        // 刷新登录状态
        refreshLoginState();

        super.onResume();
    }

    private void refreshLoginState() {
        if (CCRecordConfig.getLoginState(this)) {
            mUserNameText.setText(CCRecordConfig.getUserNickName(this));
        } else {
            mUserNameText.setText(IdentifierUtil.getString(this, "ccrecord__login"));
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the service's float-window flag to true. It then detaches this activity's adapter
        // and count listener from the shared updater, so the updater no longer calls into
        // destroyed views.
        RecordFloatWindowService.setNeedFloatWindowFlag(true);
        RecordFloatWindowService.updater(this).removeAdapter();
        RecordFloatWindowService.updater(this).removeCountListener();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mCurShareViewHolder is set in onUploadClick just before PublishActivity is started (and
        // is null if this activity was recreated meanwhile); the edited record is saved first and
        // then the same object is handed to the uploader.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_PUBLISH && mCurShareViewHolder != null) {
            // The edited text comes back from PublishActivity as the extras record_desc and
            // record_title.
            mCurShareViewHolder.rinfo.desc = data.getStringExtra("record_desc");
            mCurShareViewHolder.rinfo.title = data.getStringExtra("record_title");

            RecordFloatWindowService.updater(this).updateRecord(this, mCurShareViewHolder.rinfo);
            RecordFloatWindowService.uploader(this).scheduleUploadTask(this, mCurShareViewHolder.rinfo);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上传记录
    private void onUploadClick(final RecordViewHolder vholder) {
        // There are three outcomes. Without a login it opens LoginActivity and uploads nothing. If
        // the file is gone, it shows a toast and removes the record from the updater. Otherwise it
        // remembers the holder and opens PublishActivity with the record's date as record_time.
        if (CCRecordConfig.getLoginState(getApplicationContext())) {
            if (FileUtil.isFileExists(vholder.rinfo.savePath)) { // 本地文件存在
                mCurShareViewHolder = vholder;
                Intent intent = new Intent(this, PublishActivity.class);
                intent.putExtra("record_time", vholder.rinfo.date);
                startActivityForResult(intent, CODE_PUBLISH);
            } else { // 本地不存在
                UIHelper.makeToast(this,
                        IdentifierUtil.getString(this, "ccrecord__toast_deleted_record_file"), Toast.LENGTH_SHORT);
                RecordFloatWindowService.updater(this).deleteRecord(this, vholder.rinfo);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    // 取消上传
    private void onCancelUploadClick(RecordViewHolder vholder) {
        // Delegates to the uploader; no login or file check is made here.
        RecordFloatWindowService.uploader(this).cancelUploadingTask(this, vholder.rinfo);
    }

    // 查看评论
    private void onCommentClick(RecordViewHolder vholder) {
        // When the package checked by hasInstallCC is present, that app is opened on the record's
        // comments. Otherwise a web page is opened with ACTION_VIEW.
        if (hasInstallCC()) {
            goToCC("ccRecordComment", vholder.rinfo.recordId);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://video-portal.example/m"));
            startActivity(intent);
        }
    }

    /**
     * Adds the tag as the ccRecord extra, and adds recordId only for the comment tag.
     * FLAG_ACTIVITY_NEW_TASK makes the other app start in its own task.
     */
    private void goToCC(String tag, String recordId) {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.netease.cc");
        intent.putExtra("ccRecord", tag);
        if (tag.equals("ccRecordComment")) {
            intent.putExtra("recordId", recordId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Debounce window of 500,000,000 ns, that is 0.5 s, applied to the pause and resume taps.
     */
    private static long sTimeInterval = 500000000;

    /**
     * Starts one full window in the past, so the first tap already gives stampDiff of at least
     * 500,000,000 and is not blocked.
     */
    private long mLastClickTimeStamp = System.nanoTime() - sTimeInterval;

    // 播放记录
    private void onThumbnailClick(final RecordViewHolder vholder) {
        // Computed before the switch but used only by the PAUSED and UPLOADING cases. For example,
        // a tap 0.3 s after the last action gives 300,000,000, which is at most 500,000,000, so
        // only a toast appears.
        long stampDiff = System.nanoTime() - mLastClickTimeStamp;

        switch (vholder.rinfo.state) {
            case RecordInfo.NOT_START: // 未上传的本地视频

                if (FileUtil.isFileExists(vholder.rinfo.savePath)) { // 本地文件存在
                    playOfflineRecord(vholder.rinfo, false);
                } else { // 本地文件不存在
                    UIHelper.makeToast(this,
                            IdentifierUtil.getString(this, "ccrecord__toast_deleted_record_file"), Toast.LENGTH_SHORT);
                    RecordFloatWindowService.updater(this).deleteRecord(this, vholder.rinfo);
                }

                break;
            // A new upload is scheduled only when no live task exists and the window has passed.
            // The timestamp moves only when an action is actually taken.
            case RecordInfo.PAUSED: // 未上传完毕的 本地视频

                if ((vholder.rinfo.uploadTask != null && !vholder.rinfo.uploadTask.isCancelled())
                        || (stampDiff <= sTimeInterval)) {
                    // 已有上传任务或点击过于频繁时直接吐司提示
                    UIHelper.makeToast(this, IdentifierUtil.getString(this, "ccrecord__toast_doing"),
                            1500);
                } else {
                    RecordFloatWindowService.uploader(this).scheduleUploadTask(this, vholder.rinfo);
                    mLastClickTimeStamp = System.nanoTime();
                    // 这里的逻辑是没有任务就去创建新任务
                }
                break;
            case RecordInfo.UPLOADING: // 正在上传的本地视频

                // This is the reverse of PAUSED: pausing needs a live, uncancelled task. With no
                // task, or with a tap inside the window, only the toast is shown.
                if ((vholder.rinfo.uploadTask == null || vholder.rinfo.uploadTask.isCancelled())
                        || (stampDiff <= sTimeInterval)) {
                    UIHelper.makeToast(this, IdentifierUtil.getString(this, "ccrecord__toast_doing"),
                            1500);
                } else {
                    RecordFloatWindowService.uploader(this).pauseUploadingTask(this, vholder.rinfo);
                    mLastClickTimeStamp = System.nanoTime();
                }

                break;
            // The local copy is preferred. playOfflineRecord is told the record is uploaded, so a
            // failed local start falls back to online playback.
            case RecordInfo.FINISHED: // 已上传的视频

                if (FileUtil.isFileExists(vholder.rinfo.savePath)) { // 本地文件存在
                    playOfflineRecord(vholder.rinfo, true);
                } else { // 本地文件不存在
                    playOnline(vholder.rinfo);
                }

                break;
            // Waiting tasks are paused at once, with no debounce and no file check. States not
            // listed do nothing.
            case RecordInfo.WAITING: // 正在等待上传本地视频

                RecordFloatWindowService.uploader(this).pauseWaitingTask(this, vholder.rinfo);

                break;
        }
    }

    /**
     * Holds the record while the mobile-network alert is open, so the dialog's onClick knows what
     * to play.
     */
    private RecordInfo mCurPlayingRecord = null;

    private void playOnline(RecordInfo rinfo) {
        // Plays directly on Wi-Fi or when the user setting allows mobile data. Otherwise it shows
        // an alert whose buttons both report to this activity's dialog onClick.
        if (!(NetWorkUtil.isWifiConnected(this) || CCRecordConfig.getPlayUsingMobileNetwork(this))) {
            mCurPlayingRecord = rinfo;
            UIHelper.showAlert(this,
                    IdentifierUtil.getStringId(this, "ccrecord__msg_play_using_mobile_network"),
                    IdentifierUtil.getString(this, "ccrecord__cancel"), this,
                    IdentifierUtil.getString(this, "ccrecord__btn_continue_watch"), this, false);
        } else {
            playOnlineRecord(rinfo);
        }
    }

    /**
     * Any failure, including ActivityNotFoundException from startActivity, propagates to
     * playOfflineRecord, which decides whether to fall back.
     */
    private void playLocal(String savePath) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/mp4";
        FileProvider7.setIntentDataAndType(this, intent, type, new File(savePath), false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void playOfflineRecord(RecordInfo rinfo, boolean isUploaded) {
        String savePath = rinfo.savePath;
        try {

            playLocal(savePath);
        } catch (Exception e) {
            // Records that were never uploaded have no online copy, so they only get a failure
            // toast; uploaded ones retry online.
            if (!isUploaded) {
                UIHelper.makeToast(this,
                        IdentifierUtil.getString(this, "ccrecord__play_local_record_fail"),
                        Toast.LENGTH_LONG);
            } else {
                playOnline(rinfo);
            }
        }
    }

    private void playOnlineRecord(RecordInfo rinfo) {
        try {
            // 播放服务端视频
            if (!rinfo.url.trim().isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = rinfo.flv;
                String type = "video/flv";
                if (StringUtil.isNullOrEmpty(url)) {
                    url = rinfo.url;
                    type = "video/mp4";
                }

                intent.setDataAndType(Uri.parse(url), type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.makeToast(this,
                    IdentifierUtil.getString(this, "ccrecord__play_local_record_fail"),
                    Toast.LENGTH_LONG);
        }
    }

    // 登录
    private void onLoginClick() {
        // When logged in, a dialog offers logout and its cancel button has no listener. Otherwise
        // LoginActivity is opened.
        if (CCRecordConfig.getLoginState(this)) {
            UIHelper.showAlert(this, IdentifierUtil.getStringId(this, "ccrecord__msg_has_login"),
                    IdentifierUtil.getString(this, "ccrecord__cancel"), null,
                    IdentifierUtil.getString(this, "ccrecord__logout"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }, true);

        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clears the pending share holder and the uploader's tasks. It reads the game account,
     * password and game id before wiping user information, then saves them again with the login
     * state set to false. This order keeps the values silentLogin needs for a later launch.
     */
    private void logout() {
        mUserNameText.setText(IdentifierUtil.getString(this, "ccrecord__login"));
        mCurShareViewHolder = null;
        RecordFloatWindowService.uploader(this).clearTask(this);

        String gameAccount = CCRecordConfig.getGameAccount(this);
        String gamePwd = CCRecordConfig.getGamePwd(this);
        int gameId = CCRecordConfig.getGameId(this);
        CCRecordConfig.clearUserInfomation(getApplicationContext());
        CCRecordConfig.saveGameAccount(this, gameAccount);
        CCRecordConfig.saveGamePwd(this, gamePwd);
        CCRecordConfig.saveLoginState(this, false);
        CCRecordConfig.setGameId(this, gameId);
    }

    // 更多记录
    private void onMoreClick() {
        // Same branch as onCommentClick, but the other app gets the ccRecordMore tag and no record
        // id.
        if (hasInstallCC()) {
            goToCC("ccRecordMore", null);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://video-portal.example/m"));
            startActivity(intent);
        }
    }

    /**
     * Scans every installed package for an exact name match. It returns false when the list is
     * null or no entry matches.
     */
    public boolean hasInstallCC() {
        boolean result = false;

        PackageManager pkgManager = getPackageManager();
        List<PackageInfo> pkgInfo = pkgManager.getInstalledPackages(0);
        if (pkgInfo != null) {
            for (PackageInfo pi : pkgInfo) {
                if (pi.packageName.equals("com.netease.cc")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name on each call. Row actions take the
        // RecordViewHolder from the view's tag.
        int vid = v.getId();
        if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_upload")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onUploadClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_cancel_upload")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onCancelUploadClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_comment")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onCommentClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__layout_record_thumbnail")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onThumbnailClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__layout_login")) {
            onLoginClick();
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__layout_moreRecord")) {
            onMoreClick();
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_delete")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onDeleteClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_share")) {
            RecordViewHolder vholder = (RecordViewHolder) v.getTag();
            onShareClick(vholder);
        } else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_topother")) {
            // Settings open only when CCRecordManager.isCCRecordSupport() is true; otherwise a
            // long toast is shown.
            if (CCRecordManager.isCCRecordSupport()) {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            } else {
                UIHelper.makeToast(this, getResources().getString(IdentifierUtil
                        .getStringId(this, "ccrecord__toast_record_setting_no_support")), Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * mLastHScrollView is the one row scrolled open to show its delete panel, or null. mLastFocus
     * is the time view of the last touched row, which is marked selected.
     */
    private HorizontalScrollView mLastHScrollView = null;
    private View mLastFocus = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only item scroll views are handled. Returning true consumes the event, so the
        // HorizontalScrollView does not move itself.
        boolean bFlag = false;
        int vid = v.getId();
        if (vid == IdentifierUtil.getViewId(this, "ccrecord__item_scrollView")) {
            bFlag = onScrollItemTouch((HorizontalScrollView) v, event);
        }
        return bFlag;
    }

    /**
     * Rows in the FINISHED or UPLOADING state consume every event and so cannot be swiped. For
     * other rows, DOWN and MOVE return false so the scroll view follows the finger, and the
     * decision is made on UP or CANCEL.
     */
    public boolean onScrollItemTouch(final HorizontalScrollView hscroll, MotionEvent event) {
        boolean bFlag = false;
        RecordViewHolder vholder = (RecordViewHolder) hscroll.getTag();
        int state = vholder.rinfo.state;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLastFocus != null) {
                    mLastFocus.setSelected(false);
                }
                vholder.time.setSelected(true);
                mLastFocus = vholder.time;

                // Touching a different row first closes the row that was left open.
                if ((mLastHScrollView != null) && (mLastHScrollView != hscroll)) {
                    scrollToLeft(mLastHScrollView);
                    mLastHScrollView = null;
                }

                if ((state == RecordInfo.FINISHED) || (state == RecordInfo.UPLOADING)) {
                    bFlag = true;
                } else {
                    mDownX = event.getX();
                    mDownY = event.getY();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if ((state == RecordInfo.FINISHED) || (state == RecordInfo.UPLOADING)) {
                    bFlag = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if ((state == RecordInfo.FINISHED) || (state == RecordInfo.UPLOADING)) {
                    bFlag = true;
                } else {
                    float upX = event.getX();
                    float upY = event.getY();

                    final View deleteLayout = hscroll.findViewById(IdentifierUtil.getViewId(this,
                            "ccrecord__item_back"));

                    // A gesture counts as horizontal only when its vertical travel is under a
                    // quarter of its horizontal travel. For example, dx = -120 and dy = 20 passes
                    // because 20 < 30; with a 50 px precision, 120 >= 50 opens the panel. A
                    // steeper gesture is consumed and leaves the row where it is.
                    if (Math.abs(upY - mDownY) < Math.abs(upX - mDownX) / 4) {
                        if (mDownX - upX >= DELETE_SLIDE_PRECISION) {
                            deleteLayout.setVisibility(View.VISIBLE);
                            mLastHScrollView = hscroll;
                            scrollToRight(hscroll);
                        } else {
                            deleteLayout.setVisibility(View.GONE);
                            scrollToLeft(hscroll);
                            // Closing the remembered row also forgets it, so a later touch
                            // elsewhere does not scroll it again.
                            if (hscroll == mLastHScrollView) {
                                mLastHScrollView = null;
                            }
                        }
                    } else {
                        bFlag = true;
                    }
                }
                break;
            default:
                break;
        }
        return bFlag;
    }

    private void scrollToLeft(final HorizontalScrollView hscroll) {
        LogUtils.fastLog("scrollToLeft");
        // Posted so that fullScroll runs after the touch event currently being handled has
        // finished.
        hscroll.post(new Runnable() {
            @Override
            public void run() {
                hscroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        });
    }

    private void scrollToRight(final HorizontalScrollView hscroll) {
        LogUtils.fastLog("scrollToRight");
        hscroll.post(new Runnable() {
            @Override
            public void run() {
                hscroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    private void onDeleteClick(final RecordViewHolder vholder) {
        // Both buttons close the row left open by the swipe; only the delete button removes the
        // record through the updater.
        UIHelper.showAlert(this, IdentifierUtil
                .getStringId(this, "ccrecord__msg_delete_record"), IdentifierUtil
                .getString(this, "ccrecord__cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mLastHScrollView != null) {
                    scrollToLeft(mLastHScrollView);
                    mLastHScrollView = null;
                }
            }
        }, IdentifierUtil.getString(this, "ccrecord__delete"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecordFloatWindowService.updater(RecordManageActivity.this).deleteRecord(RecordManageActivity.this,
                        vholder.rinfo);
                if (mLastHScrollView != null) {
                    scrollToLeft(mLastHScrollView);
                    mLastHScrollView = null;
                }
            }
        }, false);
    }

    private void onShareClick(RecordViewHolder vholder) {
        LogUtils.fastLog("onShareClick");
        // The link is the share base, then "/", the record id, and the game type and source query.
        // For example, id abc and game 7 give .../abc?game_type=7&source=2. The thumbnail path is
        // passed as well.
        ShareUtil.shareRecordVideo(this, vholder.rinfo.title, AppConstants.sdk_record_share_url + "/" +
                vholder.rinfo.recordId + "?game_type="
                + CCRecordConfig.getGameId(this) + "&source=2", vholder.rinfo.captruePath);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Serves only the mobile-network alert from playOnline. Any button other than
        // BUTTON_NEGATIVE simply lets the alert close without playing.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: // 继续观看

                playOnlineRecord(mCurPlayingRecord);

                break;

            default:
                break;
        }
    }

    private AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtils.error("RecordManageActivity", error.getMessage(), error);

            // Transport failures always end as LOGIN_FAIL, after the error is logged.
            mHandler.sendEmptyMessage(LOGIN_FAIL);
        }

        @Override
        public void onSuccess(int statusCode, String content) {

            // Only a 200 status with a non-empty body is parsed; a JSON "code" of 0 means success,
            // and anything else is a failure.
            if (statusCode == 200 && StringUtil.isNotNullOrEmpty(content)) {
                try {
                    JSONObject responseJson = new JSONObject(content);
                    int code = (Integer) responseJson.get("code");
                    if (code == 0) { // 请求成功
                        // A missing key makes get throw JSONException, which becomes LOGIN_FAIL.
                        // The login state is saved as true only after uid, token, src and nickname
                        // are stored.
                        int uid = (Integer) responseJson.get("uid");
                        String token = (String) responseJson.get("token");
                        String src = (String) responseJson.get("src");
                        String nickName = (String) responseJson.get("nickname");

                        CCRecordConfig.saveUserUID(RecordManageActivity.this, uid + "");
                        CCRecordConfig.saveToken(RecordManageActivity.this, token);
                        CCRecordConfig.saveSrc(RecordManageActivity.this, src);
                        CCRecordConfig.saveUserNickName(RecordManageActivity.this, nickName);
                        CCRecordConfig.saveLoginState(RecordManageActivity.this, true);

                        mHandler.sendEmptyMessage(LOGIN_SUCCEED);
                    } else {
                        mHandler.sendEmptyMessage(LOGIN_FAIL);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(LOGIN_FAIL);
                }

            } else {
                mHandler.sendEmptyMessage(LOGIN_FAIL);
            }
        }
    };

    /**
     * Written in onPause and read in onResume.
     */
    private int mFirstVisibleItem = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change in scroll state closes the open row and clears the selection highlight, so
        // the delete panel does not stay open while the list moves.
        if (mLastHScrollView != null) {
            scrollToLeft(mLastHScrollView);
            mLastHScrollView = null;
        }

        if (mLastFocus != null) {
            mLastFocus.setSelected(false);
            mLastFocus = null;
        }
    }

    /**
     * Set in onUploadClick, cleared in logout, and read in onActivityResult; it is null whenever
     * no publish is pending.
     */
    private RecordViewHolder mCurShareViewHolder = null;

}
