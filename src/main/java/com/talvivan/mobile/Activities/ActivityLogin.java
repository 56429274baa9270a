/*
 * Drives the start-up chain: onCreate may divert to first setup, btnLoginClick runs checkUserLogin
 * as a core task, and a success continues through checkNewVersion, checkDailyData and openRoute.
 * Each step either calls the next directly, runs a task whose done hook calls it, or starts a
 * screen whose return through onActivityResult calls checkNewVersion again. The steps share
 * MyAppCore settings, such as the login flag, the stored credentials and the day of the last
 * checks, and the userName and password fields carry the typed values from the button to the task.
 */
package com.talvivan.mobile.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.DailyData;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Launcher screen. It opens first setup until that is complete, logs the user in against the
 * server, then runs the daily checks (new version, daily data) and opens the route. A user who
 * is already logged in goes through the daily checks straight to the route.
 */
public class ActivityLogin extends MyActivity {
    /**
     * Codes for the screens and requests started here: onActivityResult acts on
     * RequestCodeFirstSetup and RequestCodeDailyChecks, RequestCodeLogin goes with the login task,
     * and the permission answer is never read.
     */
    static final int RequestCodeFirstSetup = 11;
    static final int RequestCodeLogin = 12;
    static final int RequestCodeDailyChecks = 13;
    static final int RequestCodePermissions = 14;

    /**
     * Filled by btnLoginClick just before the login task starts and read by checkUserLogin, so the
     * task sends exactly what was typed at that click.
     */
    String userName = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            // Prefills the name stored by the last accepted login, or empty before any login.
            MyUI.setText(R.id.etUserName, MyAppCore.getString("userName", ""));

