/*
 * Static helpers shared across the app: registering for JPush pushes under an alias built from the
 * stored email, short toasts and debug logging, a full-width dialog placed using the screen
 * height, dp/sp to pixel conversion, and choosing and checking a storage folder. The storage
 * methods read the "storagepath" preference. When it is nonzero, isSDCardValid always checks the
 * folder found by getExterPath, while getSystemPath uses that folder only below API 19. getDialog
 * relies on getDeviceWH and getDisplayMetrics, and initJPush registers its alias with the static
 * callback at the end.
 */
package com.tutk.Ui.Toolkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cc.aoni.ipc.p2picamera.R;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tutk.System.AoNiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static String Tag = "Utils";

    public static final int MSG_IN_PROGRESS = 0x01;
    public static final int MSG_CONNECT_FAIL = 0x02;
    public static final int MSG_CONNECT_SUCCESS = 0x03;
    /**
     * Gates log() and the failure message in initJPush; when false, those print nothing.
     */
    public static  boolean DEBUG = true;

    // 设备状态   Notification ID
    public static int NTF_TYPE_ONGOING = 0;
    // 报警消息  Notification ID
    public static int NTF_TYPE_ALARM = 1;
    // 升级通知  Notification ID
    public static int NTF_TYPE_UPDATE = 2;

    /**
     * 初始化JPush推送  判断是否允许接收推送
     */
    public static void initJPush() {
        int pushState = AoNiApplication.getInstance().getPreference().getPreferenceIntValue("msgnotice", 0);
        String email = AoNiApplication.getInstance().getPreference().getPreferenceStringValue("email", null);
        // Push stays on only when the "msgnotice" value is 0 to 3 (0 when unset) and an email is
        // stored; otherwise push is stopped.
        if (pushState >= 0 && pushState <= 3 && email != null) {
            // Undoes an earlier stopPush from the else branch below, so re-enabling notices takes
            // effect.
            if (JPushInterface.isPushStopped(AoNiApplication.getInstance().getContext())) {
                JPushInterface.resumePush(AoNiApplication.getInstance().getContext());
            }
            JPushInterface.setDebugMode(true);
            JPushInterface.init(AoNiApplication.getInstance().getContext());
            byte[] buffer;
            try {
                buffer = email.getBytes("UTF-8");
                String encode64 = new String(Base64.encode(buffer, Base64.NO_WRAP), "UTF-8");
                JPushInterface.setAlias(AoNiApplication.getInstance().getApplicationContext(), encode64.replace("=", ""), callback);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            JPushInterface.stopPush(AoNiApplication.getInstance().getContext());
            if (DEBUG)
                System.out.println("initJPush Fail.");
        }
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void log(String log) {
        if (!DEBUG)
            return;
        System.out.println(log);
    }

    public static Dialog getDialog(Context context, View contentView) {
        Dialog dialog = new Dialog(context, R.style.myDialog);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // 设置Dialog在Window底部
        int[] wh = getDeviceWH(context);
        mParams.x = 0;
        // y is the display height from getDeviceWH, e.g. 1920 on a 1080x1920 screen.
        mParams.y = wh[1];
        mWindow.setAttributes(mParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        // Spans the full width while the height follows the content view.
        dialog.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog is already showing on return; callers keep the reference to dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * Returns {widthPixels, heightPixels} of the default display.
     */
    private static int[] getDeviceWH(Context context) {
        int[] wh = new int[2];
        DisplayMetrics dm = getDisplayMetrics(context);
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
        return wh;
    }


    /**
     * Scans the mount table for a card volume other than primary storage and maps the result to
     * one of two fixed paths.
     */
    public static String getExterPath() {
        String cmd = "cat /proc/mounts";
        Runtime run = Runtime.getRuntime();
        BufferedReader bufferedReader = null;
        String externalSDCard;
        String originSDCard;
        // Primary storage is the starting value and the fallback when the scan throws.
        originSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        externalSDCard = originSDCard;
        try {
            Process process = run.exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String lineStr;
            // Later matching lines overwrite earlier ones, so the last non-primary match wins.
            while ((lineStr = bufferedReader.readLine()) != null) {
                if (lineStr.toLowerCase().contains("sdcard")|| (lineStr.toLowerCase().contains("extSdCard"))) {
                    // Mount lines are space-separated fields with the mount point in field 1, e.g.
                    // "/dev/x /storage/sdcard1 vfat rw 0 0" yields "/storage/sdcard1".
                    String[] arr = lineStr.split(" ");
                    if ((arr != null) && (arr.length >= 5)) {
                        String result = arr[1].replace("/.android_secure", "");
                        // The primary volume itself is skipped so it is never reported as the
                        // card.
                        if (originSDCard.equals(result))
                            continue;

                        externalSDCard = result;
                    }
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            externalSDCard = originSDCard;
        }
        // Only "/storage/sdcard1" is kept as found; any other result, including the primary path,
        // becomes "/storage/extSdCard".
        if (!externalSDCard.equalsIgnoreCase("/storage/sdcard1"))
            externalSDCard = "/storage/extSdCard";
        return externalSDCard;
    }


    /**
     * 判断字符串是否包含特殊字符
     */
    public static boolean checkContainSpecialSymbols(String s) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        // find() succeeds if any single character of s is in the class, so "ab#c" gives true and
        // "" gives false.
        return m.find();
    }


    public static int DipToPixels(Context context, int dips) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 11 dp at density 1.5 is 16.5 + 0.5 =
        // 17 px.
        return (int) (dips * SCALE + 0.5f);
    }

    public static int SpToPixels(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, but scaledDensity also includes the user's font size setting.
        return (int) (spValue * fontScale + 0.5f);
    }



    public static String getSystemPath(){
        String Path = null;
        // Preference 0 (or unset) selects primary storage; any other value asks for the removable
        // card.
        if(AoNiApplication.getInstance().getPreference().getPreferenceIntValue("storagepath", 0) == 0) {
            Path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (Build.VERSION.SDK_INT >= 19 ) {
            // Index 0 is primary storage, and a second entry is the removable volume. Without one,
            // or with a null one for a card that is not mounted, primary is used.
            File[] files = AoNiApplication.getInstance().getExternalFilesDirs(null);
            if(files.length > 1 && files[1] != null) {
                Path = files[1].getAbsolutePath();
            } else {
                Path = files[0].getAbsolutePath();
            }
        } else {
            // Below API 19 the scanned mount path is used only if that folder exists.
            Path = Utils.getExterPath();
            File Folder = new File(Path);
            if(!Folder.exists()) {
                Path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        return Path;
    }


    /**
     * Mode 0 only checks that primary storage is mounted. Other modes require the mount folder to
     * exist. On API 19+ they also need the app files dir on the removable volume, and below 19 a
     * write probe.
     */
    public static boolean isSDCardValid() {
        boolean isValid = true;
        if(AoNiApplication.getInstance().getPreference().getPreferenceIntValue("storagepath", 0) == 0) {
            isValid = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } else{
            String Path = Utils.getExterPath();
            Log.e(Tag, "Path = " + Path);
            File Folder = new File(Path);
            log(Folder.getAbsolutePath());
            if(Folder.exists()){
                if (Build.VERSION.SDK_INT >= 19 ) {
                    File[] dirs = AoNiApplication.getInstance().getExternalFilesDirs(null);
                    if(dirs.length < 2 || dirs[1] == null) {
                        isValid = false;
                    }
                }else {

                    // Write probe: creating and then deleting a "test" folder on the mount shows
                    // it accepts writes.
                    File Test = new File(Folder.getAbsoluteFile() + "/test");
                    log(Test.getAbsolutePath());
                    boolean created = Test.mkdirs();
                    log("result:" + created);
                    log(Build.MODEL);
                    if (created) {
                        log("222");
                        Test.delete();
                    } else {
                        // Returns early; the other branches set isValid and fall through to the
                        // end.
                        return false;
                    }
                }

            } else {
                isValid = false;
            }
        }
        return isValid;
    }


    public static void overridePendingTransitionEnter(Activity at){
        // Pair for opening a screen; it must be called right after startActivity or finish to
        // replace the default animation.
        at.overridePendingTransition(R.anim.in_from_right, R.anim.out_righttoleft);
    }

    public static void overridePendingTransitionExit(Activity at){
        // Counterpart pair used when leaving a screen.
        at.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_to_left);
    }

    public static DisplayMetrics getDisplayMetrics(Context context){
        WindowManager manager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        // Fills dm with the default display's size in pixels and its densities.
        manager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }


    static private TagAliasCallback callback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
            // Code 0 is success; failures are neither retried nor reported.
            if(i == 0) {
                log("MainActivity set Jpush Alias OK:" + s);
            }
        }
    };

}
