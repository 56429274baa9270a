/*
 * Checks DailyData.downloadDailyData against the test server: a download unpacks the user's route
 * database and removes the zip, it still completes when the toCore folder is missing, and a
 * refused download alerts without leaving a zip or a database. Each test starts logged in with the
 * local database deleted, so any database found afterwards came from the download under test.
 */
package com.talvivan.mobile.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Customer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DailyDataTest extends AppTest {

    private final AtomicBoolean isDownloaded = new AtomicBoolean(false);
    /**
     * Sets the flag the tests wait on; an AtomicBoolean makes the set visible whichever thread
     * runs the callback.
     */
    private final MyCallable<ReturnValue> afterDownload = new MyCallable<ReturnValue>() {
        @Override
        public ReturnValue call() {
            isDownloaded.set(true);
            return new ReturnValue("OK");
        }
    };

    private File database;

    @Before
    public void loginAndDropDatabase() throws Exception {
        loginAsDemo();
        database = new File(MyApp.pathOfHiddenApp, "CompressedDB.sqlite");
        // Closed before deleting so that no open connection still points at the removed file; the
        // assertion fails setup when there was no file to delete.
        SQLiteLibrary.closeConnection();
        assertTrue(database.delete());
    }

    /**
     * Deletes children before their folder, since File.delete fails on a non-empty directory;
     * listFiles is null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteTree(File _file) {
        File[] children = _file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        _file.delete();
    }

    @Test
    public void downloadUnpacksTheUsersRouteDatabase() throws Exception {
        DailyData.downloadDailyData(afterDownload);
        waitUntil(isDownloaded::get);

        assertTrue(isDownloaded.get());
        assertFalse(new File(MyApp.pathOfHiddenApp, "CompressedDB.zip").exists());
        List<String> route = new ArrayList<>();
        for (Customer c : MyApp.getSQLite().getCustomers(true))
            route.add(c.customerCode);
        assertEquals(List.of("C001", "C002", "C003"), route);
    }

    @Test
    public void downloadWithoutRecordFolderStillCompletes() throws Exception {
        // A fresh install has no toCore folder yet when the first daily data arrives.
        deleteTree(new File(MyApp.pathOfToCore));
        DailyData.downloadDailyData(afterDownload);
        waitUntil(isDownloaded::get);

        assertTrue(isDownloaded.get());
        assertTrue(database.exists());
    }

    @Test
    public void refusedDownloadAlertsAndLeavesNoFile() throws Exception {
        MyAppCore.putString("password", new CoreLibrary().getEncryptedStr("wrong"));
        MyAppCore.commit();
        DailyData.downloadDailyData(afterDownload);
        waitUntil(() -> alertMessage() != null);

        // The server's refusal is reported (as the generic error text) instead of being unpacked.
        assertNotNull(alertMessage());
        assertFalse(isDownloaded.get());
        assertFalse(new File(MyApp.pathOfHiddenApp, "CompressedDB.zip").exists());
        assertFalse(database.exists());
    }
}
