/*
 * Checks whether the recording feature holds READ_PHONE_STATE, RECORD_AUDIO and the overlay
 * permission. When any is missing, it launches PermissionActivity with the missing runtime
 * permissions, matching request codes and the overlay flag, and reports false. checkPermissions is
 * the narrower test PermissionActivity uses inside its grant callback to see whether a whole
 * requested set is now held.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.netease.cc.permission.PermissionConstant.REQUEST_CODE_PHONE_STATE;
import static com.netease.cc.permission.PermissionConstant.REQUEST_CODE_RECORD_AUDIO;

public class PermissionUtil {

    public static final String TAG = "PermissionUtil";

    /**
     * 检查权限，缺少时跳转权限申请页
     *
     * @param context {@link Context}
     * @return true（权限齐全），false（跳转权限申请页）
     */
    public static boolean checkPermission(Context context) {
        boolean checkFlag = true;
        boolean hasFloatWindowPermission = checkFloatWindowPermission(context);
        // Only the permissions not yet granted come back, never null; an empty result means both
        // are held.
        String[] permissions = getPermissionsState(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO});
        if (permissions != null && permissions.length > 0) {
            List<Integer> requestCodeList = new ArrayList<>();
            for (String permission : permissions) {
                // Codes are appended in the same order as the permissions, so the two arrays line
                // up index by index. For example, missing only RECORD_AUDIO gives ["RECORD_AUDIO"]
                // and [1].
                switch (permission) {
                    case Manifest.permission.READ_PHONE_STATE:
                        requestCodeList.add(REQUEST_CODE_PHONE_STATE);
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        requestCodeList.add(REQUEST_CODE_RECORD_AUDIO);
                        break;
                }
            }

            int[] requestCodes = new int[requestCodeList.size()];
            for (int i = 0; i < requestCodeList.size(); i++) {
                requestCodes[i] = requestCodeList.get(i);
            }
            // The overlay flag is passed along so the activity asks for the overlay first when it
            // is missing, then continues with these permissions.
            PermissionActivity.startActivityFor23(context, permissions, requestCodes, hasFloatWindowPermission);
            checkFlag = false;
        } else {
            if (!hasFloatWindowPermission) {
                // 权限齐全但是没有悬浮窗权限则启动到悬浮窗申请页面
                PermissionActivity.startActivityFor23(context, null, null, hasFloatWindowPermission);
                checkFlag = false;
            }
        }

        return checkFlag;
    }

    private static boolean checkFloatWindowPermission(Context context) {
        // Below API 23 the overlay counts as held; the short-circuit also keeps the API 23
        // canDrawOverlays call off older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 请求权限回调中判断权限是否齐全
     *
     * @param context     {@link Context}
     * @param permissions 权限数组
     * @return true(权限齐全)，false(有权限缺少)
     */
    static boolean checkPermissions(Context context, String[] permissions) {
        boolean checkFlag = true;
        String[] permissionsState = getPermissionsState(context, permissions);
        // An empty result, including one from null or empty input, counts as all granted.
        if (permissionsState != null && permissionsState.length > 0) {
            checkFlag = false;
        }
        return checkFlag;
    }

    /**
     * Returns the input permissions that are not granted, in their original order; null or empty
     * input gives an empty array.
     */
    private static String[] getPermissionsState(Context context, String[] permissions) {
        String[] temps;
        if (permissions == null || permissions.length == 0) {
            temps = new String[0];
        } else {
            ArrayList<String> permissionLists = new ArrayList<>();
            permissionLists.addAll(Arrays.asList(permissions));
            // Walking backwards lets remove(i) drop granted entries without shifting the ones
            // still to be visited. With [A, B] and B granted, B goes first and A keeps index 0.
            for (int i = permissionLists.size() - 1; i >= 0; i--) {
                if (ContextCompat.checkSelfPermission(context, permissionLists.get(i))
                        == PackageManager.PERMISSION_GRANTED) {
                    permissionLists.remove(i);
                }
            }
            temps = new String[permissionLists.size()];

            for (int i = 0; i < permissionLists.size(); i++) {
                temps[i] = permissionLists.get(i);
            }
        }
        return temps;
    }
}
