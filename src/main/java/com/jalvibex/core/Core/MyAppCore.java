/*
 * Acts as the Android Application object: onCreate fills static fields (context, resources,
 * notification manager, one private preferences file with a shared editor, and storage paths) that
 * other classes read statically, so none of them is usable before onCreate runs. The current
 * activity, once registered, is preferred over the application context by getContext. The static
 * get methods read that preferences file, while the put methods stage changes in one shared editor
 * that persists only on commit or apply. It also builds a debug report, guesses whether the device
 * is an emulator, and tracks Firebase connection state and unread counts, asking the current
 * activity to reload notifications when they change.
 */
package com.jalvibex.core.Core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvibex.core.UICore.MyActivityCore;
import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.R;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.Map;
import java.util.Set;

public class MyAppCore extends MultiDexApplication {

    public static boolean isDeveloperMode = false;
    public static boolean isDebugMode = false;

    /**
     * Set in onCreate; the default preferences lookup uses it.
     */
    public static MultiDexApplication application;

    public static String flavorName = "saha724";

    public static String SiteUrl = "http://www.appsite.example/";
    public static String APIUrl = null;
    public static String supportSiteProjectCode = "P000";
    public static String supportSiteCustomerCode = "C000";

    public static String companyKey = "";

    public static String distributorCode = "-1";
    public static String userName = "mobileUser";
    public static int userID = -1;

    /**
     * Application context, returned by getContext when no activity is registered.
     */
    private static Context context;
    public static NotificationManager notificationManager;
    /**
     * Null until setActivity is called; getActivity and getMyActivityCore return null until then.
     */
    private static MyActivityCore activity;

    public static SharedPreferences settings;
    /**
     * One editor shared by every put, remove and clear call, so changes from different callers are
     * batched together until commit or apply.
     */
    public static SharedPreferences.Editor settingsEditor;

    public static Resources resources;

    public static String appNameKey;

    public static String pathOfHiddenApp;
    public static String pathOfApp;
    public static String pathOfLogFile;
    public static String pathOfBackup;
    public static String pathOfMessengerFiles;

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;
        context = getApplicationContext();
        resources = getResources();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        appNameKey = getResources().getString(R.string.app_name_key);
        // The app's own preferences file is named from the app_name_key resource plus "Config",
        // which keeps it separate from the default preferences returned below.
        settings = context.getSharedPreferences(appNameKey + "Config", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();

        // Both base paths point at the internal files directory; the log, backup and messenger
        // paths are built under it, for example filesDir/Backup.
        pathOfHiddenApp = context.getFilesDir().toString();
        pathOfApp = context.getFilesDir().toString();
        pathOfLogFile = pathOfApp + File.separator + "log.txt";
        pathOfBackup = pathOfApp + File.separator + "Backup";
        pathOfMessengerFiles = pathOfApp + File.separator + "MessengerFiles";


        // Called last, after every static field above has been set.
        initCore();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }

    public static void initCore() {
    }

    public static String getAppName() {
        // Reads the label given as plain text in the manifest, not one taken from a string
        // resource.
        return getContext().getApplicationInfo().nonLocalizedLabel.toString();
    }

