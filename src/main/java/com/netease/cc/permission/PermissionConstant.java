/*
 * Intent keys, the request type and request codes shared by PermissionUtil and PermissionActivity.
 */
package com.netease.cc.permission;

public class PermissionConstant {

    /*Intent Key*/
    static final String INTENT_KEY_PERMISSION_TYPE = "permission_type";
    static final String INTENT_KEY_HAS_FLOAT_WINDOW_PERMISSION = "has_float_window_permission";
    static final String INTENT_KEY_REQUEST_PERMISSIONS = "request_permissions";
    static final String INTENT_KEY_REQUEST_CODES = "request_code";


    static final int PERMISSION_TYPE_ANDROID_6_0 = 1;

    /*Request Code*/
    static final int REQUEST_CODE_FLOAT_WINDOW = 10;
    /**
     * These two codes also serve as indexes into PermissionActivity's permission name array, so
     * their values 0 and 1 matter.
     */
    static final int REQUEST_CODE_PHONE_STATE = 0;
    static final int REQUEST_CODE_RECORD_AUDIO = 1;
}
