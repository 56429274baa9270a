package com.talvivan.mobile.Utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Service.ServiceSaha;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Application class holding the app's static configuration and helpers shared by every screen.
 */
public class MyApp extends MyAppCore
{
    /**
     * Start of the run-time window, reset by each successful checkRunTime.
     */
    public static Calendar startDateTime = Calendar.getInstance();

    public static String newVersionFileUrl = "";
    public static String FirstSetupDataUrl = "http://web.company.example/firstSetupData.html";
    public static String FirstSetupCompanyFilesUrl = "http://web.company.example/CompanyFiles/";

    public static String pathOfToCore = "";
    public static String pathOfNewVersionFile = "";
    public static String pathOfAttachments = "";

    /**
     * checkConfigs replaces this with the stored value, which is 0 when none is stored.
     */
    public static Integer customerReportViewTime = 10000;

    @Override
    public void onCreate()
    {
        super.onCreate();
        setFirebaseConnectionListener();
        MyLog.addToLogForDebug("MyAppCore.onCreate()");

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // The platform calls onTerminate only in emulated processes, so this close cannot be
        // relied on for real devices.
        SQLiteLibrary.closeConnection();
        MyLog.addToLogForDebug("MyAppCore.onTerminate()");
    }

    /**
     * Settings are read first, then the core, the service and the location timer start. Failures
     * are logged, not rethrown.
     */
    public static void initApp(Boolean _isForceToRestartService)
    {

        try
        {

            MyApp.checkConfigs();

            MyAppCore.initCore();
            MyApp.startService(_isForceToRestartService);
            MyApp.initLastLocationSetter();

        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }


    /**
     * The ten-minute task of the one location timer of this process; initApp runs again after
     * each login, and then starts no second timer.
     */
    public static TimerTask lastLocationSetter;

    static public void initLastLocationSetter()
    {
        try
        {
            if (lastLocationSetter != null) return;
            Timer timer = new Timer();
            // 20 × 30000 ms is 600000 ms, so the first post comes after ten minutes and then every
            // ten minutes. A missing or non-MyActivity current screen throws and is logged.
            timer.scheduleAtFixedRate(lastLocationSetter = new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (MyApp.getMyActivity().isActive)
                        {
                            CoreLibrary cl = new CoreLibrary();
                            MyApp.getMyActivity().setLastLocationToFirebase(cl.getStrByID(R.string.show_on_map), "auto");
                        }
                    } catch (Exception ex)
                    {
                        MyLog.addToErrorLog(ex);
                    }
                }
            }, 20 * 30000, 20 * 30000);

        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }

    /**
     * The service starts only once login values have been stored. A forced restart stops it first.
     */
    public static void startService(Boolean _isForceToRestartService)
    {
        try
        {

            boolean isExistUsersLoginValues = MyAppCore.getBoolean("isExistUsersLoginValues", false);

            if (isExistUsersLoginValues)
            {
                if (_isForceToRestartService)
                {
                    MyAppCore.getContext().stopService(new Intent(MyAppCore.getContext(), ServiceSaha.class));
                }

                MyAppCore.getContext().startService(new Intent(MyAppCore.getContext(), ServiceSaha.class));
            }

        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }

    public static void checkConfigs()
    {
        try
        {
            MyAppCore.flavorName = MyAppCore.getString("flavorName", "");
            MyAppCore.pathOfApp = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyAppCore.getString("directoryName", "");

            companyKey = MyAppCore.getString("companyKey", "");
            MyAppCore.pathOfLogFile = MyAppCore.pathOfApp + File.separator + "log.txt";
            MyAppCore.APIUrl = MyAppCore.settings.getString("mobileDataTransferUrl", "http://web.company.example/firstSetupData.html");
            MyAppCore.SiteUrl = MyAppCore.settings.getString("siteUrl", "http://www.company.example/");

            MyAppCore.supportSiteProjectCode = MyAppCore.settings.getString("supportSiteProjectCode", "P001");
            MyAppCore.supportSiteCustomerCode = MyAppCore.settings.getString("supportSiteCustomerCode", "C000");
            MyAppCore.distributorCode = MyAppCore.settings.getString("distributorCode", "-1");

            MyAppCore.userName = MyAppCore.settings.getString("userName", "mobileuser");
            MyAppCore.userID = MyAppCore.settings.getInt("userID", -1);

            MyLog.addToLogForDebug("Mode:" + MyAppCore.flavorName);

            // MyActivity treats an empty pathOfToCore as "not initialised". If anything above
            // throws, it stays empty and the next screen runs initApp again.
            MyApp.pathOfToCore = MyAppCore.pathOfHiddenApp + File.separator + "toCore";
            MyApp.pathOfBackup = MyAppCore.pathOfApp + File.separator + "Backup";
            MyApp.pathOfMessengerFiles = MyAppCore.pathOfApp + File.separator + "MessengerFiles";
            MyApp.pathOfNewVersionFile = MyAppCore.pathOfApp + File.separator + "Saha724.apk";

            String pathOfPublicApp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            pathOfAttachments = pathOfPublicApp + MyAppCore.getString("directoryName", "");

            MyAppCore.isDeveloperMode = MyAppCore.getBoolean("isDeveloperMode", false);

            customerReportViewTime = MyAppCore.getInt("customerReportViewTime", 0);

            MyLog.addToLogForDebug("APIUrl:" + MyAppCore.APIUrl);
            MyLog.addToLogForDebug("SiteUrl:" + MyAppCore.SiteUrl);
            MyLog.addToLogForDebug("Mode:" + MyAppCore.flavorName);

            MyLog.addToLogForDebug("PathOfAttachments:" + pathOfAttachments);

        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }

    /**
     * The whole gap counts: any whole day or hour, or more than 45 minutes, returns false and
     * sends the user to login. Passing restarts the window.
     */
    public static boolean checkRunTime()
    {
        Calendar endDateTime = Calendar.getInstance();

        long difference = endDateTime.getTimeInMillis() - startDateTime.getTimeInMillis();

        int days = (int) (difference / (1000 * 60 * 60 * 24));
        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);

        if (days > 0 || hours > 0 || min > 45)
        {
            Intent i = new Intent(MyAppCore.getContext(), ActivityLogin.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("isRestratedForLongRunTime", true);
            MyAppCore.getContext().startActivity(i);
            return false;
        } else
        {
            startDateTime = Calendar.getInstance();
        }

        return true;
    }

    public static boolean checkWorkTime(Boolean _isAlert)
    {
        Calendar rightNow = Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        // Hours 7 to 19 pass, so 19:59 returns true and 20:00 returns false.
        if (hour >= 7 && hour <= 19)
        {
            return true;
        } else
        {
            if (_isAlert)
            {
                CoreLibrary cl = new CoreLibrary();
                MyDialogs.showAlert(cl.getStrByID(R.string.you_only_visit_or_finish_visit_in_hours, "07:00", "19:00"));
            }
            return false;
        }
    }

    public static boolean isMyServiceRunning()
    {
        return isMyServiceRunning(ServiceSaha.class);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) MyAppCore.application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return !serviceClass.getSimpleName().equals("ServiceSaha") || ServiceSaha.isRunning;
            }
        }
        return false;
    }

    //This to use child ActivityCore instead of ActivityCore
    public static MyActivity getMyActivity()
    {
        return (MyActivity) MyAppCore.getActivity();
    }

    /**
     * Failures here, such as having no current activity, are logged rather than shown.
     */
    public static void setLastLocationToFirebase(String _title, String _actionKey)
    {
        try
        {
            MyApp.getMyActivity().setLastLocationToFirebase(_title, _actionKey);
        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }

    public static void setLastLocationToFirebase(String _title, String _actionKey, Location _myLocation)
    {
        try
        {
            MyApp.getMyActivity().setLastLocationToFirebase(_title, _actionKey, _myLocation);
        } catch (Exception ex)
        {
            MyLog.addToErrorLog(ex);
        }
    }

    private static SQLiteLibrary sqLite;

    /**
     * One instance per process, created on first use.
     */
    public static SQLiteLibrary getSQLite()
    {
        if (sqLite == null)
        {
            sqLite = new SQLiteLibrary();
        }
        return sqLite;
    }
}
