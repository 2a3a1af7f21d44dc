/*
 * Runs the runtime-permission flow for the recording float window. It reads the requested
 * permissions, their request codes and an overlay flag from the launching intent. When the overlay
 * permission is missing it sends the user to system settings first, then requests the remaining
 * permissions through Permissions4M. Denials are acted on after a 200 ms delay, so that a
 * never-ask-again dialog, if one was shown meanwhile, takes over ending the flow. The flow
 * finishes in permissionApplyEnd, which starts RecordFloatWindowService on success or shows a
 * failure toast, and then closes the activity.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.cc.common.ui.NiftyDialogBuilder;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.common.utils.AppResHelper;
import com.netease.cc.permission.joker.api.Permissions4M;
import com.netease.cc.permission.joker.api.wrapper.ListenerWrapper;
import com.netease.cc.permission.joker.api.wrapper.Wrapper;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.StringUtil;

import static com.netease.cc.permission.PermissionConstant.INTENT_KEY_HAS_FLOAT_WINDOW_PERMISSION;
import static com.netease.cc.permission.PermissionConstant.INTENT_KEY_PERMISSION_TYPE;
import static com.netease.cc.permission.PermissionConstant.INTENT_KEY_REQUEST_CODES;
import static com.netease.cc.permission.PermissionConstant.INTENT_KEY_REQUEST_PERMISSIONS;
import static com.netease.cc.permission.PermissionConstant.PERMISSION_TYPE_ANDROID_6_0;
import static com.netease.cc.permission.PermissionConstant.REQUEST_CODE_FLOAT_WINDOW;
import static com.netease.cc.permission.PermissionConstant.REQUEST_CODE_PHONE_STATE;
import static com.netease.cc.permission.PermissionConstant.REQUEST_CODE_RECORD_AUDIO;

/**
 * 权限申请页面
 *
 */
public final class PermissionActivity extends FragmentActivity {

    private static final String TAG = "PermissionActivity";

    /**
     * Set to this activity in handleNewIntent and used for service start, toasts and resource
     * lookups.
     */
    public Context context;
    //非必备权限被拒绝且不再询问时的提示弹窗
    NiftyDialogBuilder mNotRequisitePermissionNoAskDialog;
    /**
     * Stays -1 when the intent carries no type, which makes handleNewIntent finish at once.
     */
    private int mPermissionType = -1;
    //多个非必备权限拒绝标志
    private boolean mNotRequisitePermissionDenied = false;
    /**
     * Created on the thread that builds the activity, so the delayed runnables below run on the UI
     * thread.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Both arrays are null on the overlay-only path; when present, toApplyOtherPermission requires
     * them to have equal, non-zero length.
     */
    private String[] mPermissions = null;
    private int[] mRequestCodes = null;

