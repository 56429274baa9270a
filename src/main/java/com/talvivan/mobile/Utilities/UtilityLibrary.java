/*
 * Gathers app-level helpers: storage checks and housekeeping, first-setup and update downloads,
 * log backup, sign-out cleanup and payment option lists. Values are saved through MyAppCore put
 * calls followed by commit, and other methods read them back later. For example, checkNewVersion
 * stores newVersionNo, which isNewVersionInstalled compares with the running versionCode. The
 * update path runs checkNewVersion, then downloadNewVersionFile, whose OK dialog calls
 * installNewVersion. The installer opens only when the downloaded archive's package name and
 * signatures match the installed app.
 */
package com.talvivan.mobile.Utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.Models.OnlinePayment;
import com.talvivan.mobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UtilityLibrary {
    CoreLibrary cl = new CoreLibrary();
    FileUtilities fu = new FileUtilities();

    /**
     * Returns true only when external storage is mounted as writable. In that case it creates the
     * working folders and schedules cleanup 30 seconds later. Read-only or absent storage shows an
     * alert and returns false. new Handler() binds to the calling thread's Looper, so this must be
     * called on a thread that has one, such as the main thread.
     */
    public boolean checkSDCard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            fu.dirChecker(MyApp.pathOfToCore);
            fu.dirChecker(MyApp.pathOfBackup);
            fu.dirChecker(MyApp.pathOfMessengerFiles);
            fu.dirChecker(MyApp.pathOfAttachments);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        //delete old backups
                        String[] files = fu.getFileList(MyApp.pathOfBackup);
                        if (files != null) {
                            for (String file : files) {
                                long lastModified = cl.getCalendar(fu.getFileLastModifiedDate(MyApp.pathOfBackup + File.separator + file)).getTimeInMillis();
                                long now = cl.getCalendar(cl.getCurrentDateTime()).getTimeInMillis();
                                // Ages are counted in whole days by integer division. A backup 30
                                // days and 23 hours old gives 30 and is kept; deletion starts at
                                // 31 whole days.
                                if ((now - lastModified) / (1000 * 60 * 60 * 24) > 30)
                                    fu.delete(MyApp.pathOfBackup + File.separator + file);
                            }
                        }

                        //If the log file goes over 500KB, we zip the file and make backup.
                        if (fu.getFileSize(MyAppCore.pathOfLogFile) > 500 * 1024) {
                            backupLogFile();
                        }
                    } catch (Exception e) {
                        MyLog.addToErrorLog(e);
                    }
                }
            }, 30 * 1000); // 30 seconds
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            MyDialogs.showAlert(cl.getStrByID(R.string.please_mount_sd_as_writable));
        } else {
            MyDialogs.showAlert(cl.getStrByID(R.string.please_mount_sd));
        }
        return false;
    }

    /**
     * Fetches MyApp.FirstSetupDataUrl and stores the raw response text under firstSetupData for
     * later reads. A failed fetch returns the response text in its message, and only an exception
     * sets isSucceed to false explicitly.
     */
    public ReturnValue downloadFirstSetupData() {
        try {
            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.FirstSetupDataUrl, false);
            if (rvResponse.isSucceed) {
                MyAppCore.putString("firstSetupData", rvResponse.value);
                MyAppCore.commit();
                return new ReturnValue("true");
            } else {
                return new ReturnValue("downloadFirstSetupData is NOT Succeed : " + rvResponse.value);
            }
        } catch (Exception e) {
            return new ReturnValue(false, "Error in downloadFirstSetupData BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Posts the installed versionCode, encrypted, and the company key with the action
     * checkMobileAppVersion. When the reply reports a new version, it stores newVersionNo as the
     * current versionCode plus one and keeps the decrypted URL for downloadNewVersionFile. For
     * example, installed 41 stores 42, so isNewVersionInstalled fails until a build of 42 or
     * higher runs.
     */
    public ReturnValue checkNewVersion() {
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("action", "checkMobileAppVersion");
            postDataParams.put("version", cl.getEncryptedStr("" + MyAppCore.getContext().getPackageManager().getPackageInfo(MyAppCore.getContext().getPackageName(), 0).versionCode));
            postDataParams.put("companyKey", MyApp.companyKey);

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);
            if (rvResponse.isSucceed) {
                JSONObject obj = cl.getJSONObject(rvResponse.value);
                // A returnType of error becomes a failed result that carries the server's
                // errorMessage. Any other returnType is read as a version reply.
                if (!obj.getString("returnType").equals("error")) {
                    boolean isExistNewVersion = cl.getBool(obj.getString("isExistNewVersion"));
                    // The URL is decrypted before isExistNewVersion is tested. A reply without
                    // downloadURL therefore makes getString throw and ends in the catch, even when
                    // there is no update.
                    String downloadURL = cl.getDecryptedStr(obj.getString("downloadURL"));
                    if (isExistNewVersion) {
                        MyAppCore.putInt("newVersionNo", MyAppCore.getContext().getPackageManager().getPackageInfo(MyAppCore.getContext().getPackageName(), 0).versionCode + 1);
                        MyAppCore.commit();
                        MyApp.newVersionFileUrl = downloadURL;

                        return new ReturnValue("true");
                    } else {
                        return new ReturnValue("There is NO new version : " + rvResponse.value);
                    }
                } else {
                    String errorMessage = obj.getString("errorMessage");
                    return new ReturnValue(false, "Error in checkNewVersion : " + errorMessage);
                }
            } else {
                return new ReturnValue("checkNewVersion is NOT Succeed : " + rvResponse.value);
            }
        } catch (Exception e) {
            return new ReturnValue(false, "Error in checkNewVersion BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Passes when the running versionCode is at least the stored newVersionNo. If nothing was
     * stored, the default of -1 lets every version pass.
     */
    public ReturnValue isNewVersionInstalled() {
        try {
            int currentVersionNo = MyAppCore.getContext().getPackageManager().getPackageInfo(MyAppCore.getContext().getPackageName(), 0).versionCode;
            int newVersionNo = MyAppCore.getInt("newVersionNo", -1);
            if (currentVersionNo >= newVersionNo) {
                return new ReturnValue("true");
            } else {
                return new ReturnValue(false, cl.getStrByID(R.string.please_install_new_version));
            }
        } catch (Exception e) {
            return new ReturnValue(false, "Error in isNewVersionInstalled BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Downloads newVersionFileUrl to pathOfNewVersionFile through MyDownloader. Its callback shows
     * an OK dialog, and only pressing OK records the day and calls installNewVersion.
     */
    public void downloadNewVersionFile() {
        try {
            MyDownloader myDownloader = new MyDownloader(MyApp.pathOfNewVersionFile, MyApp.newVersionFileUrl
                    , new MyCallable<ReturnValue>() {
                @Override
                public ReturnValue call(final MyDownloader _md) {
                    CoreLibrary cl = new CoreLibrary();
                    try {
                        MyDialogs.showAlert(null, cl.getStrByID(R.string.new_version_downloaded_successfully),
                                cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            //Today day
                                            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
                                            Date date = new Date();
                                            int today = Integer.parseInt(dayFormat.format(date));
                                            MyAppCore.putInt("lastNewVersionCheckDay", today);
                                            MyAppCore.commit();
                                            installNewVersion();
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                });

                        return new ReturnValue(true, "OK");
                    } catch (Exception e) {
                        return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
                    }
                }
            });
            myDownloader.execute(MyAppCore.getContext());
            cl.getStrByID(R.string.new_version_downloaded_successfully);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Opens the system installer through an ACTION_VIEW intent with the package-archive MIME type.
     * NEW_TASK is set so the start also works from a context that is not an activity.
     */
    public void installNewVersion() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File newVersionFile = new File(MyApp.pathOfNewVersionFile);
        // A mismatch is only logged before returning, so the user sees no dialog and no installer.
        if (!isSignedAsThisApp(newVersionFile)) {
            MyLog.addToLog("New version file does not match the package name or signature of the installed application.");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(newVersionFile), "application/vnd.android.package-archive");
        MyAppCore.getContext().startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures or names another package,
     * or when the installed app reports no signatures. Otherwise Arrays.equals requires both
     * signature arrays to match element by element and in the same order. Any exception is logged
     * and also gives false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        try {
            PackageManager pm = MyAppCore.getContext().getPackageManager();
            String packageName = MyAppCore.getContext().getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            MyLog.addToErrorLog(e);
            return false;
        }
    }

    /**
     * Zips the log into pathOfApp as log_<time>.zip, moves that zip to backup and then deletes the
     * live log. The zip and move results are not checked before the delete. checkSDCard's cleanup
     * later removes these backups once they are older than 30 days.
     */
    public void backupLogFile() {
        try {
            if (fu.isExist(MyAppCore.pathOfLogFile)) {
                String fileNamePrefixWithDateTime = "log_" + cl.getCurrentDateTimeMachineString();
                fu.zip(new String[]{MyAppCore.pathOfLogFile}, MyApp.pathOfApp + File.separator + fileNamePrefixWithDateTime + ".zip");
                fu.moveToBackup(MyApp.pathOfApp + File.separator + fileNamePrefixWithDateTime + ".zip", fileNamePrefixWithDateTime + ".zip");
                fu.delete(MyAppCore.pathOfLogFile);
            }
        } catch (Exception e) {
            MyLog.addToLogForDebug(e);
        }
    }

    /**
     * Clears every stored preference and deletes the data and attachment folders. It also removes
     * the cached database, logo and style files under pathOfHiddenApp. The log is then backed up,
     * the current activity finishes and the login screen starts.
     */
    public void forgetUserCredentials() {
        try {
            MyAppCore.clear();
            MyAppCore.commit();

            fu.delete(MyApp.pathOfToCore);
            fu.delete(MyApp.pathOfAttachments);

            fu.delete(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.zip");
            fu.delete(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.sqlite");
            fu.delete(MyApp.pathOfHiddenApp + File.separator + "header_logo.png");
            fu.delete(MyApp.pathOfHiddenApp + File.separator + "login_logo.png");
            fu.delete(MyApp.pathOfHiddenApp + File.separator + "style.css");

            backupLogFile();
            MyAppCore.getMyActivityCore().finishThisActivity();
            // With nothing stored, the user starts again at login.
            Intent loginIntent = new Intent(MyAppCore.getContext(), ActivityLogin.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
            // return to earlier screens.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyAppCore.getContext().startActivity(loginIntent);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * The codes are fixed and only the labels come from string resources. getCollectionTypes
     * starts with the same five entries in the same order.
     */
    public List<MyData> getPaymentTypes() {
        List<MyData> lstPaymentTypes = new ArrayList<MyData>();
        lstPaymentTypes.add(new MyData("BT", cl.getStrByID(R.string.bt)));
        lstPaymentTypes.add(new MyData("CC", cl.getStrByID(R.string.cc)));
        lstPaymentTypes.add(new MyData("CASH", cl.getStrByID(R.string.cash)));
        lstPaymentTypes.add(new MyData("PNOTE", cl.getStrByID(R.string.phote)));
        lstPaymentTypes.add(new MyData("CHQ", cl.getStrByID(R.string.chq)));

        return lstPaymentTypes;
    }

    public List<MyData> getCollectionTypes() {
        List<MyData> lstCollectionTypes = new ArrayList<MyData>();
        lstCollectionTypes.add(new MyData("BT", cl.getStrByID(R.string.bt)));
        lstCollectionTypes.add(new MyData("CC", cl.getStrByID(R.string.cc)));
        lstCollectionTypes.add(new MyData("CASH", cl.getStrByID(R.string.cash)));
        lstCollectionTypes.add(new MyData("PNOTE", cl.getStrByID(R.string.phote)));
        lstCollectionTypes.add(new MyData("CHQ", cl.getStrByID(R.string.chq)));

        // OnlinePayment is added last and only when checkIsUseVPS finds a dealerCode.
        if (checkIsUseVPS()) {
            lstCollectionTypes.add(new MyData("OnlinePayment", cl.getStrByID(R.string.OnlinePayment)));
        }
        return lstCollectionTypes;
    }

    public List<MyData> getCreditCardType() {
        List<MyData> lstCreditCardType = new ArrayList<MyData>();
        lstCreditCardType.add(new MyData("Visa", "Visa"));
        lstCreditCardType.add(new MyData("Master", "Master"));
        return lstCreditCardType;
    }

    /**
     * Returns true when the OnlinePayment dealerCode value is not empty.
     */
    public boolean checkIsUseVPS() {
        String representative = new OnlinePayment().getVariableByKey("dealerCode");
        return !representative.isEmpty();
    }
}
