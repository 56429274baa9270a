/*
 * Opens the CompressedDB.sqlite file in MyApp.pathOfToCore directly with openOrCreateDatabase and
 * keeps the handle in a static field that every instance shares. The constructor checks for the
 * file before opening it, so the notes table is built only for a new file, and onCreate runs that
 * statement inside a transaction.
 */
package com.talvivan.mobile.Utilities;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;

import java.io.File;

public class SQLiteLibraryToWrite extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CompressedDB";

    /**
     * Each new helper replaces this handle, and onCreate works on this field rather than on its
     * parameter.
     */
    private static SQLiteDatabase db;
    FileUtilities fu = new FileUtilities();

    public SQLiteLibraryToWrite() {
        super(MyAppCore.getContext(), DATABASE_NAME, null, DATABASE_VERSION);

        Boolean isCreate = false;
        // The file must be checked before openOrCreateDatabase, because that call creates the file
        // and would make a new database look as if it already existed.
        if (!fu.isExist(MyApp.pathOfToCore + File.separator + DATABASE_NAME + ".sqlite")) {
            isCreate = true;
        }
        // The handle of an earlier helper is closed before the static field is replaced.
        if (db != null) db.close();
        db = SQLiteDatabase.openOrCreateDatabase(MyApp.pathOfToCore + File.separator + DATABASE_NAME + ".sqlite", null);
        if (isCreate) {
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS tblNotes (noteID INTEGER PRIMARY KEY AUTOINCREMENT, customerCode TEXT, noteTitle TEXT, noteDetail TEXT, noteDate TEXT)");
            db.setTransactionSuccessful();
        } catch (Exception err) {
            MyLog.addToErrorLog(err);
        } finally {
            db.endTransaction();
            MyLog.addToLog("Tables have been created.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int _oldVersion, int _newVersion) {
        try {
            // Only writes the message to the log and changes no table.
            MyLog.addToLog("Upgrading database from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");
        } catch (Exception err) {
            MyLog.addToErrorLog(err);
        }
    }
}
