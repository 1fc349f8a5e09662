/*
 * Checks and requests Android runtime permissions grouped by feature. A public phase code selects
 * a set of manifest permissions. check tests each permission with ContextCompat, and when any is
 * missing and request is true, it asks for the whole set, using the phase as the request code. The
 * request goes through the Fragment if one is given and through the Activity otherwise. The answer
 * arrives later in the host's onRequestPermissionsResult, where granted reads the results array,
 * and forbid wraps the system's rationale query.
 */
package com.zennono.hula.core.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 对一些危险权限的处理
 */
public class Permissions {
    /**
     * Each value is both the phase chosen in check and the request code handed back to
     * onRequestPermissionsResult, so the values must stay unique.
     */
    public static final int READ_CONTACTS = 1001;
    public static final int EXTERNAL_STORAGE = 1002;
    public static final int SELECT_PICTURE = 1003;
    public static final int FINE_LOCATION = 1004;
    public static final int OPEN_CAMERA = 1005;
    public static final int READ_PHONE = 1006;
    public static final int READ_EXTERNAL = 1007;
    public static final int RECORD_VIDEO = 1008;
    public static final int RECORD_AUDIO = 1009;
    public static final int TAKE_PHOTO = 1010;
    public static final int LOCATION = 1011;
    public static final int CALLER = 1012;
    public static final int VOICE = 1013;
    /**
     * This is an alias of READ_EXTERNAL, so no switch can list both as separate cases.
     */
    @Deprecated
    public static final int SAVE_IMAGE = READ_EXTERNAL;

    /**
     * Passes no Fragment, so any request goes through the Activity and its result returns there.
     */
    public static boolean check(Activity activity, int phase, boolean request) {
        return check(activity, null, phase, request);
    }

    /**
     * An unknown phase returns false without requesting anything. For example, TAKE_PHOTO with
     * only CAMERA granted returns false and, if request is true, asks for all three permissions
     * again.
     */
    public static boolean check(Activity activity, Fragment fragment, int phase, boolean request) {
        boolean ok = false;
        switch (phase) {
            case SELECT_PICTURE: { // 选择图片
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case TAKE_PHOTO: { // 拍照
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permissions, phase, request);
                break;
            }
            case LOCATION: { // 定位
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permissions, phase, request);
                break;
            }
            case VOICE: { // 录音
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permissions, phase, request);
                break;
            }
            case CALLER: { // 呼叫
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permissions, phase, request);
                break;
            }
            case OPEN_CAMERA: { // 照相机
                String permission = Manifest.permission.CAMERA;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            // This case has no braces, so its permissions variable stays in scope for the rest of
            // the switch; later cases therefore name theirs permission to avoid a duplicate
            // declaration.
            case EXTERNAL_STORAGE: // 文件读写
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permissions, phase, request);
                break;
            case READ_CONTACTS: {
                String permission = Manifest.permission.READ_CONTACTS;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case READ_EXTERNAL: {
                String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case READ_PHONE: {
                String permission = Manifest.permission.READ_PHONE_STATE;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case RECORD_VIDEO: {
                String[] permission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case RECORD_AUDIO: {
                String[] permission = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
            case FINE_LOCATION: {
                String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                ok = check(activity, fragment, permission, phase, request);
                break;
            }
        }
        return ok;
    }

    /**
     * 检查多个权限，缺少任意一个时按需申请全部权限
     */
    private static boolean check(Activity activity, Fragment fragment, String[] permissions, int phase, boolean request) {
        // Stops at the first missing permission and requests the full array, not only the missing
        // entries; it returns true only when every entry passes, and an empty array returns true.
        boolean ok = false;
        for (String perm : permissions) {
            if (!checkSelf(activity, perm)) {
                if (request) request(activity, fragment, permissions, phase);
                return ok;
            }
        }
        ok = true; // 已经有这些权限了
        return ok;
    }

    /**
     * 检查单个权限，没有时按需申请
     */
    private static boolean check(Activity activity, Fragment fragment, String permission, int phase, boolean request) {
        // The returned value reflects the state before any request; a grant from the dialog is
        // seen only later in the host's callback.
        boolean ok = checkSelf(activity, permission);
        if (!ok && request) {// 如果没有且需要则执行动态申请
            request(activity, fragment, new String[]{permission}, phase);
        }
        return ok;
    }

    /**
     * 动态申请权限，有 Fragment 时通过 Fragment 申请，否则通过 Activity 申请
     */
    private static void request(Activity activity, Fragment fragment, String[] permissions, int phase) {
        // The Fragment branch delivers the result to that Fragment's onRequestPermissionsResult;
        // the Activity branch delivers it to the Activity's.
        if (fragment != null) {
            fragment.requestPermissions(permissions, phase);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, phase);
        }
    }

    /**
     * 只检查是否已经拥有某个权限，返回 true 的时候表示已经有权限，否则没有这个权限。
     */
    private static boolean checkSelf(Context context, String permission) {
        // 返回值 PackageManager.PERMISSION_GRANTED 表示有该权限，PackageManager.PERMISSION_DENIED 表示没有
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限是否通过，返回 true 的时候表示获取到权限，其他情况则没有权限。
     */
    public static boolean granted(int[] results) {
        // Any denied entry returns false; an empty array returns true because no entry fails.
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通过 PackageManager 检查应用是否拥有某个权限
     */
    public static boolean have(Context context, String permission) {
        // Queries PackageManager for this app's own package name instead of going through
        // ContextCompat; the comparison with PERMISSION_GRANTED is the same.
        String packageName = context.getPackageName();
        return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否需要向用户说明申请某组权限的理由，任意一个权限需要说明即返回 true。
     */
    public static boolean forbid(Activity activity, int phase) {
        // Only VOICE is handled, and any other phase returns false; the non-short-circuit | means
        // all three rationale queries run.
        boolean forbid = false;
        switch (phase) {
            case VOICE: { // 录音
                boolean r = forbid(activity, Manifest.permission.RECORD_AUDIO);
                boolean w = forbid(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean e = forbid(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                forbid = r | w | e;
                break;
            }
        }
        return forbid;
    }

    public static boolean forbid(Activity activity, String permission) {
        // 返回 false 可能是用户拒绝权限并勾选了"以后不再提示"，或者该权限在系统设置中被禁止
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
