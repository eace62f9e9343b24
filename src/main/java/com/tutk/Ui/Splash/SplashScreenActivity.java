/*
 * Startup screen: shows the splash with the app version and chooses the HTTP base by locale. It
 * then sets local mode and starts JPush. On API 23 and later it first requests four runtime
 * permissions through PermissionHelper; older versions skip that. Success and failure of the
 * request both lead to initNextViews, so startup continues even when permissions are denied.
 * initNextViews posts a delayed start of MainActivity and finishes this screen. The static
 * isFirstLaunch shortens that delay and hides the splash when this activity is created again in
 * the same process.
 */
package com.tutk.Ui.Splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.aoni.ipc.p2picamera.R;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.P2PCam264.Splash;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;
import com.tutk.Ui.permission.PermissionHelper;
import com.tutk.Ui.permission.PermissionInterface;

import java.util.Locale;

public class SplashScreenActivity extends SherlockActivity implements PermissionInterface {
    private static final int SPLASH_DISPLAY_TIME = 3*1000;
    /**
     * This is static, so it outlives this activity within the process. It turns false once the
     * splash has opened MainActivity; then the splash view is hidden and the wait drops from 3000
     * to 500 ms.
     */
    private static boolean isFirstLaunch = true;
    /**
     * Assigned only on API 23 and later, where the request that triggers
     * onRequestPermissionsResult is made.
     */
    private PermissionHelper mPermissionHelper;
    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        // Stays empty if the package lookup fails, so the splash then shows an empty version.
        String version = "";
        
        try {
            version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        Splash mSplash = (Splash) findViewById(R.id.splash);
        if(mSplash != null){
            mSplash.setVersion(version);
            // On later visits the splash view is hidden, and only the shorter wait remains.
            if(!isFirstLaunch){
                mSplash.setVisibility(View.INVISIBLE);
            }
        }
        
        boolean islocal = isZh();
        Utils.log("isChina = " + islocal);
        // The locale check picks which HTTP base the application will use.
        AoNiApplication.getInstance().setHttpUrl(islocal);
        CheckUpdate mCheckUpdate = new CheckUpdate();
        // Runs doInBackground on a worker thread, and onPostExecute later on the main thread.
        mCheckUpdate.execute();
        AoNiApplication.getInstance().setLocalMode(true);
        
        Utils.initJPush();
        System.out.println("cookiestore is not null, go to main");
        // Runtime permissions exist from Android M (API 23); below it, install-time grants apply,
        // so the next screen is scheduled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionHelper = new PermissionHelper(this, this);
            mPermissionHelper.requestPermissions();
        } else {
            initNextViews();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled this result; any other result goes to the
        // default handling.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            Log.e("------------","-----------------------onRequestPermissionsResult:");

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        Log.e("------------","-----------------10000------getPermissionsRequestCode:");
        // Fixed request code handed to PermissionHelper through PermissionInterface.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // The trailing comma is legal in a Java array initializer, so the array holds exactly four
        // permissions.
        return new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO,

        };
    }

    @Override
    public void requestPermissionsSuccess() {
        initNextViews();
    }

    @Override
    public void requestPermissionsFail(boolean isCheck) {
        // isCheck is ignored; a denial still proceeds to MainActivity.
        initNextViews();
    }


    private void initNextViews() {
        // The delay is chosen when this runs, not when it fires: 3000 ms on the first launch and
        // 500 ms afterwards.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(
                                        SplashScreenActivity.this,
                                        MainActivity.class);
                                SplashScreenActivity.this.startActivity(mainIntent);
                                // Cleared before finishing, so a later splash in this process
                                // hides its view and waits 500 ms.
                                isFirstLaunch = false;
                                SplashScreenActivity.this.finish();
                                // Called right after finish() so the fade animations replace the
                                // default transition.
                                SplashScreenActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                            }
                        }, isFirstLaunch ? SPLASH_DISPLAY_TIME
                                : 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class CheckUpdate extends AsyncTask<String, Void, Bundle>{

        @Override
        protected Bundle doInBackground(String... urls) {
            String version_server = null;
            String url = null;
            Bundle bundle = new Bundle();

            bundle.putString("version", version_server);
            bundle.putString("url", url);
            return bundle;
        }
        
        @Override
        protected void onPostExecute(Bundle bundle){
            // Both values come from the worker's Bundle; a missing key reads back as null and ends
            // the check.
            String version_server = bundle.getString("version");
            String url = bundle.getString("url");
            
            if (version_server == null || url == null) {
                return;
            }
            String version_local = "";

            try {
                version_local = SplashScreenActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                return;
            }

            // String.compareTo compares character by character. For example, "1.2" vs "1.1.5"
            // differs at index 2, and '2' > '1', so the server version counts as newer.
            if (version_server.compareTo(version_local) > 0) {
                showUpdateNotification(version_server, url);
            } 
            super.onPostExecute(bundle);
        }
    }
    
    /**
     * getLanguage gives the language code, e.g. "zh" for both zh_CN and zh_TW, so any Chinese
     * locale returns true.
     */
    private boolean isZh() { 
        Locale locale = getResources().getConfiguration().locale; 
        String language = locale.getLanguage(); 
        if (language.endsWith("zh")) 
         return true; 
        else 
         return false; 
    }      
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume(){
        // JPush's resume and pause calls are paired with this activity's lifecycle.
        JPushInterface.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    
    private void showUpdateNotification(String lastversion, String url){
    }

    /**
     * super is not called, so Back cannot leave the splash; the posted start of MainActivity still
     * runs.
     */
    @Override
    public void onBackPressed(){
        //nothing to do
    }
}
