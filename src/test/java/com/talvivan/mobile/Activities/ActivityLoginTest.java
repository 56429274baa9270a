/*
 * Checks the login screen's start-up routing, what a successful or failed login stores in
 * MyAppCore, and the run-time check on MyApp. loginAsDemo and login come from AppTest and return
 * the next intent, or null when login fails. The assertions read the stored settings directly.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityLoginTest extends AppTest {

    @Test
    public void firstRunOpensFirstSetup() {
        // With setup marked incomplete, the login screen sends the user to ActivityFirstSetup as a
        // for-result start.
        MyAppCore.putBoolean("firstSetupIsCompleted", false);
        MyAppCore.commit();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFirstSetup.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginStoresUserAndDownloadsDatabase() throws Exception {
        Intent next = loginAsDemo();
        // A successful login moves on to the route screen.
        assertEquals(ActivityRoute.class.getName(), next.getComponent().getClassName());
        // The stored user is "demo" with userID 1. The password is kept encrypted: decrypting the
        // stored value gives back "1234".
        assertTrue(MyAppCore.getBoolean("isExistUsersLoginValues", false));
        assertEquals("demo", MyAppCore.getString("userName", ""));
        assertEquals(1, MyAppCore.getInt("userID", -1));
        assertEquals("1234", new CoreLibrary().getDecryptedStr(MyAppCore.getString("password", "")));
        // The customer list is non-empty, which shows the database was downloaded and can be read.
        assertFalse(new Customer().getCustomers(true).isEmpty());
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        // A wrong password returns no next intent, leaves the login flag and the password unset,
        // and shows a non-empty alert.
        assertNull(login("demo", "wrong"));
        assertFalse(MyAppCore.getBoolean("isExistUsersLoginValues", false));
        assertEquals("", MyAppCore.getString("password", ""));
        assertTrue(alertMessage(), alertMessage().length() > 0);
    }

    @Test
    public void runTimeCheckCountsWholeHours() {
        // Moving the recorded start time 70 minutes into the past makes checkRunTime return false.
        MyApp.startDateTime.add(java.util.Calendar.MINUTE, -70);
        assertFalse(MyApp.checkRunTime());
    }
}
