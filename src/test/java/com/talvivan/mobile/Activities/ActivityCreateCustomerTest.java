/*
 * Tests the new-customer (lead) form: a save asks whether the user is at the customer, writes
 * Lead-<code>.xml under a new code, and returns that code with isNewCustomer. openForm sets the
 * phone's last GPS fix at 39.93, 32.86 before opening the form, and saveAnswering runs the save
 * and question and reads back the result. The tests cover a missing mail address, a visit started
 * when the answer is yes, a missing location, and editing a saved lead in place.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.jalvibex.core.Core.MyLocation;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class ActivityCreateCustomerTest extends AppTest {

    /** Logs in, puts the phone at a known place, and opens the form with the given customerCode. */
    private ActivityCreateCustomer openForm(String _customerCode) throws Exception {
        loginAsDemo();
        // Location permissions are granted so the form can read the fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.93);
        here.setLongitude(32.86);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stamped with the current time and an accuracy of 5.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateCustomer.class);
        intent.putExtra("customerCode", _customerCode);
        return Robolectric.buildActivity(ActivityCreateCustomer.class, intent).setup().get();
    }

    private static void fill(Activity _screen, String _name, String _address, String _mail, String _mobile) {
        ((EditText) _screen.findViewById(R.id.etCustomerName)).setText(_name);
        ((EditText) _screen.findViewById(R.id.etCustomerAddress)).setText(_address);
        ((EditText) _screen.findViewById(R.id.etMailAddress)).setText(_mail);
        ((EditText) _screen.findViewById(R.id.etMobilePhone)).setText(_mobile);
    }

    private static String[] files(String _prefix) {
        String[] files = new File(MyApp.pathOfToCore).list((d, n) -> n.startsWith(_prefix));
        // A missing directory counts as no files.
        return files == null ? new String[0] : files;
    }

    /** Saves, answers the "are you at the customer?" question, and returns the code the screen handed back. */
    private String saveAnswering(ActivityCreateCustomer _screen, int _button) {
        _screen.btnSaveClick(null);
        assertEquals(_screen.getString(R.string.are_you_at_customer), alertMessage());
        latestAlert().getButton(_button).performClick();
        idle();
        ShadowActivity shadow = shadowOf(_screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isNewCustomer", false));
        // The caller receives the code the form created, not the one it was opened with.
        return shadow.getResultIntent().getStringExtra("customerCode");
    }

    @Test
    public void newLeadIsRefusedWithoutMailThenSavedUnderItsOwnCode() throws Exception {
        // "-1" is a customerCode that opens an empty form for a new lead.
        ActivityCreateCustomer screen = openForm("-1");
        fill(screen, "Etimesgut Oto", "Istanbul Yolu 5", "", "+90 532 000 0001");
        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.please_enter_mail_address), alertMessage());
        // The empty mail address is refused before any lead file is written.
        assertEquals(0, files("Lead-").length);

        ((EditText) screen.findViewById(R.id.etMailAddress)).setText("info@etimesgut.example");
        // The negative answer means "not at the customer", so the save goes ahead without a visit.
        String code = saveAnswering(screen, AlertDialog.BUTTON_NEGATIVE);

        assertNotEquals("-1", code);
        assertTrue(code.length() > 0);
        assertEquals(1, files("Lead-" + code + ".xml").length);
        // The lead was stored under its new code and never under "-1".
        assertEquals(0, files("Lead--1").length);
        assertEquals(0, files("CustomerVisit-").length);
        // Customer.getNewCustomer reads the saved lead back by that code.
        assertEquals("Etimesgut Oto", new Customer().getNewCustomer(code).customerName);
    }

    @Test
    public void leadAtTheCustomerKeepsTheCoordinatesAndStartsAVisit() throws Exception {
        // A null customerCode also opens an empty form for a new lead.
        ActivityCreateCustomer screen = openForm(null);
        fill(screen, "Sincan Lube", "Ankara Cd. 1", "a@sincan.example", "+90 532 000 0002");
        String code = saveAnswering(screen, AlertDialog.BUTTON_POSITIVE);

        String lead = new String(Files.readAllBytes(new File(MyApp.pathOfToCore, "Lead-" + code + ".xml").toPath()), "UTF-8");
        // Latitude is saved as coordinateX and longitude as coordinateY.
        assertTrue(lead, lead.contains("<coordinateX>39.93</coordinateX>") && lead.contains("<coordinateY>32.86</coordinateY>"));
        // Answering yes also writes one CustomerVisit-<code>- file for the new lead.
        assertEquals(1, files("CustomerVisit-" + code + "-").length);
    }

    @Test
    public void atTheCustomerWithNoLocationTheFormStaysAndNothingIsSaved() throws Exception {
        ActivityCreateCustomer screen = openForm(null);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Both the location manager's last fix and MyLocation's cached fix are cleared, so no
        // location can be found.
        MyLocation.lastKnownLocation = null;
        fill(screen, "Sincan Lube", "Ankara Cd. 1", "a@sincan.example", "+90 532 000 0002");
        screen.btnSaveClick(null);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With no location, the yes answer stops the save, keeps the form open and writes no lead.
        assertEquals(screen.getString(R.string.location_is_not_determined_please_check_your_location), alertMessage());
        assertFalse(screen.isFinishing());
        assertEquals(0, files("Lead-").length);
    }

    @Test
    public void savedLeadIsEditedInPlace() throws Exception {
        ActivityCreateCustomer created = openForm(null);
        fill(created, "Sincan Lube", "Ankara Cd. 1", "a@sincan.example", "+90 532 000 0002");
        String code = saveAnswering(created, AlertDialog.BUTTON_NEGATIVE);
        ActivityCreateCustomer screen = Robolectric.buildActivity(ActivityCreateCustomer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCreateCustomer.class).putExtra("customerCode", code)).setup().get();
        assertEquals("Sincan Lube", ((EditText) screen.findViewById(R.id.etCustomerName)).getText().toString());

        ((EditText) screen.findViewById(R.id.etCustomerName)).setText("Sincan Lube Center");
        screen.btnSaveClick(null);
        // Saving an existing lead closes the form straight away, without the "are you at the
        // customer?" question.
        assertTrue(screen.isFinishing());
        // The edit overwrote the one Lead file instead of adding another.
        assertEquals(1, files("Lead-").length);
        assertEquals("Sincan Lube Center", new Customer().getNewCustomer(code).customerName);
    }
}
