package com.elvano.yzplaysdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Static permission helpers that take the caller as a plain Object and dispatch on Activity or
 * Fragment with instanceof.
 */
public class EasyPermissionEx {


    private static final String TAG = "EasyPermissionsEx";

    /**
     * Determine if a sets of permission have been granted.
     *
     * @param context     Context to check permissions within.
     * @param permissions List of permissions to check.
     * @return true if all permissions are granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(Context context, String... permissions) {
        // Reduce the number of conditions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, permissions are granted at install time, so there is nothing to check at
            // runtime.
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        boolean result = true;
        // Stops at the first denied permission. With no permissions passed, the result stays true.
        for (String perm : permissions) {
            result = ContextCompat.checkSelfPermission(context, perm)
                    == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                // Exit loop early if permission not granted
                break;
            }
        }
        return result;
    }

    /**
     * Request a set of permissions, showing rationale if the system requests it.
     *
     * @param object      Activity or Fragment requesting permissions. Should implement
     *                    {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback}
     *                    or override onRequestPermissionResult()
     * @param rationale   a message explaining why the application needs this set of permissions, will be
     *                    displayed if the user rejects the request the first time.
     * @param requestCode request code to track this request.
     * @param permissions a set of permissions to be requested.
     */
    public static void requestPermissions(
            final Object object, String rationale, final int requestCode, final String... permissions) {
        // Uses the platform "OK" string as the label of the snackbar action.
        requestPermissions(object, rationale, android.R.string.ok, requestCode, permissions);
    }

    /**
     * Request a set of permissions, showing rationale if the system requests it.
     *
     * @param object         Activity or Fragment requesting permissions. Should implement
     *                       {@link ActivityCompat.OnRequestPermissionsResultCallback}
     *                       or override onRequestPermissionResult()
     * @param rationale      a message explaining why the application needs this set of permissions, will be
     *                       displayed if the user rejects the request the first time.
     * @param positiveButton custom text for the positive button in the snackbar, resource id.
     * @param requestCode    request code to track this request.
     * @param permissions    a set of permissions to be requested.
     */
    public static void requestPermissions(final Object object,
                                          String rationale,
                                          final int positiveButton,
                                          final int requestCode, final String... permissions) {
        checkCallingObjectSuitability(object);

        boolean shouldShowRationale = false;
        for (String perm : permissions) {
            // The rationale is shown if any permission needs it. Once the flag is true, the ||
            // skips the remaining checks.
            shouldShowRationale = shouldShowRationale || shouldShowRequestPermissionRationale(object, perm);
        }

        if (shouldShowRationale) {


            final Activity activity = getActivity(object);
            // With no host Activity nothing is requested, and no result callback will arrive.
            if (activity == null) {
                return;
            }

            View view = activity.findViewById(android.R.id.content);
            // The request is only made if the user taps the action. If the snackbar times out, no
            // request is made and no result is delivered.
            Snackbar.make(view, rationale, Snackbar.LENGTH_LONG)
                    .setAction(positiveButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executePermissionsRequest(object, permissions, requestCode);
                        }
                    }).show();
        } else {
            executePermissionsRequest(object, permissions, requestCode);
        }
    }

    /**
     * Check if at least one permission in the list of denied permissions has permanently denied.
     * This is determined using shouldShowRequestPermissionRationale().
     *
     * @param object watch out: instance of Activity or Fragment
     * @param perms  list of permissions
     * @return true if at least one permission in the list is permanently denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean somePermissionPermanentlyDenied(Object object, String... perms) {
        // Returns false for an empty list.
        for (String deniedPermission : perms) {
            if (permissionPermanentlyDenied(object, deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if a permission has permanently denied.
     * This is determined using shouldShowRequestPermissionRationale().
     *
     * @param object     watch out: instance of Activity or Fragment
     * @param deniedPerm permission to check
     * @return true if permission has been permanently denied
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean permissionPermanentlyDenied(Object object, String deniedPerm) {
        // shouldShowRequestPermissionRationale is also false before the first request and for
        // objects that are neither Activity nor Fragment. In those cases this returns true as
        // well, so it is only meaningful after a denial.
        return !shouldShowRequestPermissionRationale(object, deniedPerm);
    }

    /**
     * Handle the result of a permission request, should be called from the calling
     * {@link android.app.Activity}'s {@link ActivityCompat
     * .OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * method.
     * <p/>
     * If any permissions were granted or denied, the {@code object} will receive the appropriate
     * callbacks through {@link PermissionCallbacks}.
     *
     * @param requestCode  requestCode argument to permission result callback.
     * @param permissions  permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param receivers    an array of objects that implement {@link EasyPermissionEx.PermissionCallbacks}.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        // Make a collection of granted and denied permissions from the request.
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // grantResults is read in parallel with permissions and must be at least as long. An empty
        // permissions array produces no callbacks.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Report granted permissions, if any.

        for (Object object : receivers) {

            // Each receiver is told about granted permissions first, then denied ones, and only
            // for a list that is not empty. Receivers that do not implement PermissionCallbacks
            // are skipped.
            if (!granted.isEmpty()) {
                // Notify callbacks
                if (object instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
                }
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                if (object instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) object).onPermissionsDenied(requestCode, denied);
                }
            }

        }

    }


    /**
     * 提示用户去手动设置界面申请权限
     */
    public static void goSettings2Permissions(final Object object,
                                               String rationale,
                                              String positiveButton,
                                              final int requestCode) {
        // Throws before any UI is shown if the caller is not an Activity or Fragment.
        checkCallingObjectSuitability(object);

        final Activity activity = getActivity(object);
        if (activity == null) {
            return;
        }

        View view = activity.findViewById(android.R.id.content);
        Snackbar.make(view, rationale, Snackbar.LENGTH_LONG)
                .setAction(positiveButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens this app's page in system settings. The result comes back to the
                        // caller's onActivityResult with requestCode.
                        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package",
                                activity.getPackageName(), null));
                        startForResult(object, localIntent,requestCode);
                    }
                }).show();
    }

    /**
     * Check if the calling context should show a rationale for this permission request.
     *
     * @param object     caller Activity or Fragment.
     * @param deniedPerm permission to be checked.
     * @return true if the calling context should show a permission rationale.
     */
    private static boolean shouldShowRequestPermissionRationale(Object object, String deniedPerm) {
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, deniedPerm);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(deniedPerm);
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).shouldShowRequestPermissionRationale(deniedPerm);
        } else {
            // Any other type never shows a rationale.
            return false;
        }
    }

    /**
     * Request permissions immediately, bypassing system checks for showing a rationale.
     *
     * @param object      caller Activity or Fragment
     * @param perms       permissions to be requested.
     * @param requestCode request code to track this request.
     */
    private static void executePermissionsRequest(Object object, String[] perms, int requestCode) {
        // Checked again here because the snackbar path reaches this method later, from a click.
        checkCallingObjectSuitability(object);

        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    private static Activity getActivity(Object object) {
        if (object instanceof Activity) {
            return ((Activity) object);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    private static void startForResult(Object object, Intent intent, int requestCode) {
        if (object instanceof Activity) {
           ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void checkCallingObjectSuitability(Object object) {
        // Make sure Object is an Activity or Fragment
        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        boolean condition1 = (isSupportFragment || (isAppFragment && isMinSdkM));
        boolean condition2 = (isSupportFragment || isActivity);

        // Throws IllegalArgumentException unless the object is an Activity or a Fragment.
        if (!(condition1 || condition2)) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Callbacks for runtime permission requests.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * perms holds only the permissions granted in this result and is never empty when called
         * from onRequestPermissionsResult.
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

}