    public static Context getContext() {
        // Prefers the registered activity, so callers get an activity context when one is
        // available.
        if (activity != null) {
            return activity;
        } else {
            return context;
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static MyActivityCore getMyActivityCore() {
        // Casts the registered activity; returns null when none is set.
        return (MyActivityCore) getActivity();
    }

    public static void setActivity(MyActivityCore _activity) {
        activity = _activity;
    }

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    public static String getString(String _key, String _defaultValue) {
        return settings.getString(_key, _defaultValue);
    }

    public static Set<String> getStringSet(String _key, Set<String> _defaultValue) {
        return settings.getStringSet(_key, _defaultValue);
    }

    public static int getInt(String _key, int _defaultValue) {
        return settings.getInt(_key, _defaultValue);
    }

    public static long getLong(String _key, long _defaultValue) {
        return settings.getLong(_key, _defaultValue);
    }

    public static float getFloat(String _key, float _defaultValue) {
        return settings.getFloat(_key, _defaultValue);
    }

    public static boolean getBoolean(String _key, boolean _defaultValue) {
        return settings.getBoolean(_key, _defaultValue);
    }

    /**
     * The put methods return the shared editor for chaining; nothing is saved until commit or
     * apply is called.
     */
    public static SharedPreferences.Editor putString(String _key, String _value) {
        return settingsEditor.putString(_key, _value);
    }

    public static SharedPreferences.Editor putStringSet(String _key, Set<String> _value) {
        return settingsEditor.putStringSet(_key, _value);
    }

    public static SharedPreferences.Editor putInt(String _key, int _value) {
        return settingsEditor.putInt(_key, _value);
    }

    public static SharedPreferences.Editor putLong(String _key, long _value) {
        return settingsEditor.putLong(_key, _value);
    }

    public static SharedPreferences.Editor putFloat(String _key, float _value) {
        return settingsEditor.putFloat(_key, _value);
    }

    public static SharedPreferences.Editor putBoolean(String _key, boolean _value) {
        return settingsEditor.putBoolean(_key, _value);
    }

    public static SharedPreferences.Editor remove(String _key) {
        return settingsEditor.remove(_key);
    }

    public static SharedPreferences.Editor clear() {
        return settingsEditor.clear();
    }

    public static boolean commit() {
        // Writes synchronously and reports success; apply writes in the background and returns
        // nothing.
        return settingsEditor.commit();
    }

    public static void apply() {
        settingsEditor.apply();
    }

    /**
     * Builds the report in five sections, each with its own try block, so a failure in one section
     * keeps the text already appended and the later sections still run.
     */
    public static String getInfoAboutDeviceAndUser() {
        CoreLibrary cl = new CoreLibrary();
        StringBuilder info = new StringBuilder("Debug-info:\n\n");
        try {
            Map<String, ?> keys = settings.getAll();
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // Hides the value of any key whose name contains "password" in any letter case.
                if (entry.getKey().toLowerCase().contains("password")) {
                    info.append(entry.getKey()).append(": ------------------ \n");
                } else {
                    info.append(entry.getKey()).append(": ").append(entry.getValue().toString()).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field[] fields = MyAppCore.class.getFields();
            for (Field f : fields) {
                // Keeps public fields whose type is one of these classes or a supertype of one.
                // Primitive fields such as userID (int) and the boolean flags are skipped, because
                // int.class is not assignable from Integer.class. Date here is java.sql.Date.
                if (f.getType().isAssignableFrom(String.class)
                        || f.getType().isAssignableFrom(Double.class)
                        || f.getType().isAssignableFrom(Integer.class)
                        || f.getType().isAssignableFrom(Float.class)
                        || f.getType().isAssignableFrom(Date.class)) {
                    if (f.getName().toLowerCase().contains("password")) {
                        info.append(f.getName()).append(": ------------------ \n");
                    } else {
                        // These fields are static, so the new instance only serves as the receiver
                        // argument. An exception silently ends the field section.
                        info.append(f.getName()).append(": ").append(f.get(new MyAppCore())).append("\n");
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            info.append("\n\n App Version: ").append(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Written when the package manager cannot find this app's own package.
            info.append("\n\n App Version: ???");
        }
        try {
            info.append("\n OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")");
            info.append("\n OS API Level: ").append(Build.VERSION.SDK_INT);
            info.append("\n Device: ").append(Build.DEVICE);
            info.append("\n Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Screen metrics come from CoreLibrary; any failure only prints a stack trace.
            DisplayMetrics metrics = cl.getDisplayMetrics();
            info.append("\n density: ").append(metrics.density);
            info.append("\n scaledDensity: ").append(metrics.scaledDensity);
            info.append("\n densityDpi: ").append(metrics.densityDpi);
            info.append("\n heightPixels: ").append(metrics.heightPixels);
            info.append("\n widthPixels: ").append(metrics.widthPixels);
            info.append("\n xdpi: ").append(metrics.xdpi);
            info.append("\n ydpi: ").append(metrics.ydpi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static boolean isEmulator() {
        // Returns true if any single marker in the build strings matches one commonly seen on
        // emulators.
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT));
    }

    // Firebase
    private static int unreadNotificationCount = 0;
    /**
     * The two counts are set separately and added together by getNotificationCount.
     */
    private static int unreadMessageCount = 0;

    /**
     * Updated by the connection listener each time the connected state changes.
     */
    public static boolean isFirebaseConnectionAlive = false;

    protected static void setFirebaseConnectionListener() {
        try {
            // ".info/connected" is Firebase's built-in location reporting whether this client is
            // connected; each call to this method adds another listener.
            DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
            connectedRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // A null value fails on unboxing; the exception is caught and shown as an
                        // alert.
                        boolean connected = snapshot.getValue(Boolean.class);
                        if (connected) {
                            MyLog.addToLogForDebug("connected");
                        } else {
                            MyLog.addToLogForDebug("not connected");
                        }
                        isFirebaseConnectionAlive = connected;

                        MyActivityCore ma = MyAppCore.getMyActivityCore();
                        if (ma != null) {
                            // Lets the current screen redraw its notification state; it is skipped
                            // when no activity is registered.
                            ma.reloadNotifications();
                        }

                    } catch (Exception e) {
                        MyDialogs.showAlert(e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    MyLog.addToLogForDebug("Listener was cancelled : " + error);
                }
            });
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Stores the count and asks the current activity to refresh its notification display.
     */
    public static void setUnreadNotificationCount(int _unreadNotificationCount) {
        try {
            unreadNotificationCount = _unreadNotificationCount;

            MyActivityCore ma = MyAppCore.getMyActivityCore();
            if (ma != null) {
                ma.reloadNotifications();
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Same as the notification setter, but for the message count.
     */
    public static void setUnreadMessageCount(int _unreadMessageCount) {
        try {
            unreadMessageCount = _unreadMessageCount;

            MyActivityCore ma = MyAppCore.getMyActivityCore();
            if (ma != null) {
                ma.reloadNotifications();
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public static int getNotificationCount() {
        // Adds both counts; for example, 3 notifications and 2 messages give 5.
        return unreadNotificationCount + unreadMessageCount;
    }

    public static int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
