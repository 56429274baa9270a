/*
 * Runs as a background service that schedules an hourly timer task once it is created. Each tick
 * is posted to the service's handler, checks that stored login values are present, and then tries
 * to auto-finish open visits before uploading unsynchronized data. Both jobs act only when the
 * current hour is 20 or later, so earlier ticks only write debug log lines. onCreate also starts
 * ForegroundEnablingService and publishes the instance through a static field, which onDestroy
 * clears while cancelling the timer. Errors in the lifecycle methods and the task are shown as
 * toasts, not rethrown.
 */
package com.talvivan.mobile.Service;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Firebase.FirebaseBackgroundService;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyNotification;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.Synchronize;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class ServiceSaha extends FirebaseBackgroundService {
    /**
     * A no-argument Handler binds to the looper of the thread constructing the service, which for
     * an Android Service is the main thread, so posted work runs there and not on the Timer
     * thread.
     */
    private final Handler myHandler = new Handler();
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while a created
     * service has not yet been destroyed.
     */
    public static ServiceSaha instance = null;

    /**
     * Static flag, true from the end of a successful timer setup in onCreate until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Owns the background thread that fires MyTask.
     */
    private Timer myTimer = null;

    @Override
    public IBinder onBind(Intent arg0) {
        MyLog.addToLogForDebug("ServiceSaha onBind");
        // Returning null means clients cannot bind, so the service is only used in started form.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            MyApp.checkConfigs();
            instance = this;
            if (myTimer != null) {
                myTimer.cancel();
            } else {
                // create timer
                myTimer = new Timer();
            }
            // A delay of 0 runs the first check at once, then every 1000 * 60 * 60 = 3,600,000 ms
            // (one hour); the key "checkForSynchronize" selects the sync branch in MyTask.
            myTimer.schedule(new MyTask("checkForSynchronize"), 0,
                    1000 * 60 * 60);
            this.isRunning = true;
            MyLog.addToLogForDebug("ServiceSaha", "onCreate");

            Intent intent = new Intent(this, ForegroundEnablingService.class);
            // startService returns null when the component cannot be resolved; the exception
            // thrown then lands in the catch below and is only toasted, so the timer keeps
            // running.
            ComponentName cName = startService(intent);
            if (cName == null)
                throw new RuntimeException("Couldn't find " + ForegroundEnablingService.class.getSimpleName());
        } catch (Exception ex) {
            // Any failure skips the remaining setup steps after it and is shown as a toast instead
            // of crashing the service.
            MyDialogs.showToast(ex);
        }
    }

    @Override
    public void onDestroy () {
        try {
            super.onDestroy();
            // The timer can still be null here if onCreate threw before creating it.
            if (myTimer != null) {
                myTimer.cancel();
            }
            this.isRunning = false;
            MyLog.addToLog("ServiceSaha", "onDestroy");
            instance = null;
        } catch (Exception ex) {
            MyDialogs.showToast(ex);
        }
    }

    /**
     * Runs on the Timer thread but only posts work to myHandler, so toasts and notifications are
     * issued from the handler's thread.
     */
    class MyTask extends TimerTask {
        /**
         * Selects the branch in run; any key other than "checkForSynchronize" only toasts the
         * current time, and only in developer mode.
         */
        String actionKey = null;

        public MyTask(String _actionKey) {
            this.actionKey = _actionKey;
        }

        @Override
        public void run() {
            try {
                myHandler.post(new Runnable() {
                    public void run() {
                        try {
                            MyLog.addToLogForDebug("ServiceSaha", "MyTask:run");
                            // Login values are re-checked on every tick, so a tick with no stored
                            // credentials does nothing but log.
                            if (checkUsersLoginValues()) {
                                if (actionKey.equals("checkForSynchronize")) {
                                    // Unfinished visits are handled before synchronization within
                                    // the same tick.
                                    checkForUnFinishedVisits();
                                    checkForSynchronize();
                                }
                                else {
                                    if (MyAppCore.isDeveloperMode) {
                                        MyDialogs.showToast(cl.getCurrentDateTimeString());
                                    }
                                }
                            }
                            else {
                                MyLog.addToLogForDebug("ServiceSaha", "MyTask:run:checkUsersLoginValues:False");
                            }
                        } catch (Exception ex) {
                            MyDialogs.showToast(ex);
                        }
                    }
                });
            } catch (Exception ex) {
                // Catches failures of posting the runnable itself; failures inside it are caught
                // separately.
                MyDialogs.showToast(ex);
            }
        }
    }

    /**
     * Passes four gates in order: hour of day at least 20, unsynchronized data present, network
     * check succeeds, developer mode off; each failed gate writes its reason to the debug log. For
     * example, at 19:59 the hour is 19 and only "getHourOfDay=19" is logged.
     */
    public void checkForSynchronize() {
        DateTime date = new DateTime(cl.getCurrentDateTime());

        if (date.getHourOfDay() >= 20) {
            if (Synchronize.isExistUnSynchronizedData()) {
                ReturnValue retNetwork = MyDialogs.checkNetwork();
                if (retNetwork.isSucceed) {
                    if(!MyAppCore.isDeveloperMode) {
                        // The callback logs and notifies the synchronize_successfully text; an
                        // exception inside it becomes a failed ReturnValue carrying the stack
                        // trace.
                        ReturnValue rvSynchronizeDatas = Synchronize.synchronizeData(new MyCallable<ReturnValue>() {
                            @Override
                            public ReturnValue call() {
                                CoreLibrary cl = new CoreLibrary();
                                try {
                                    MyLog.addToLog("ServiceSaha", "checkForSynchronize rvSynchronizeDatas:" + cl.getStrByID(R.string.synchronize_successfully));
                                    MyNotification.showNotification("synchronizeData", cl.getStrByID(R.string.synchronize_successfully));
                                    return new ReturnValue(true, "OK");
                                } catch (Exception ex) {
                                    return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
                                }
                            }
                        });

                        // A failed result is both logged and shown as a notification, with its
                        // message inserted into the an_error_occurred_details format string.
                        if (!rvSynchronizeDatas.isSucceed) {
                            MyLog.addToLog("ServiceSaha", "checkForSynchronize synchronizeData:" + rvSynchronizeDatas.value + "\n-------------\n");
                            MyNotification.showNotification("synchronizeData", String.format(MyAppCore.resources.getString(R.string.an_error_occurred_details), rvSynchronizeDatas.value));
                        }
                    }
                    else{
                        MyLog.addToLogForDebug("ServiceSaha", "checkForSynchronize MyAppCore.isDeveloperMode:true");
                    }
                } else {
                    MyLog.addToLogForDebug("ServiceSaha", "checkForSynchronize retNetwork:" + retNetwork.value);
                }
            } else {
                MyLog.addToLogForDebug("ServiceSaha", "checkForSynchronize isExistUnSynchronizedData=False");
            }
        } else {
            MyLog.addToLogForDebug("ServiceSaha", "checkForSynchronize getHourOfDay=" + date.getHourOfDay());
        }
    }

    /**
     * Uses the same 20:00 gate and tries to close every visit reported as unfinished, giving each
     * the last known location and the automatic-finish note.
     */
    public void checkForUnFinishedVisits() {
        DateTime date = new DateTime(cl.getCurrentDateTime());
        if (date.getHourOfDay() >= 20) {
            List<Visit> visits = Visit.getAllUnFinishedVisits();
            for (Visit vstVisit : visits) {
                // Location updates are started, if not already active, before each lookup.
                if (!MyLocation.isActive)
                    MyLocation.setLocationRequirements();

                // A null result means no location is available; that visit stays open and the user
                // gets a notification to check their location.
                Location location = MyLocation.getLastKnownLocation(30);
                if (location != null) {
                    Visit vst = new Visit();
                    // A fresh Visit instance performs the finish, keyed only by the unfinished
                    // visit's customer code.
                    ReturnValue rvSave = vst.finishVisit(vstVisit.customerCode, location, cl.getStrByID(R.string.this_visit_finished_automatically));

                    if (rvSave.isSucceed) {
                        MyLog.addToLog("ServiceSaha", "checkForUnFinishedVisits rvSave:" + cl.getStrByID(R.string.unfinished_visit_finished_automatically));
                        MyNotification.showNotification("finishUnFinishedVisits", cl.getStrByID(R.string.unfinished_visit_finished_automatically));
                    } else {
                        MyLog.addToLog("ServiceSaha", "checkForUnFinishedVisits rvSave:" + rvSave.value);
                        MyNotification.showNotification("finishUnFinishedVisits", rvSave.value);
                    }
                }
                else{
                    MyNotification.showNotification("finishUnFinishedVisits", cl.getStrByID(R.string.location_is_not_determined_please_check_your_location));
                }
            }

        } else {
            MyLog.addToLogForDebug("ServiceSaha", "checkForSynchronize getHourOfDay=" + date.getHourOfDay());
        }
    }

    /**
     * Returns true only when the stored flag is set and all four stored values are non-empty,
     * checking the password after decryption. For example, the flag true but distributorCode ""
     * gives false.
     */
    public boolean checkUsersLoginValues() {
        boolean isExistUsersLoginValues = MyAppCore.getBoolean("isExistUsersLoginValues", false);
        if(isExistUsersLoginValues){
            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            password = cl.getDecryptedStr(password);
            return (!distributorCode.isEmpty() && !userName.isEmpty() && !password.isEmpty() && !companyKey.isEmpty());
        }
        else{
            return false;
        }
    }
}
