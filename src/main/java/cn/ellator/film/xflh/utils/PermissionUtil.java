/*
 * Fixed request codes and permission groups plus thin checks that delegate to EasyPermissions, so
 * callers share one set of codes and permission arrays.
 */
package cn.ellator.film.xflh.utils;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 *  权限工具类,使用类库easypermissions
 */

public class PermissionUtil {
    //存储权限的请求码
    public static final int PERMISSION_STORAGE_CODE = 10001;
    //拨打电话权限的请求吗
    public static final int PERMISSION_CALL_PHONE_CODE = 10002;
    //相机权限的请求码
    public static final int PERMISSION_CAMERA_CODE = 10003;
    //定位权限的请求码
    public static final int PERMISSION_LOCATION_CODE = 10004;

    /**
     * Groups passed as varargs to hasPermissions, which is true only when every listed permission
     * is granted.
     */
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] PERMISSION_CAMERA_STORAGE = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String PERMISSION_CALL = Manifest.permission.CALL_PHONE;

    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Check if the calling context has a set of permissions.
     * @param context
     * @param perms
     * @return
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Passes the varargs array straight to EasyPermissions.hasPermissions with the given
        // context.
        return EasyPermissions.hasPermissions(context,perms);
    }

    /**
     * 具有存储权限
     * @param context
     * @return
     */
    public static boolean hasStoragePermission(Context context){
        // True only when both external-storage permissions, write and read, are granted; one grant
        // alone is not enough.
        return hasPermissions(context,PERMISSION_STORAGE);
    }

    /**
     * 具有相机权限
     * @param context
     * @return
     */
    public static boolean hasCameraPermission(Context context){
        return hasPermissions(context,PERMISSION_CAMERA);
    }



}
