/*
 * Unity host activity. On creation it initializes YzSDK, starts a background thread that resends a
 * saved init callback to Unity if the launching Intent carries one, and applies fullscreen through
 * NotchTools. Lifecycle events are forwarded to MelleRel.lifecycle. Static and instance helpers
 * create files under the app's external files directory, check whether notifications are enabled,
 * open the notification settings screen and read a stored preference flag.
 */
package com.elvano.shjh;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.shjh.notchtools.NotchTools;
import com.yz.unity.YzSDK;
import com.yz.unity.YzSDKUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "shjh";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Returns the constant false; no device check is performed.
     */
    public static Boolean IsMobilePhone() {
        return false;
    }

    /**
     * Returns the absolute path of dirName/fileName under the app's external files directory,
     * creating the directory and an empty file if needed. For example, dirName "logs" and fileName
     * "a.txt" give "<externalFilesDir>/logs/a.txt". An existing file's path is returned as is,
     * without truncation. Returns null when storage is not mounted, the directory can't be made,
     * file creation fails or any exception occurs.
     */
    public static String createFile(String dirName, String fileName) {
        if(Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            try {
                //获取应用外部文件目录
                File file = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
                // If getExternalFilesDir returns null, fileDir is null and new File(null) throws a
                // NullPointerException, which the outer catch turns into a null result.
                String fileDir = file != null ? file.getAbsolutePath() + File.separator + dirName + File.separator :null;
                File destDir = new File(fileDir);
                boolean dirExisted = destDir.exists();
                if (!dirExisted) {
                    // mkdirs also creates missing parent directories; false here means the
                    // directory could not be created.
                    if (!destDir.mkdirs()) {
                        Log.e(TAG, "dir " + fileDir + " create failed");
                        return null;
                    }
                }

                String filePath = fileDir + fileName;
                File filePathNew = new File(filePath);
                if(!filePathNew.exists()){
                    try {
                        boolean success = filePathNew.createNewFile();
                        if (success){
                            return filePath;
                        }
                        // createNewFile returns false if a file of that name already exists at
                        // that moment, and in that case null is returned instead of the path.
                        return null;
                    } catch (IOException e) {
                        Log.e(TAG, dirExisted ? filePath : filePath+e.toString());
                        e.printStackTrace();
                        return  null;
                    }
                }
                return filePath;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return null;
            }
        }else{
            Log.d(TAG, "sd card not exist");
            return null;
        }
    }

    /**
     * 在收到初始化回调之前，每100毫秒向Unity重发一次初始化回调。
     * @param className 模块名称
     * @param methodName 方法名称
     * @param argumentsJsonArray 回调结果
     */
    public static void saveInitCallBack(String className,String methodName,String argumentsJsonArray){
        BCoreLog.e(TAG, "saveInitCallBack begin");
        // The thread runs independently of the caller and ends only once YzSDK reports the init
        // callback as received; until then it keeps sending every 100 ms.
        new Thread(){
            @Override
            public void run() {
                while(!YzSDK.hasReceiveInitCallBack()){
                    // Nothing is sent until Unity has registered a target object and method name
                    // with YzSDK, but the loop keeps polling meanwhile.
                    if (!TextUtils.isEmpty(YzSDK.getGameObjectName()) && !TextUtils.isEmpty(YzSDK.getMethodName())) {
                        String callbackJson = YzSDKUtils.getCallBackJson(className,methodName,argumentsJsonArray);
                        UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(), YzSDK.getMethodName(), callbackJson);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every lifecycle override calls super first and then passes the same arguments to
        // MelleRel.lifecycle.
        MelleRel.lifecycle.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelleRel.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i(TAG, "MainActivity onCreate");
        super.onCreate(bundle);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes and
        // returns at once, skipping YzSDK.init, the callback replay and the fullscreen setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        Log.i(TAG, "MainActivity YzSDK.init");
        YzSDK.init(this);
        //如果Intent中带有保存的初始化回调数据，则重发该回调
        ArrayList<String> savedValues = getIntent().getStringArrayListExtra("savedValues");
        // The list must hold at least three entries, read in order as class name, method name and
        // JSON arguments; fewer would throw IndexOutOfBoundsException.
        if(savedValues != null){
            Log.i(TAG, "repeat init callback");
            saveInitCallBack(savedValues.get(0),savedValues.get(1),savedValues.get(2));
        }
        Log.i(TAG, "YzSDK.init");
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MelleRel.lifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MelleRel.lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MelleRel.lifecycle.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRel.lifecycle.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MelleRel.lifecycle.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MelleRel.lifecycle.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        MelleRel.lifecycle.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MelleRel.lifecycle.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MelleRel.lifecycle.onStop();
    }


    /**
     * Chooses the check by API level: NotificationManager on 24 (N) and later, AppOpsManager
     * through reflection on 19 to 23, and a plain true below 19. Every caught exception also
     * yields true, so failures count as enabled.
     */
    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Log.d(TAG, "系统版本大于24 调用 NotificationManager.areNotificationsEnabled");
                return mNotificationManager.areNotificationsEnabled();
            } catch (Exception ex) {
                //如果接口调用出现异常 默认开启
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
            String pkg = getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by the names held in the
                // constants above.
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored
                // and the field's int op code is read.
                int value = (int) opPostNotificationValue.get(Integer.class);
                Log.d(TAG, "系统版本：19-24 调用 AppOpsManager.checkOpNoThrowMethod");
                // Any mode other than MODE_ALLOWED counts as disabled.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception ex) {
                return true;
            }
        } else {
            Log.d(TAG, "系统版本低于19 默认通知权限为打开状态");
            return true;
        }
    }

    /**
     * Opens the app's notification settings screen. It uses the public Settings constants on API
     * 26 (O) and later, and the literal action and extra names below that level. If starting
     * either screen throws, it falls back to the app details screen.
     */
    public void OpenNotificationSetting() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "系统版本大于26 跳转应用通知设置");
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationContext().getApplicationInfo().uid);
                startActivity(localIntent);
            }else {
                Log.d(TAG, "系统版本小于26 跳转应用通知设置");
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", getApplicationContext().getPackageName());
                localIntent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
                startActivity(localIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "跳转应用通知设置出现异常，跳转应用设置");
            //应用信息界面
            Intent intent = new Intent();
            // This fallback startActivity sits outside any try, so an exception here propagates to
            // the caller.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Reads the "isRead" flag from the private "yz_sdk_normal" preferences; a missing key counts
     * as passed (true).
     */
    public boolean isPAPassed() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        return sp.getBoolean("isRead", true);
    }
}
