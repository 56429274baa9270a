/*
 * Records log entries to Android logcat and, when Firebase is ready, to a database node named
 * after the action key. Entries marked as errors are also pushed to a separate error-log database,
 * with device and user details appended. The entry is appended as a JSON line to the local log
 * file when Firebase is not ready, when pushing fails, and always while debug mode is on. The
 * short addToLog overloads fill missing IDs with -1 and missing codes with null, then call the
 * nine-argument version. Instances of this class are the records written to both stores.
 */
package com.jalvibex.core.Core;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.jalvibex.core.Firebase.MyFirebase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MyLog {
    private static final String TAG = "MyAppCore";

    public long logTime;
    public int userID;
    public String actionKey;
    public String details;
    public int priority;
    public int processedRecordID;
    public String processedRecordCode;
    public String processedRecordType;
    public int parentRecordID;
    public String parentRecordCode;
    public String parentRecordType;
    public String userIP;
    public boolean isSolved = false;


    /**
     * Priority levels, 1 being the most urgent. The plain addToLog overloads default to Lowest
     * (5), and the error helpers use Highest (1).
     */
    static public int Highest = 1;
    static public int High = 2;
    static public int Middle = 3;
    static public int Low = 4;
    static public int Lowest = 5;


    /**
     * Always writes to logcat at verbose level; the entry is stored through addToLog only in debug
     * mode.
     */
    static public void addToLogForDebug(String _details) {
        Log.v(TAG, _details);

        if (MyAppCore.isDebugMode) {
            addToLog(_details);
        }
    }

    static public void addToLogForDebug(Exception _e) {
        Log.v(TAG, stack2string(_e));

        if (MyAppCore.isDebugMode) {
            addToLog(stack2string(_e));
        }
    }


    static public void addToLogForDebug(String _actionKey, String _details) {
        Log.v(TAG, _actionKey + ":" + _details);

        if (MyAppCore.isDebugMode) {
            addToLog(_actionKey, _details);
        }
    }

    static public void addToLog(String _details) {
        addToLog(Lowest, "log", -1, null, null , -1, null, null, _details);
    }

    static public void addToLog(int _priority, String _details) {
            addToLog(_priority, "log", -1, null, null, -1, null, null, _details);
    }


    static public void addToLog(String _actionKey, String _details) {
        addToLog(Lowest, _actionKey, -1, null, null, -1, null, null, _details);
    }

    static public void addToLog(int _priority, String _actionKey, String _details) {
        addToLog(_priority, _actionKey, -1, null, null, -1, null, null, _details);
    }

    static public void addToLog(int _priority, String _actionKey, String _processedRecordCode, String _processedRecordType, String _details) {
            addToLog(_priority, _actionKey, -1, _processedRecordCode, _processedRecordType, -1, null, null, _details);
    }

    static public void addToLog(int _priority, String _actionKey, int _processedRecordID, String _processedRecordCode, String _processedRecordType, String _details) {
        addToLog(_priority, _actionKey, _processedRecordID, _processedRecordCode, _processedRecordType, -1, null, null, _details);
    }

    static public void addToLog(int _priority, String _actionKey, String _processedRecordCode, String _processedRecordType, String _parentRecordCode, String _parentRecordType, String _details) {
        addToLog(_priority, _actionKey, -1, _processedRecordCode, _processedRecordType, -1, _parentRecordCode, _parentRecordType, _details);
    }

    /**
     * Exceptions are caught and printed, so none reach the caller.
     */
    static public void addToLog(int _priority, String _actionKey, int _processedRecordID, String _processedRecordCode, String _processedRecordType, int _parentRecordID, String _parentRecordCode, String _parentRecordType, String _details) {
        try {
            Log.v(TAG, _actionKey + ":" + _details);

            CoreLibrary cl = new CoreLibrary();

            MyLog log = new MyLog();
            // Starts true in debug mode, so the file copy is written in addition to Firebase.
            // Otherwise it turns true only on the fallback paths below.
            Boolean isWriteToFile = MyAppCore.isDebugMode;

            try {
                log.logTime = cl.getCurrentDateTimeLong();
                log.userID = MyAppCore.userID;
                log.actionKey = _actionKey;
                log.details = _details;
                log.priority = _priority;

                log.processedRecordID = _processedRecordID;
                log.processedRecordCode = _processedRecordCode;
                log.processedRecordType = _processedRecordType;

                log.parentRecordID = _parentRecordID;
                log.parentRecordCode = _parentRecordCode;
                log.parentRecordType = _parentRecordType;

                log.userIP = "-1";
                log.isSolved = false;

                if (MyFirebase.isReadyToUse()) {
                    // Each entry gets a new push key under the child named by actionKey, so
                    // entries with the same key are grouped together.
                    DatabaseReference nl = MyFirebase.getLogDatabase().child(log.actionKey).push();
                    nl.setValue(log);
                    // An entry counts as an error when actionKey is "error" or the details contain
                    // "BUG:", which includes the fallback text from stack2string. A null actionKey
                    // or null details makes this path throw, and the catch below then sends the
                    // entry to the file.
                    if (log.actionKey.equals("error") || log.details.contains("BUG:")) {

                        log.details=log.details+ "\n\n" + MyAppCore.getInfoAboutDeviceAndUser();
                        DatabaseReference nle = MyFirebase.getErrorLogDatabase().push();
                        nle.setValue(log);
                    }
                } else {
                    isWriteToFile = true;
                }
            } catch (Exception e) {
                isWriteToFile = true;
            }



            if (isWriteToFile) {

                File logFile = new File(MyAppCore.pathOfLogFile);
                // The file is created if missing. If creation fails, the append below still tries,
                // and its own IOException is printed.
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Append mode adds one line per entry: the timestamp, " => ", then the JSON.
                //BufferedWriter for performance, true to set append to file flag
                try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                    buf.append(cl.getCurrentDateTimeString()).append(" => ").append(cl.toJSON(log));
                    buf.newLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs at error level, then stores the entry with priority Highest under action key "error".
     * That key also routes it to the error-log database when Firebase is ready.
     */
    static public void addToErrorLog(String _errorDetails) {
        Log.e(TAG, _errorDetails);
        addToLog(Highest, "error", -1, null, null, -1, null, null, _errorDetails);
    }

    static public void addToErrorLog(Exception _e) {
        Log.e(TAG, stack2string(_e));
        addToLog(Highest, "error", -1, null, null, -1, null, null, stack2string(_e));

    }


    /**
     * Returns the full printed stack trace. If printing fails it returns a fixed text containing
     * "BUG:", which addToLog treats as an error entry.
     */
    static public String stack2string(Exception _e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            _e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {
            return "BUG:Bad stack2string";
        }
    }
}
