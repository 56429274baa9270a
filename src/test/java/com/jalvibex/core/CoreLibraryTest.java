/*
 * Tests core helpers while running under AppTest: logging to Firebase or to a file, tracking of
 * the Firebase connection, XML case files, the decryption fallback, value and stream helpers,
 * multipart upload, downloading, setting UI text, and a login that waits for the network.
 * readFirebase, idle, waitUntil, login and latestAlert are inherited, not defined here.
 */
package com.jalvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.DownloaderCore;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.UICore.MyActivityCore;
import com.jalvibex.core.UICore.MyDownloader;
import com.jalvibex.core.UICore.MyUI;
import com.sun.net.httpserver.HttpServer;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.Activities.ActivityRoute;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Case;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

public class CoreLibraryTest extends AppTest {

    /**
     * Asserts that a Firebase node has exactly one child and returns that child, so callers also
     * check that nothing extra was written.
     */
    private static DataSnapshot only(DataSnapshot _list) {
        assertEquals(1, _list.getChildrenCount());
        return _list.getChildren().iterator().next();
    }

    @Test
    public void logsGoToTheCompanyNodeAndErrorsAlsoToTheErrorLog() {
        // Log entries are grouped by company, user and log type under this path.
        String logs = "DEMO/logs/" + MyAppCore.userName + "/";

        MyLog.addToLog("visitStart", "C001 visit started");
        DataSnapshot entry = only(readFirebase(logs + "visitStart"));
        assertEquals("C001 visit started", entry.child("details").getValue());
        // Firebase returns whole numbers as Long, hence 5L.
        assertEquals(5L, entry.child("priority").getValue());
        assertFalse(readFirebase("DEMO/errorLogs").exists());

        // An error is written twice: as an "error" entry in the user's log, and in errorLogs with
        // debug information after a blank line.
        MyLog.addToErrorLog("disk full");
        assertEquals("disk full", only(readFirebase(logs + "error")).child("details").getValue());
        String details = (String) only(readFirebase("DEMO/errorLogs")).child("details").getValue();
        assertTrue(details, details.startsWith("disk full\n\nDebug-info:"));
    }

    @Test
    public void withoutCompanyTheLogGoesToTheFile() throws Exception {
        // With the company key cleared, addToLog writes to pathOfLogFile instead of Firebase.
        MyAppCore.companyKey = "";
        MyLog.addToLog("visitStart", "written offline");
        String file = new String(Files.readAllBytes(new File(MyAppCore.pathOfLogFile).toPath()), "UTF-8");
        assertTrue(file, file.contains("written offline"));
        assertFalse(readFirebase("").exists());
    }

    @Test
    public void appStartFollowsTheFirebaseConnection() {
        // Starts from a dead connection, so the assertion proves that onCreate set the flag.
        MyAppCore.isFirebaseConnectionAlive = false;
        RuntimeEnvironment.getApplication().onCreate();
        idle();
        assertTrue(MyAppCore.isFirebaseConnectionAlive);
    }

    @Test
    public void savedCaseReadsBackFromItsXmlFile() {
        Case saved = new Case();
        saved.parentCode = "C001";
        // The angle brackets, ampersand and quotes in the title, and the newline and leading
        // spaces in the description, must survive the XML round trip.
        saved.caseTitle = "Boxes <P001> & \"oil\"";
        saved.caseDescription = "Two boxes arrived damaged.\n  Photos taken.";
        saved.caseType = "COMPLAINT";
        saved.isCustomer = "1";
        saved.insertDate = "2025/01/16 10:30:00";
        assertTrue(saved.saveCase().isSucceed);
        // The code joins the parent code to the insert time written as digits down to
        // milliseconds; the file name adds the "Case-" prefix.
        assertEquals("C001-20250116103000000", saved.caseCode);
        assertTrue(new File(MyApp.pathOfToCore, "Case-C001-20250116103000000.xml").exists());

        Case loaded = new Case().getCase(saved.caseCode);
        assertEquals(saved.caseCode, loaded.caseCode);
        assertEquals(saved.caseTitle, loaded.caseTitle);
        assertEquals(saved.caseDescription, loaded.caseDescription);
        assertEquals("COMPLAINT", loaded.caseType);
        assertEquals("C001", loaded.parentCode);
        assertEquals("1", loaded.isCustomer);
        assertEquals(saved.insertDate, loaded.insertDate);
        assertFalse(loaded.isReadOnly);
    }