            // The permissions the manifest declares that no screen asks for itself are asked for
            // once here; the app goes on whatever the answer.
            if (savedInstanceState == null) {
                // The null check limits the request to a fresh start, so recreating the screen,
                // for instance on rotation, does not ask again; POST_NOTIFICATIONS is requested
                // only on TIRAMISU and later, where it exists.
                requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, RequestCodePermissions);
            }

            if (!MyAppCore.getBoolean("firstSetupIsCompleted", false)) {
                startActivityForResult(new Intent(getBaseContext(), ActivityFirstSetup.class), RequestCodeFirstSetup);
                // Nothing else runs until first setup returns through onActivityResult with
                // RequestCodeFirstSetup.
                return;
            }

            // MyApp.checkRunTime sends the user here after more than 45 minutes; the app is
            // started again, so a new day's version and data are checked too.
            if (getIntent().getBooleanExtra("isRestratedForLongRunTime", false)) {
                MyDialogs.showToast(R.string.login_restarted_for_long_run_time);
                MyApp.initApp(true);
            }

            // Without stored login values the screen just waits for btnLoginClick.
            if (MyAppCore.getBoolean("isExistUsersLoginValues", false)) checkNewVersion();

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnLoginClick(View view) {
        try {
            // The name is trimmed but the password is taken as typed, so spaces in it count.
            userName = MyUI.getText(R.id.etUserName).trim();
            password = MyUI.getText(R.id.etPassword);

            if (userName.isEmpty() || password.isEmpty()) {
                MyDialogs.showAlert(R.string.login_please_enter_user_name_and_password);
                return;
            }
            // The work runs in doInCoreTask under this name; its result reaches doneInCoreTask
            // and, on success, doneInCoreTaskSuccessfully.
            runAsTask("checkUserLogin", RequestCodeLogin);

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Settings are stored only when the server accepts the user; the password is kept encrypted,
     * as DailyData and the other requests send it as stored.
     */
    public ReturnValue checkUserLogin() {
        try {
            HashMap<String, String> postDataParams = new HashMap<>();
            // Every value except the action is encrypted, including returnParamName, which names
            // the field that carries the user in the reply (read below).
            postDataParams.put("action", "checkUserLogin");
            postDataParams.put("companyKey", cl.getEncryptedStr(MyAppCore.getString("companyKey", "")));
            postDataParams.put("distributorCode", cl.getEncryptedStr(MyAppCore.getString("distributorCode", "")));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", cl.getEncryptedStr(password));
            postDataParams.put("returnParamName", cl.getEncryptedStr("checkUserLogin"));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);
            if (!rvResponse.isSucceed) {
                // The raw failure goes to the error log, while the user sees only a general
                // connection message.
                MyLog.addToErrorLog("checkUserLogin:" + rvResponse.value + "\n-------------\n");
                return new ReturnValue(false, res.getString(R.string.couldnt_connected_to_server_to_login));
            }

            JSONObject obj = cl.getJSONObject(rvResponse.value);
            // A reply without returnType throws here and becomes a BUG result through the catch;
            // an error reply with no message is taken as wrong credentials.
            if (obj.getString("returnType").equals("error")) {
                String errorMessage = obj.optString("errorMessage");
                return new ReturnValue(false, errorMessage.isEmpty() ? res.getString(R.string.login_wrong_user_name_or_password) : errorMessage);
            }

            // The user record is itself encrypted text inside the reply, stored under the name
            // that was sent as returnParamName.
            JSONObject user = cl.getJSONObject(cl.getDecryptedStr(obj.getString("checkUserLogin")));
            // With this flag stored, the next start skips the login form and goes straight to
            // checkNewVersion.
            MyAppCore.putBoolean("isExistUsersLoginValues", true);
            MyAppCore.putString("userName", userName);
            MyAppCore.putString("password", cl.getEncryptedStr(password));
            MyAppCore.putInt("userID", user.getInt("userID"));
            MyAppCore.putString("userLongName", user.optString("userLongName"));
            MyAppCore.putString("distributorName", user.optString("distributorName"));
            // The distributor code is replaced only when the server sends a non-empty one;
            // otherwise the value from first setup stays.
            if (!user.optString("distributorCode").isEmpty()) MyAppCore.putString("distributorCode", user.getString("distributorCode"));
            MyAppCore.commit();

            return new ReturnValue(true, "OK");
        } catch (Exception ex) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
    }

    /**
     * Checked once a day (lastNewVersionCheckDay), and again while an announced version is not
     * installed. A new version is downloaded and offered for installing instead of going on.
     */
    public void checkNewVersion() {
        UtilityLibrary ul = new UtilityLibrary();
        // The check is skipped only when it already ran today and the announced version is
        // installed; otherwise it runs as a task when there is a network. A screen that returns
        // with RequestCodeDailyChecks, the code given to checkNetwork here, makes onActivityResult
        // call this method again.
        if (MyAppCore.getInt("lastNewVersionCheckDay", -1) == getToday() && ul.isNewVersionInstalled().isSucceed) {
            checkDailyData();
        } else if (MyDialogs.checkNetwork(RequestCodeDailyChecks, true, false).isSucceed) {
            runAsTask("checkNewVersion");
        }
    }

    /**
     * The daily database is downloaded once a day (lastDownloadDay), or when it is missing; the
     * route opens when it has arrived. The app folders are made first (checkSDCard says when
     * storage is not writable), as the download moves old records within them.
     */
    public void checkDailyData() {
        // A false result stops the chain here, and no route is opened.
        if (!new UtilityLibrary().checkSDCard()) return;
        if (MyAppCore.getInt("lastDownloadDay", -1) == getToday() && DailyData.checkDownloadDailyDatas()) {
            openRoute();
        } else if (MyDialogs.checkNetwork(RequestCodeDailyChecks, true, false).isSucceed) {
            // openRoute runs from the callback once the data has arrived; a failure returned at
            // once is shown instead, and the user stays on this screen.
            ReturnValue rvDownload = DailyData.downloadDailyData(new MyCallable<ReturnValue>() {
                @Override
                public ReturnValue call() {
                    openRoute();
                    return new ReturnValue(true, "OK");
                }
            });
            if (!rvDownload.isSucceed) MyDialogs.showAlert(rvDownload.value);
        }
    }

    /**
     * The route becomes the only screen of the task, and the run-time window starts again. A
     * screen that asked for the login (the messenger) gets the user back instead.
     */
    public void openRoute() {
        MyApp.startDateTime = Calendar.getInstance();
        // getCallingActivity is set only when this screen was started for a result, so that caller
        // gets control back and no new route is opened.
        if (getCallingActivity() != null) {
            finishThisActivity();
            return;
        }
        Intent myIntent = new Intent(getBaseContext(), ActivityRoute.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        finish();
    }

    private int getToday() {
        // Returns a day of the month, 1 to 31, which is compared with the stored
        // lastNewVersionCheckDay and lastDownloadDay.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == RequestCodeFirstSetup) {
                // Leaving first setup before it is complete closes the app; after it, the new
                // company's settings and logo are read.
                if (!MyAppCore.getBoolean("firstSetupIsCompleted", false)) {
                    finish();
                } else {
                    // The configs are read before setTheme, so the theme uses the settings that
                    // first setup just saved; the login itself still waits for btnLoginClick.
                    MyApp.checkConfigs();
                    setTheme();
                }
            } else if (requestCode == RequestCodeDailyChecks) {
                // After a screen started with RequestCodeDailyChecks returns, the chain starts
                // again at the version check, whichever step had stopped.
                checkNewVersion();
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void doInCoreTask(String _mTaskType) {
        try {
            // The names must match those given to runAsTask; an unknown name sets no result.
            if (_mTaskType.equals("checkUserLogin")) {
                setCoreTaskResult(checkUserLogin());
            } else if (_mTaskType.equals("checkNewVersion")) {
                setCoreTaskResult(new UtilityLibrary().checkNewVersion());
            }
        } catch (Exception ex) {
            setCoreTaskResult(new ReturnValue(false, "BUG:" + MyLog.stack2string(ex)));
        }
    }

    /**
     * The version check is handled here for success and failure alike: a failed check does not
     * stop the day's work unless an announced version is still not installed.
     */
    @Override
    protected boolean doneInCoreTask(String _mTaskType, ReturnValue _mRetValTask) {
        // Returning false leaves the other task, the login, to the base handling.
        if (!_mTaskType.equals("checkNewVersion")) return false;
        try {
            UtilityLibrary ul = new UtilityLibrary();
            ReturnValue rvInstalled = ul.isNewVersionInstalled();
            // checkNewVersion answers "true" only when the server has a newer version.
            if (_mRetValTask.isSucceed && _mRetValTask.value.equals("true")) {
                ul.downloadNewVersionFile();
            } else if (!rvInstalled.isSucceed) {
                MyDialogs.showAlert(rvInstalled.value);
            } else {
                if (_mRetValTask.isSucceed) {
                    MyAppCore.putInt("lastNewVersionCheckDay", getToday());
                    MyAppCore.commit();
                } else {
                    MyLog.addToErrorLog("checkNewVersion:" + _mRetValTask.value);
                }
                checkDailyData();
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
        return true;
    }

    @Override
    protected void doneInCoreTaskSuccessfully(String _mTaskType, ReturnValue _mRetValTask) {
        try {
            // Only the login task gets here: the version check is handled in doneInCoreTask. It is
            // posted, since the finishing task clears the task state after this hook returns.
            MyApp.initApp(true);
            new Handler(Looper.getMainLooper()).post(() -> checkNewVersion());
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }
}
