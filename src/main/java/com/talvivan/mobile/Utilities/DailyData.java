/*
 * Downloads two zip archives from the API, daily data and product pictures, and unpacks them into
 * app folders. downloadDailyData and downloadProductPictures each build a form post from stored
 * login values and start a MyDownloader that writes the zip to a fixed path. When the download
 * finishes, the matching static callback unzips it. On success it calls the caller's action; on
 * failure it deletes the downloaded file and shows an alert. The daily-data path also moves old
 * "T-" XML files to backup and stores the day of month of the download.
 */
package com.talvivan.mobile.Utilities;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyData {
    /**
     * Completion callback for the daily-data download, where _md.filePath is the zip. Order
     * matters: unzip, move old T- files, record the day, then run _action. _action is called
     * without a null check, so a null action ends in the catch and a failed "BUG:" result.
     */
    private static final MyCallable<ReturnValue> dailyDataDownloaded = new MyCallable<ReturnValue>() {
        @Override
        public ReturnValue call(MyDownloader _md, MyCallable<ReturnValue> _action) {
            try {
                ReturnValue retValUnzipDailyData = unzipDailyData();
                if (retValUnzipDailyData.isSucceed) {
                    moveOldData();

                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
                    Date date = new Date();
                    // "dd" yields the two-digit day of month, so "07" parses to 7. Only the day
                    // (1–31) is stored, with no month or year.
                    int today = Integer.parseInt(dayFormat.format(date));
                    MyAppCore.putInt("lastDownloadDay", today);
                    // Commit persists the putInt; without it the stored day may not be saved.
                    MyAppCore.commit();

                    _action.call();
                } else {
                    //clear datas
                    FileUtilities fu = new FileUtilities();
                    // On a failed unzip the downloaded zip is removed and the error alerted; the
                    // unzip result is returned in both branches.
                    fu.delete(_md.filePath);
                    MyDialogs.showAlert(retValUnzipDailyData.value);
                }
                return retValUnzipDailyData;
            } catch (Exception ex) {
                return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
            }
        }
    };

    /**
     * Same shape as dailyDataDownloaded, but _action is optional: when null, a
     * download_successfully toast is shown instead.
     */
    private static final MyCallable<ReturnValue> productPicturesDownloaded = new MyCallable<ReturnValue>() {
        @Override
        public ReturnValue call(MyDownloader _md, MyCallable<ReturnValue> _action) {
            CoreLibrary cl = new CoreLibrary();

            try {
                ReturnValue retValUnzip = unzipProductPictures();
                if (retValUnzip.isSucceed) {
                    if (_action != null)
                        _action.call();
                    else
                        MyDialogs.showToast(cl.getStrByID(R.string.download_successfully));
                } else {
                    //clear datas
                    FileUtilities fu = new FileUtilities();
                    fu.delete(_md.filePath);

                    //----------- show alert
                    MyDialogs.showAlert(retValUnzip.value);
                }

                return retValUnzip;
            } catch (Exception ex) {
                return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
            }
        }
    };


    /**
     * Returns true when CompressedDB.sqlite exists in the hidden app folder (taken from MyAppCore
     * here), closing the SQLite connection before returning.
     */
    public static boolean checkDownloadDailyDatas() {
        FileUtilities fu = new FileUtilities();
        if (fu.isExist(MyAppCore.pathOfHiddenApp + File.separator + "CompressedDB.sqlite")) {
            SQLiteLibrary.closeConnection();
            return true;
        }
        return false;
    }


    /**
     * Extracts CompressedDB.zip into its own folder. On success it deletes the zip and replaces
     * the result with "Completed"; on failure the unzip result is returned unchanged.
     */
    public static ReturnValue unzipDailyData() {
        ReturnValue retVal;
        FileUtilities fu = new FileUtilities();
        try {
            retVal = fu.unzip(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.zip", MyApp.pathOfHiddenApp);
            if (retVal.isSucceed) {
                fu.delete(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.zip");
                retVal = new ReturnValue("Completed");
            }
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }

    /**
     * Moves each file in pathOfToCore whose name starts with "T-" and ends with ".xml" to backup,
     * so "T-12.xml" matches but "A-T-12.xml" does not. A file that cannot be moved is deleted
     * instead.
     */
    public static void moveOldData() {
        FileUtilities fu = new FileUtilities();
        try {
            File dir = new File(MyApp.pathOfToCore);
            // dir.list returns null when the folder is missing or unreadable; then there is nothing
            // to move.
            FilenameFilter filterXml = (dir1, name) -> (name.endsWith(".xml") && name.startsWith("T-"));
            String[] listOfFiles = dir.list(filterXml);
            if (listOfFiles == null) return;
            for (String xmlFile : listOfFiles) {
                ReturnValue rvMove = fu.moveToBackup(MyApp.pathOfToCore + File.separator + xmlFile);
                if (!rvMove.isSucceed) {
                    fu.delete(MyApp.pathOfToCore + File.separator + xmlFile);
                }
            }
        } catch (Exception ex) {
            // An exception stops the loop, so the files after it are left in place, and it is
            // shown as an alert.
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Returns "OK" as soon as the download has been started; the real outcome arrives later
     * through dailyDataDownloaded, which receives _action.
     */
    public static ReturnValue downloadDailyData(MyCallable<ReturnValue> _action) {
        ReturnValue retVal;
        CoreLibrary cl = new CoreLibrary();

        try {
            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            List<MyData> postData = new ArrayList<>();
            postData.add(new MyData("action", "downloadDailyData"));
            postData.add(new MyData("companyKey", cl.getEncryptedStr(companyKey)));
            postData.add(new MyData("distributorCode", cl.getEncryptedStr(distributorCode)));
            postData.add(new MyData("userName", cl.getEncryptedStr(userName)));
            // The stored password goes in without another getEncryptedStr, unlike the other
            // fields; checkUsersLoginValues in the service decrypts this same stored value.
            postData.add(new MyData("password", password));
            postData.add(new MyData("returnParamName", cl.getEncryptedStr("file")));

            //----------- download
            MyDownloader myDownloader = new MyDownloader(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.zip", MyApp.APIUrl, postData, dailyDataDownloaded, _action);
            // The downloader runs with the application context from MyAppCore.
            myDownloader.execute(MyAppCore.getContext());
            retVal = new ReturnValue("OK");
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }

        return retVal;
    }

    /**
     * Same steps as unzipDailyData for ProductPictures.zip in the attachments folder, plus
     * creating .nomedia only when it is not already there.
     */
    public static ReturnValue unzipProductPictures() {
        ReturnValue retVal;
        FileUtilities fu = new FileUtilities();
        try {
            retVal = fu.unzip(MyApp.pathOfAttachments + File.separator + "ProductPictures.zip", MyApp.pathOfAttachments);
            if (retVal.isSucceed) {
                fu.delete(MyApp.pathOfAttachments + File.separator + "ProductPictures.zip");
                //----------- create a .nomedia file to hide images in gallery
                if (!fu.isExist(MyApp.pathOfAttachments + File.separator + ".nomedia"))
                    fu.writeToFile(MyApp.pathOfAttachments + File.separator + ".nomedia", "");

                retVal = new ReturnValue("Completed");
            }
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }

    /**
     * Same request as downloadDailyData with the action "downloadProductPictures", but it writes
     * to the attachments folder and finishes through productPicturesDownloaded.
     */
    public static ReturnValue downloadProductPictures(MyCallable<ReturnValue> _action) {
        ReturnValue retVal;
        FileUtilities fu = new FileUtilities();
        CoreLibrary cl = new CoreLibrary();

        try {
            // Runs on the attachments folder before the downloader is given a target path inside
            // it.
            fu.dirChecker(MyApp.pathOfAttachments);

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            List<MyData> postData = new ArrayList<>();
            postData.add(new MyData("action", "downloadProductPictures"));
            postData.add(new MyData("companyKey", cl.getEncryptedStr(companyKey)));
            postData.add(new MyData("distributorCode", cl.getEncryptedStr(distributorCode)));
            postData.add(new MyData("userName", cl.getEncryptedStr(userName)));
            postData.add(new MyData("password", password));
            postData.add(new MyData("returnParamName", cl.getEncryptedStr("file")));
            MyDownloader myDownloader = new MyDownloader(MyApp.pathOfAttachments + File.separator + "ProductPictures.zip", MyApp.APIUrl, postData, productPicturesDownloaded, _action);
            myDownloader.execute(MyAppCore.getContext());
            retVal = new ReturnValue("OK");
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }

        return retVal;
    }
}