    @Test
    public void decryptEvenIfNotEncryptedPassesPlainTextAndDecryptsCipherText() {
        CoreLibrary cl = new CoreLibrary();
        // Plain text, and plain text that happens to be valid Base64 of a whole number of blocks.
        for (String plain : new String[]{"demo user", "1234", "K7fq2Lm9Xp4Rt8Vw3Yz6Ab1Cd5Ef0Gh2Ij7Kl4Mn9Op"}) {
            // Input that does not decrypt must come back exactly as it was given.
            assertEquals(plain, cl.getDecryptedStrEvenIfNotEncrypted(plain));
        }
        // An empty string and non-ASCII text must both change when encrypted and decrypt back to
        // the original.
        for (String plain : new String[]{"", "Şifre 1234"}) {
            String encrypted = cl.getEncryptedStr(plain);
            assertNotEquals(plain, encrypted);
            assertEquals(plain, cl.getDecryptedStrEvenIfNotEncrypted(encrypted));
        }
    }

    @Test
    public void missingValuesEmptyStreamsAndRounding() throws Exception {
        CoreLibrary cl = new CoreLibrary();
        // Writes one count, so one key exists and the other is missing, which must read as 0.
        FirebaseDatabase.getInstance().getReference("DEMO/counts/visits").setValue(3);
        DataSnapshot counts = readFirebase("DEMO/counts");
        assertEquals(3, cl.getValueInt(counts, "visits"));
        assertEquals(0, cl.getValueInt(counts, "orders"));

        assertEquals("", cl.convertStreamToString(new ByteArrayInputStream(new byte[0])));

        // 2.567 rounded to two digits is 2.57; the second case checks that the same rounding holds
        // for a value in the tens of millions.
        assertEquals(2.57, cl.round(2.567, 2), 1e-9);
        assertEquals(25000000.57, cl.round(25000000.567, 2), 1e-9);
    }

    @Test
    public void multipartUploadSendsTheFileAsItIsAndReadsAReplyWithoutContentType() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 picks a free loopback port; the handler keeps the raw request body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", _ex -> {
            _ex.getRequestBody().transferTo(received);
            // The length 2 matches "OK", and no Content-Type header is set, which the reply
            // reading must handle.
            _ex.sendResponseHeaders(200, 2);
            _ex.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
            _ex.close();
        });
        http.start();
        File upload = new File(MyAppCore.pathOfHiddenApp, "upload.txt");
        Files.write(upload.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        StringBuilder reply = new StringBuilder();
        try {
            DownloaderCore transfer = new DownloaderCore(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/"), reply,
                    Collections.singletonList(new MyData("action", "uploadFile")), Collections.singletonList(upload.getPath()));
            // Calling run directly executes the transfer on the test thread; waitUntilCompleted
            // makes sure it has ended before the reply is checked.
            transfer.run();
            transfer.waitUntilCompleted();
        } finally {
            http.stop(0);
        }
        assertEquals("OK", reply.toString());
        String body = received.toString("UTF-8");
        // The body must end with the file's bytes unchanged, then a CRLF, then the closing
        // boundary of the form ===digits===.
        assertTrue(body, body.matches("(?s).*\r\n\r\nfile body\r\n--===\\d+===--\r\n"));
    }

    @Test
    public void downloadedJsonFileWithoutReturnTypeIsKept() throws Exception {
        File file = new File(MyAppCore.pathOfHiddenApp, "firstSetupData.json");
        new MyDownloader(file.getPath(), MyApp.FirstSetupDataUrl).execute(RuntimeEnvironment.getApplication());
        // Waits for either outcome, a toast on success or an alert on failure, so a failed
        // download also ends the wait.
        waitUntil(() -> ShadowToast.getLatestToast() != null || latestAlert() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_has_been_downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
    }

    @Test
    public void numberIsShownInATextView() {
        // setText gets only a view ID, so the login activity has to exist first.
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // An Integer, not a String, checks that a number is shown as its digits.
        MyUI.setText(R.id.etUserName, Integer.valueOf(1234));
        assertEquals("1234", ((TextView) login.findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void loginWaitingForTheNetworkRunsWhenTheSettingsScreenReturns() throws Exception {
        // The real network info is kept so it can be restored after the offline attempt.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, login is expected to return null and raise an alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(login("demo", "1234"));
        Activity screen = MyAppCore.getActivity();
        // The positive button starts the settings screen, which is captured below as the next
        // started activity.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        shadowOf(cm).setActiveNetworkInfo(network);

        // A photo pick's result comes in between; only the settings result runs the login.
        shadowOf(screen).callOnActivityResult(MyActivityCore.RequestCodeChooseAPhoto, Activity.RESULT_CANCELED, null);
        // Returning from settings, even cancelled, must resume the waiting login.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(alertMessage(), next);
        // The resumed login succeeds and opens ActivityRoute.
        assertEquals(ActivityRoute.class.getName(), next.getComponent().getClassName());
    }
}