    /**
     * Entry point used by PermissionUtil; permissions and requestCodes may both be null when only
     * the overlay permission is missing.
     */
    public static void startActivityFor23(Context context, String[] permissions, int[] requestCodes, boolean hasFloatWindowPermission) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(INTENT_KEY_PERMISSION_TYPE, PERMISSION_TYPE_ANDROID_6_0);
        intent.putExtra(INTENT_KEY_HAS_FLOAT_WINDOW_PERMISSION, hasFloatWindowPermission);
        intent.putExtra(INTENT_KEY_REQUEST_PERMISSIONS, permissions);
        intent.putExtra(INTENT_KEY_REQUEST_CODES, requestCodes);
        // Needed because the caller may pass a non-Activity context, which Android only allows to
        // start an activity as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNewIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 让 getIntent() 返回新的请求
        setIntent(intent);
        handleNewIntent();
    }

    /**
     * Reads the current intent again on each call, so a request arriving through onNewIntent
     * replaces the arrays and type from the previous one.
     */
    private void handleNewIntent() {
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            mPermissionType = intent.getIntExtra(INTENT_KEY_PERMISSION_TYPE, -1);

            switch (mPermissionType) {
                case PERMISSION_TYPE_ANDROID_6_0:
                    mPermissions = intent.getStringArrayExtra(INTENT_KEY_REQUEST_PERMISSIONS);
                    mRequestCodes = intent.getIntArrayExtra(INTENT_KEY_REQUEST_CODES);
                    boolean hasFloatWindowPermission = intent.getBooleanExtra(INTENT_KEY_HAS_FLOAT_WINDOW_PERMISSION, false);
                    // With the overlay already held it goes straight to runtime permissions;
                    // otherwise it asks for the overlay first, and onActivityResult continues from
                    // there.
                    if (hasFloatWindowPermission) {
                        toApplyOtherPermission();
                    } else {
                        toOpenFloatWindowPermission();
                    }
                    break;
                // An unknown or missing type leaves nothing to request, so the activity closes
                // without a toast.
                default:
                    finish();
                    break;
            }

        }
    }

    /**
     * Opens the system overlay settings page for this package; the answer is read back in
     * onActivityResult under REQUEST_CODE_FLOAT_WINDOW.
     */
    private void toOpenFloatWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_FLOAT_WINDOW);
        } else {
            permissionApplyEnd(false);
        }
    }

    private void toApplyOtherPermission() {
        // Any inconsistent input ends the flow with failure. For example, two permissions with a
        // single request code fail here instead of being requested.
        if (mPermissions == null
                || mPermissions.length <= 0
                || mRequestCodes == null
                || mRequestCodes.length <= 0
                || (mPermissions.length != mRequestCodes.length)) {
            permissionApplyEnd(false);
        } else {
            handle23PermissionApply(mPermissions, mRequestCodes);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FLOAT_WINDOW) {
            // Settings.canDrawOverlays exists only from API 23, and the settings request is only
            // made on those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    permissionApplyEnd(false);
                } else {
                    // Both arrays null means the launch came from PermissionUtil's overlay-only
                    // path, so the flow is complete once the overlay is granted.
                    if (mPermissions == null && mRequestCodes == null) {
                        permissionApplyEnd(true);
                    } else {
                        toApplyOtherPermission();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog avoids leaking its window, and releasing Permissions4M drops the
        // library's hold on this activity.
        super.onDestroy();
        dismissPermissionDialog();
        Permissions4M.release();
    }

    private void dismissPermissionDialog() {
        if (mNotRequisitePermissionNoAskDialog != null) {
            mNotRequisitePermissionNoAskDialog.dismiss();
            mNotRequisitePermissionNoAskDialog = null;
        }
    }

    private void handle23PermissionApply(String[] permissions, int[] requestCodes) {
        // 其他权限请求
        handle23NotRequisitePermissionApply(permissions, requestCodes);
    }

    /**
     * The non-empty check in toApplyOtherPermission guarantees that index 0 exists on the single
     * path.
     */
    private void handle23NotRequisitePermissionApply(String[] permissions, int[] requestCodes) {
        if (permissions.length > 1) {
            multiNotRequisitePermissionApply(permissions, requestCodes);
        } else {
            singleNotRequisitePermissionApply(permissions[0], requestCodes[0]);
        }
    }

    /**
     * Grant ends the flow with success. Denial ends it with failure after 200 ms unless the
     * library has meanwhile shown the never-ask-again dialog through pageIntent.
     */
    private void singleNotRequisitePermissionApply(final String permission, int requestCode) {
        Wrapper wrapper = Permissions4M.get(this);
        wrapper.requestPermissions(permission)
                .requestCodes(requestCode)
                .requestListener(new ListenerWrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int code) {
                        permissionApplyEnd(true);
                        Log.d(TAG, "单个非必备权限允许 code:" + code);
                    }

                    @Override
                    public void permissionDenied(int code) {
                        // The delay lets a pageIntent callback create the dialog first; if it
                        // does, the dialog's buttons end the flow instead of this runnable.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 当弹出弹窗时，将不再执行此段逻辑
                                if (mNotRequisitePermissionNoAskDialog == null) {
                                    permissionApplyEnd(false);
                                }
                            }
                        }, 200);
                        Log.d(TAG, "单个非必备权限禁止 code:" + code);
                    }

                    @Override
                    public void permissionRationale(int code) {
                        Log.d(TAG, "单个非必备权限Rationale code:" + code);
                    }

                })
                .requestPageType(0)
                .requestPage(new ListenerWrapper.PermissionPageListener() {
                    @Override
                    public void pageIntent(int code, Intent intent) {
                        showNotRequisitePermissionNoAskDialog(code, intent);
                        Log.d(TAG, "单个非必备权限 pageIntent code:" + code);
                    }
                })
                .request();
    }

    /**
     * Each callback carries one request code, so a grant is checked against the whole set and the
     * activity waits until all permissions are held.
     */
    private void multiNotRequisitePermissionApply(final String[] permissions, int[] requestCodes) {
        Wrapper wrapper = Permissions4M.get(this);
        wrapper.requestPermissions(permissions)
                .requestForce(false)
                .requestCodes(requestCodes)
                .requestListener(new ListenerWrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int code) {
                        // For example, after READ_PHONE_STATE (code 0) is granted while
                        // RECORD_AUDIO is still pending, this check fails and nothing ends yet.
                        if (PermissionUtil.checkPermissions(PermissionActivity.this, permissions)) {
                            permissionApplyEnd(true);
                        }
                        Log.d(TAG, "多个非必备权限允许 code:" + code);
                    }

                    @Override
                    public void permissionDenied(int code) {
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 当弹出弹窗时，将不再执行此段逻辑
                                if (mNotRequisitePermissionNoAskDialog == null) {
                                    permissionApplyEnd(false); // 需要关页面
                                }
                            }
                        }, 200);
                        // Recorded right away rather than inside the delayed runnable, so a
                        // rationale callback's runnable, which runs later, sees the denial.
                        mNotRequisitePermissionDenied = true;
                        Log.d(TAG, "多个非必备权限禁止 code:" + code);
                    }

                    @Override
                    public void permissionRationale(int code) {
                        Log.d(TAG, "多个非必备权限 rationale code:" + code);
                    }
                })
                .requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
                    @Override
                    public void permissionCustomRationale(final int code) {
                        final String permission;
                        // Maps the code back to its permission using the constants 0 and 1.
                        // Unknown codes get an empty string, which applyPermissionOnRationale
                        // checks before requesting.
                        switch (code) {
                            case REQUEST_CODE_PHONE_STATE:
                                permission = Manifest.permission.READ_PHONE_STATE;
                                break;
                            case REQUEST_CODE_RECORD_AUDIO:
                                permission = Manifest.permission.RECORD_AUDIO;
                                break;
                            default:
                                permission = "";
                                break;
                        }
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 当弹出弹窗时，将不再执行此段逻辑
                                if (mNotRequisitePermissionNoAskDialog == null) {
                                    // A denial already seen in this flow ends it with failure;
                                    // otherwise the same permission is asked again through the
                                    // library's rationale request.
                                    if (mNotRequisitePermissionDenied) {
                                        permissionApplyEnd(false);
                                    } else {
                                        applyPermissionOnRationale(code, permission);
                                    }
                                }
                            }
                        }, 200);
                        Log.d(TAG, "多个非必备权限 customRationale code:" + code);
                    }
                })
                .requestPageType(0)
                .requestPage(new ListenerWrapper.PermissionPageListener() {
                    @Override
                    public void pageIntent(int code, Intent intent) {
                        showNotRequisitePermissionNoAskDialog(code, intent);
                        Log.d(TAG, "多个非必备权限 pageIntent code:" + code);
                    }
                })
                .request();
    }

    /**
     * Both outcomes close the activity. The failure toast text is looked up by resource name
     * through IdentifierUtil.
     */
    private void permissionApplyEnd(boolean isSuccess){
        if (isSuccess) {
            // 申请权限成功
            context.startService(new Intent(context, RecordFloatWindowService.class));
        } else {
            UITools.makeToast(context, IdentifierUtil.getString(context, "ccrecord__text_apply_permission_failed"), Toast.LENGTH_LONG);
        }
        finish();
    }

    /**
     * Re-requests one permission with requestOnRationale; the result returns through
     * onRequestPermissionsResult to the listeners registered by the multi-permission request.
     */
    private void applyPermissionOnRationale(int code, String permission) {
        if (StringUtil.isNotNullOrEmpty(permission)) {
            Permissions4M.get(this)
                    .requestOnRationale()
                    .requestPermissions(permission)
                    .requestCodes(code)
                    .request();
        }
    }

    /**
     * The dialog instance is reused across calls. Because it becomes non-null here, pending deny
     * and rationale runnables skip their own ending.
     */
    private void showNotRequisitePermissionNoAskDialog(int code, final Intent intent) {
        if (mNotRequisitePermissionNoAskDialog == null) {
            mNotRequisitePermissionNoAskDialog = new NiftyDialogBuilder(this);
        }

        String permission = "";
        // The request code doubles as an index into this resource array: code 0 picks the first
        // entry and code 1 the second.
        String[] permStrArr = AppResHelper.getStrArray(this, IdentifierUtil.getArrId(this, "ccrecord__array_permission"));
        if (permStrArr != null) {
            permission = permStrArr[code];
        }

        UITools.showNiftyDialog(mNotRequisitePermissionNoAskDialog,
                IdentifierUtil.getString(context, "ccrecord__text_open_permission"),
                AppResHelper.getStr(this, IdentifierUtil.getStringId(context, "ccrecord__tips_6_0_not_requisite_permission_no_rationale"), permission),
                IdentifierUtil.getString(context, "ccrecord__btn_permission_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionApplyEnd(false);
                    }
                },
                IdentifierUtil.getString(context, "ccrecord__btn_to_open_permission"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings intent supplied by the library, then closes this
                        // activity with the failure toast; the user grants the permission outside
                        // this flow.
                        startActivity(intent);
                        permissionApplyEnd(false);
                    }
                }, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (mPermissionType) {
            case PERMISSION_TYPE_ANDROID_6_0:
                // Results are forwarded only for the 6.0 request type; with any other type they
                // are ignored.
                Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
                break;
        }
    }
}
