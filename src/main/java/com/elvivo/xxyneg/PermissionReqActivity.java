/*
 * Gate screen that makes sure READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are granted before it
 * starts Xiyou2. Below API 23, or when both are already granted, it goes straight to
 * OnPermissionFinished; otherwise it requests both under code 199990. Each refusal in
 * onRequestPermissionsResult asks again until askPermissionNum reaches 3, and then a dialog is
 * shown whose buttons both end the process. OnPermissionFinished starts Xiyou2 and closes this
 * screen.
 */
package com.elvivo.xxyneg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Arrays;

public class PermissionReqActivity extends Activity {

    /**
     * Static, so it keeps its value while the process lives, even if this activity is recreated.
     */
    public static int askPermissionNum = 0;
    /** Per launch, so that a later launch in the same process starts the game again. */
    public boolean isFinishdPermissionInitFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onGetPermission();
    }

    /**
     * 动态获取权限
     */
    public void onGetPermission() {
        // Runtime permissions exist only from API 23, so older devices skip the check and continue
        // at once.
        if (Build.VERSION.SDK_INT >=23 ) {
            Log.i("tttttttonCreate>>","1");
            // If the check throws, the code makes the same request as in the not-granted branch
            // instead of giving up.
            try {
                Log.i("tttttttonCreate>>","2");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("tttttttonCreate>>","4");
                    this.OnPermissionFinished();
                } else {
                    Log.i("tttttttonCreate>>","3");
                    // Each request made by this class is counted here or in the result handler,
                    // and that count decides when to stop asking.
                    askPermissionNum++;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199990);
                }
            } catch (Exception e) {
                Log.i("tttttttonCreate>>","5");
                askPermissionNum++;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199990);
            }
        } else {
            Log.i("tttttttonCreate>>","6");
            this.OnPermissionFinished();
        }
    }
    //接收获取到的权限状态
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        Log.i("ttttttosResult>>","====================");
        switch (requestCode) {
            case 199990: {
                // An interrupted request answers with empty arrays and counts as a refusal.
                Log.i("ttttttosResult>>",permissions.length + "  " + Arrays.toString(result));
                // Both entries must be granted, and they are read in the order the permissions
                // were requested; the length check keeps an empty or one-entry array from being
                // indexed.
                if (result.length > 1 && result[0] == PackageManager.PERMISSION_GRANTED&&result[1] == PackageManager.PERMISSION_GRANTED) {
                    OnPermissionFinished();
                } else {
                    // Worked count: the first request in onGetPermission sets the count to 1, a
                    // refusal raises it to 2 and asks again, a second refusal raises it to 3 and
                    // asks again, and a third refusal hits this branch and shows the dialog.
                    if(askPermissionNum >= 3){
                        // The dialog tells the user to allow both permissions in system settings
                        // before entering the game.
                        new AlertDialog.Builder(this)
                                .setTitle("无法启动")
                                .setMessage("请到系统设置中允许【设备信息】和【存储】权限，才能进入游戏")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both buttons call System.exit(0), which ends the whole
                                        // process rather than only this activity.
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                })
                                .show();
                    }else {
                        askPermissionNum++;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199990);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The flag starts Xiyou2 at most once per launch, even if both the grant check and a result
     * callback reach here.
     */
    public void OnPermissionFinished() {
        Log.i("tttttttOnFinished>>","1");
        if (isFinishdPermissionInitFlag) {
            Log.i("tttttttOnFinished>>","2");
            return;
        }
        Log.i("tttttttOnFinished>>","3");
        isFinishdPermissionInitFlag = true;

            // finish() after startActivity takes this screen off the back stack, so Back from the
            // game does not return to it.
            Intent gameIntent = new Intent(PermissionReqActivity.this,Xiyou2.class);
            startActivity(gameIntent);
            finish();
    }
}
