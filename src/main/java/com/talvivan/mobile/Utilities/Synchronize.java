/*
 * Uploads pending data files to MyApp.APIUrl and moves the uploaded archives to backup.
 * synchronizeData collects .xml and .jpg files without a T- prefix from MyApp.pathOfToCore, adds
 * matching attachment images, and zips them into an Uploading-<time>.zip. It then renames the
 * sources with a T- prefix and posts every .zip in the folder through MyDownloader.
 * dataSynchronized, passed to MyDownloader together with the caller's action, moves the zips to
 * backup, stamps lastSynchronizeTime and runs that action. isExistUnSynchronizedData applies the
 * same filters to report whether anything is still waiting.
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
import java.util.ArrayList;
import java.util.List;

public class Synchronize {
    /**
     * On success it stores lastSynchronizeTime and then runs _action. On failure it shows the
     * message and skips _action. Any exception becomes a failed ReturnValue that carries the stack
     * trace.
     */
    private static MyCallable<ReturnValue> dataSynchronized = new MyCallable<ReturnValue>() {
        @Override
        public ReturnValue call(final MyDownloader _md, final MyCallable<ReturnValue> _action) {
            CoreLibrary cl = new CoreLibrary();
            try {
                ReturnValue retValMoveSynchronizedData = moveSynchronizedData();
                if (retValMoveSynchronizedData.isSucceed) {
                    MyAppCore.putString("lastSynchronizeTime", cl.getCurrentTimeString());
                    MyAppCore.commit();
                    _action.call();
                } else {
                    MyDialogs.showAlert(retValMoveSynchronizedData.value);
                }
                return retValMoveSynchronizedData;
            } catch (Exception e) {
                return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
            }
        }
    };

    /**
     * Every .zip in pathOfToCore is moved to backup. A zip that fails to move is deleted instead,
     * so synchronizeData will not post it again. The result is Completed even when a single move
     * fails, and only an exception gives a failed result.
     */
    public static ReturnValue moveSynchronizedData() {
        FileUtilities fu = new FileUtilities();
        try {
            File dir = new File(MyApp.pathOfToCore);
            FilenameFilter filterZip = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            };
            String[] listOfZipFiles = dir.list(filterZip);
            // dir.list returns null when the folder is missing or unreadable, and that case counts
            // as nothing to move.
            if (listOfZipFiles != null) {
                for (String zipFile : listOfZipFiles) {
                    ReturnValue rvMove = fu.moveToBackup(MyApp.pathOfToCore + File.separator + zipFile, zipFile);
                    if (!rvMove.isSucceed) {
                        fu.delete(MyApp.pathOfToCore + File.separator + zipFile);
                    }
                }
            }

            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Returns true when any .xml or .jpg file that is not yet zipped exists. Otherwise it returns
     * true only when a .zip is still waiting for upload. T- files are already packed into a zip
     * and are ignored here.
     */
    public static Boolean isExistUnSynchronizedData() {
        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(".xml") || name.endsWith(".jpg")) && !name.startsWith("T-");
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        boolean isExistZipFiles = true;
        if (listOfXmlFiles != null && listOfXmlFiles.length > 0) {
            return true;
        } else {
            FilenameFilter filterZip = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            };
            String[] listOfZipFiles = dir.list(filterZip);
            // A null list from a missing folder and an empty list both mean there is no zip.
            if (listOfZipFiles == null || listOfZipFiles.length <= 0) {
                isExistZipFiles = false;
            }
            return isExistZipFiles;
        }
    }

    /**
     * Uses the default filter for .xml and .jpg files without the T- prefix. Because
     * _isForceToSync is false here, developer mode still skips the upload.
     */
    public static ReturnValue synchronizeData(final MyCallable<ReturnValue> _action) {
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(".xml") || name.endsWith(".jpg")) && !name.startsWith("T-");
            }
        };
        return synchronizeData(_action, filterXml, false);
    }

    /**
     * Packs matching files into a timestamped zip and then posts every zip found, including zips
     * left by earlier attempts. Completed means the upload was started, not finished; the upload's
     * own outcome is handled by dataSynchronized.
     */
    public static ReturnValue synchronizeData(final MyCallable<ReturnValue> _action, FilenameFilter filterXml, boolean _isForceToSync) {
        FileUtilities fu = new FileUtilities();
        CoreLibrary cl = new CoreLibrary();
        ReturnValue retVal;
        try {
            // In developer mode without force, _action still runs so the caller can continue, but
            // no file is touched.
            if (MyAppCore.isDeveloperMode && !_isForceToSync) {
                _action.call();
                return new ReturnValue(R.string.data_not_synchronized_because_you_are_developer);
            }

            String currentDateTimeMachineString = cl.getCurrentDateTimeMachineString();

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            List<MyData> postData = new ArrayList<MyData>();
            postData.add(new MyData("action", "uploadFile"));
            postData.add(new MyData("companyKey", cl.getEncryptedStr(companyKey)));
            postData.add(new MyData("distributorCode", cl.getEncryptedStr(distributorCode)));
            postData.add(new MyData("userName", cl.getEncryptedStr(userName)));
            postData.add(new MyData("password", password));
            postData.add(new MyData("returnParamName", cl.getEncryptedStr("upload")));

            List<String> postFiles = new ArrayList<String>();

            ArrayList<String> aListForZip;
            aListForZip = new ArrayList<String>();
            File dir = new File(MyApp.pathOfToCore);
            String[] listOfXmlFiles = dir.list(filterXml);
            if (listOfXmlFiles != null) {
                for (String xmlFile : listOfXmlFiles) {
                    aListForZip.add(MyApp.pathOfToCore + File.separator + xmlFile);
                    // For an attachment descriptor, the name without .xml is looked up in
                    // pathOfAttachments and added when it exists. For example,
                    // Attachment-a.jpg.xml pulls in pathOfAttachments/Attachment-a.jpg.
                    if (xmlFile.startsWith("Attachment-")) {
                        String imgPath = MyApp.pathOfAttachments + File.separator + xmlFile.replace(".xml", "");
                        if (fu.isExist(imgPath)) {
                            aListForZip.add(imgPath);
                        }
                    }
                }

                String[] listForZip = aListForZip.toArray(new String[0]);
                ReturnValue retValZip = fu.zip(listForZip, MyApp.pathOfToCore + File.separator + "Uploading-" + currentDateTimeMachineString + ".zip");
                // Sources are renamed with T- only after a successful zip. The prefix keeps them
                // out of the filter next time, and a failed zip leaves them to be picked up again.
                if (retValZip.isSucceed) {
                    for (String xmlFile : listOfXmlFiles) {
                        fu.move(MyApp.pathOfToCore + File.separator + xmlFile, MyApp.pathOfToCore + File.separator + "T-" + xmlFile);
                    }
                }
            }

            FilenameFilter filterZip = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            };
            // The folder is listed after zipping, so the archive just made is included with any
            // older ones.
            String[] listOfZipFiles = dir.list(filterZip);

            if (listOfZipFiles != null) {
                for (String zipFile : listOfZipFiles) {
                    postFiles.add(MyApp.pathOfToCore + File.separator + zipFile);
                }
            }

            // With no zip to send, the sync counts as done at once: the time is stamped and
            // _action runs here instead of in dataSynchronized.
            if (!postFiles.isEmpty()) {
                MyDownloader myDownloader = new MyDownloader("",
                        MyApp.APIUrl, postData, postFiles
                        , dataSynchronized, _action);
                myDownloader.execute(MyAppCore.getContext());
            } else {
                MyAppCore.putString("lastSynchronizeTime", cl.getCurrentTimeString());
                MyAppCore.commit();
                _action.call();
            }

            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;
    }
}
