/*
 * Tests the first-run setup screen through its two ways of finishing. The demo button loads the
 * company files at once. The other way is a company key followed by a distributor code that the
 * test server must accept. Each test first clears the "firstSetupIsCompleted" setting, so the
 * screen starts from scratch. Completion is judged from the values left in MyAppCore and from the
 * screen finishing.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvibex.core.Core.MyAppCore;
import com.talvivan.mobile.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ActivityFirstSetupTest extends AppTest {

    private ActivityFirstSetup openFirstSetup() {
        // Without clearing and committing the flag, the screen would treat setup as already done.
        MyAppCore.putBoolean("firstSetupIsCompleted", false);
        MyAppCore.commit();
        return Robolectric.buildActivity(ActivityFirstSetup.class).setup().get();
    }

    @Test
    public void demoCompletesSetupWithTheCompanyFiles() {
        ActivityFirstSetup setup = openFirstSetup();
        setup.btnDemoClick(null);
        assertTrue(MyAppCore.getBoolean("firstSetupIsCompleted", false));
        assertEquals("DEMO", MyAppCore.getString("companyKey", ""));
        // The logo is written to the hidden app folder and must be non-empty. The stored CSS must
        // contain a "body" rule, showing the company style was fetched.
        assertTrue(new File(MyAppCore.pathOfHiddenApp, "login_logo.png").length() > 0);
        assertTrue(MyAppCore.getString("cssContent", "").contains("body"));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void companyKeyThenDistributorCodeCheckedByTheServer() throws Exception {
        ActivityFirstSetup setup = openFirstSetup();
        // A known key is accepted, but setup stays incomplete until a distributor code is also
        // verified.
        assertTrue(setup.setupForCompanyKey("TESTMULTIDB"));
        assertFalse(MyAppCore.getBoolean("firstSetupIsCompleted", false));
        // The key's own server address is replaced by a setting pointing at this machine.
        MyAppCore.putString("mobileDataTransferUrl", server.apiUrl());
        MyAppCore.commit();

        // "d99" is rejected by the server, so nothing changes. "d01" is accepted and stored
        // upper-cased as "D01", which completes setup and closes the screen.
        setup.setupForDistributorCode("d99");
        assertFalse(MyAppCore.getBoolean("firstSetupIsCompleted", false));
        setup.setupForDistributorCode("d01");
        assertTrue(MyAppCore.getBoolean("firstSetupIsCompleted", false));
        assertEquals("D01", MyAppCore.getString("distributorCode", ""));
        assertTrue(setup.isFinishing());
    }
}
