/*
 * Runs ServiceSaha under Robolectric with the test server: started through MyApp.startService it
 * must reach the foreground, a run at local hour 20 or 21 must finish an open visit at the
 * device's last known fix and upload it unless developer mode is on, a run at 19 must leave it
 * alone, and the location timer must write that fix to Firebase once. Each test first logs in as
 * demo and places a granted GPS fix; afterwards the service is destroyed and the JVM-wide default
 * zone restored, so the hour set by setLocalHour does not reach later tests.
 */
package com.talvivan.mobile.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Firebase.FirebaseBackgroundService;
import com.talvivan.mobile.Activities.ActivityRoute;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.Synchronize;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class ServiceSahaTest extends AppTest {

    /**
     * Captured when the test instance is built, before setLocalHour can change the default, and
     * put back in stopServiceAndClock.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();
    private ServiceController<ServiceSaha> service;
    private Intent routeIntent;

    @Before
    public void loginWithDeviceFix() throws Exception {
        routeIntent = loginAsDemo();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix (39.9208, 32.8541) is what the tests expect as a visit's finish coordinate and
        // as the last location written to Firebase.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9208);
        fix.setLongitude(32.8541);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stopServiceAndClock() {
        if (service != null)
            service.destroy();
        DateTimeZone.setDefault(zone);
    }

    /**
     * The service reads the hour of the device's clock in the default zone; a zone is chosen in
     * which it is now the given hour.
     */
    private static void setLocalHour(int _hour) {
        int utcHour = new org.joda.time.DateTime(DateTimeZone.UTC).getHourOfDay();
        // The offset is floorMod(hour − utcHour + 11, 24) − 11, always within −11..+12. For hour
        // 20 at 08 UTC, floorMod(23, 24) − 11 = +12 and 8 + 12 = 20; for hour 19 at 22 UTC,
        // floorMod(8, 24) − 11 = −3 and 22 − 3 = 19.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(Math.floorMod(_hour - utcHour + 11, 24) - 11));
    }

    /** Starts a visit at C001 at another place than the device's fix, and leaves it open. */
    private static void leaveVisitOpen() {
        // Started away from the device fix, so the start and finish coordinates in the upload can
        // be told apart.
        Location start = new Location(LocationManager.GPS_PROVIDER);
        start.setLatitude(39.9000);
        start.setLongitude(32.8000);
        start.setTime(System.currentTimeMillis());
        new Visit().startVisit(MyApp.getSQLite().getCustomer(true, "C001"), start, true, "visit", "D01", false);
        // Exactly one open visit, so a later empty list proves this one was finished.
        assertEquals(1, Visit.getAllUnFinishedVisits().size());
    }

    /**
     * Names already received before the test are left out, so only this test's uploads of C001
     * visits are counted.
     */
    private static List<String> newReceivedVisits(List<String> _before) throws Exception {
        List<String> names = new ArrayList<>();
        for (String name : server.receivedFileNames())
            if (name.startsWith("CustomerVisit-C001-") && !_before.contains(name))
                names.add(name);
        return names;
    }

    private static List<String> notificationTexts() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // The system shows a notification only on a channel that has been created.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (n.getChannelId() != null && nm.getNotificationChannel(n.getChannelId()) != null)
                texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    @Test
    public void startedServiceGoesToTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the next started service is the one MyApp.startService(false) asked for, not
        // one left over from the login.
        shadowOf(app).clearStartedServices();
        MyApp.startService(false);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSaha.class.getName(), started.getComponent().getClassName());

        service = Robolectric.buildService(ServiceSaha.class, started).create();
        assertTrue(ServiceSaha.isRunning);
        // Robolectric only records started services, so the enabling service the running one
        // started is built and given its start command here by hand.
        Intent enabling = shadowOf(service.get()).getNextStartedService();
        ServiceController<FirebaseBackgroundService.ForegroundEnablingService> enabler =
                Robolectric.buildService(FirebaseBackgroundService.ForegroundEnablingService.class, enabling).create().startCommand(0, 1);

        // Foreground with a notification and not stopped, while the enabler stopped itself after
        // its one start command.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(enabler.get()).isStoppedBySelf());
    }

    @Test
    public void eveningRunFinishesOpenVisitAndUploadsIt() throws Exception {
        leaveVisitOpen();
        List<String> before = server.receivedFileNames();
        // Set before the service is created, so the hour it reads is 20.
        setLocalHour(20);

        service = Robolectric.buildService(ServiceSaha.class).create();
        String synchronizedText = RuntimeEnvironment.getApplication().getString(R.string.synchronize_successfully);
        waitUntil(() -> notificationTexts().contains(synchronizedText));

        assertTrue(notificationTexts().toString(), notificationTexts().contains(synchronizedText));
        List<String> sent = newReceivedVisits(before);
        assertEquals(1, sent.size());
        String visit = server.receivedText(sent.get(0));
        // The start 39.9000 appears as 39.9, and the finish is the device fix rather than the
        // start place.
        assertTrue(visit, visit.contains("<coordinateXOfStart>39.9</coordinateXOfStart>"));
        assertTrue(visit, visit.contains("<coordinateXOfFinish>39.9208</coordinateXOfFinish>"));
        assertTrue(Visit.getAllUnFinishedVisits().isEmpty());
    }

    @Test
    public void runBeforeEightLeavesVisitOpenAndUnsent() throws Exception {
        leaveVisitOpen();
        List<String> before = server.receivedFileNames();
        setLocalHour(19);

        // What the hourly timer runs, called here so that nothing of it is still on its way.
        service = Robolectric.buildService(ServiceSaha.class).create();
        service.get().checkForUnFinishedVisits();
        service.get().checkForSynchronize();
        idle();

        // At hour 19 all three stay as before: the visit is open, its data is still pending and
        // the server's list of files is unchanged.
        assertEquals(1, Visit.getAllUnFinishedVisits().size());
        assertTrue(Synchronize.isExistUnSynchronizedData());
        assertEquals(before, server.receivedFileNames());
    }

    @Test
    public void developerModeFinishesVisitsButSendsNothing() throws Exception {
        // Stored and committed before the service is created, so the flag already holds on its
        // first check.
        MyAppCore.putBoolean("isDeveloperMode", true);
        MyAppCore.commit();
        leaveVisitOpen();
        List<String> before = server.receivedFileNames();
        setLocalHour(21);

        service = Robolectric.buildService(ServiceSaha.class).create();
        // Waits on the visit list, since nothing reaches the server to wait for.
        waitUntil(() -> Visit.getAllUnFinishedVisits().isEmpty());

        assertTrue(Visit.getAllUnFinishedVisits().isEmpty());
        // The finished visit is still waiting: nothing was packed for upload.
        assertTrue(Synchronize.isExistUnSynchronizedData());
        assertEquals(before, server.receivedFileNames());
    }

    @Test
    public void oneTickAfterLoginWritesTheDeviceFixOnce() throws Exception {
        // Logging in a second time must keep the same TimerTask instance rather than replace it.
        TimerTask timerBeforeLogin = MyApp.lastLocationSetter;
        routeIntent = loginAsDemo();
        assertSame(timerBeforeLogin, MyApp.lastLocationSetter);
        Robolectric.buildActivity(ActivityRoute.class, routeIntent).setup();

        // On a thread of its own, as the timer runs it: the location task is waited for there.
        Thread timer = new Thread(MyApp.lastLocationSetter);
        timer.start();
        // join returns only once run() has ended, so its writes are issued before idle().
        timer.join();
        idle();

        // One child under today's mapItems entry shows the tick wrote its point once.
        assertEquals(1, readFirebase("DEMO/messenger/mapItems/demo/" + new CoreLibrary().getCurrentDateMachineString()).getChildrenCount());
        DataSnapshot location = readFirebase("DEMO/messenger/lastLocations/demo");

        assertEquals("auto", location.child("actionKey").getValue());
        // Read through Number, since a stored number may come back as Long or Double.
        assertEquals(39.9208, ((Number) location.child("latitude").getValue()).doubleValue(), 1e-9);
        assertEquals(32.8541, ((Number) location.child("longitude").getValue()).doubleValue(), 1e-9);
    }
}
