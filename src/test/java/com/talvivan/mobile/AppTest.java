/*
 * Base class of the app's Robolectric tests. Before each test it starts the in-process company
 * server once per JVM, points the app's settings at it as a finished first setup would, and clears
 * the Firebase database; after each test it closes the SQLite connection. The helpers drive the
 * main looper by hand, since background work only reports back when the looper is idled. They also
 * read dialogs and Firebase data the way the app does. Subclasses log in through login or
 * loginAsDemo before opening any screen that needs the downloaded database.
 */
package com.talvivan.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvibex.core.Core.MyAppCore;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.SQLiteLibrary;
import com.talvivan.standin.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in company server runs in-process on 127.0.0.1, the app's
 * settings point at it as first setup leaves them (company DEMO), and the Firebase stand-in starts
 * empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the run; port 0 lets the system pick a free port.
     */
    protected static CompanyServer server;

    @Before
    public void configureApp() throws Exception {
        if (server == null) {
            server = CompanyServer.start(0);
        }
        // The app's storage paths need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApp.startDateTime = Calendar.getInstance();
        MyApp.FirstSetupDataUrl = server.firstSetupDataUrl();
        MyApp.FirstSetupCompanyFilesUrl = server.companyFilesUrl();
        // Written and committed before MyApp.checkConfigs runs, so the app starts each test
        // already set up for company DEMO with the server's URLs.
        MyAppCore.putBoolean("firstSetupIsCompleted", true);
        MyAppCore.putString("companyKey", "DEMO");
        MyAppCore.putString("distributorCode", "-1");
        MyAppCore.putString("mobileDataTransferUrl", server.apiUrl());
        MyAppCore.putString("siteUrl", server.baseUrl());
        MyAppCore.commit();
        MyApp.checkConfigs();
        // Setting the root to null empties the Firebase database so nothing from an earlier test
        // remains; idle lets that write finish.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
    }

    @After
    public void closeDatabase() {
        // Closed after every test so a connection held by the app does not carry over into the
        // next one.
        SQLiteLibrary.closeConnection();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    protected static void waitUntil(BooleanSupplier _condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds. The loop returns without failing if the
        // condition never holds, so callers assert the result themselves.
        for (int i = 0; i < 600 && !_condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // A last idle delivers any callback posted after the condition turned true.
        idle();
    }

    /** What the Firebase stand-in holds at the path, read as the app reads it. */
    protected static DataSnapshot readFirebase(String _path) {
        // A one-element array lets the anonymous listener hand back the snapshot; it stays null if
        // the read is cancelled or the listener has not fired once the looper is idle.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(_path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot _snapshot) {
                result[0] = _snapshot;
            }

            @Override
            public void onCancelled(DatabaseError _error) {
            }
        });
        idle();
        return result[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in through the launcher as a user does, allowing the permissions it asks for; returns
     * the screen login opened.
     */
    protected Intent login(String _userName, String _password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The launcher may ask for permissions first; granting them and discarding one started
        // intent leaves the next started intent to be the one login itself opens.
        if (shadowOf(login).getLastRequestedPermission() != null) {
            shadowOf(login.getApplication()).grantPermissions(shadowOf(login).getLastRequestedPermission().requestedPermissions);
            shadowOf(login).getNextStartedActivity();
        }
        ((EditText) login.findViewById(R.id.etUserName)).setText(_userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(_password);
        ((ActivityLogin) login).btnLoginClick(null);
        // Login ends either by opening a screen or by showing an alert; progress dialogs don't
        // count, since latestAlert leaves them out.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || latestAlert() != null);
        // Null when login failed and only an alert was shown.
        return shadowOf(login).getNextStartedActivity();
    }

    protected Intent loginAsDemo() throws InterruptedException {
        Intent next = login("demo", "1234");
        // On failure the assertion message carries the alert's text, the reason login gave.
        assertNotNull("login opened no screen: " + alertMessage(), next);
        return next;
    }

    /** The newest dialog with a message, progress dialogs left out. */
    protected static AlertDialog latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only the single newest dialog is checked: when it is a progress dialog the result is
        // null, even if an older alert exists.
        return alert instanceof ProgressDialog ? null : alert;
    }

    protected static String alertMessage() {
        AlertDialog alert = latestAlert();
        // String.valueOf turns the CharSequence message into a String that assertEquals can
        // compare.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }
}
