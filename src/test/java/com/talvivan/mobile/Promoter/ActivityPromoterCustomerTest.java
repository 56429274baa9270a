/*
 * Drives the promoter's customer form after a promoter login. The last known location is fixed and
 * the default time zone is set so that the current hour is noon. A new customer opens with code
 * -1; saving writes a PromoterRecord file and a Lead file to toCore under a newly made code.
 * Leaving the form finishes or drops the visit that opening it started. Helpers find fields by
 * resource ID, choose spinner entries by their MyData key, and reach the dynamic definition
 * questions by their position in the dynamic panel.
 */
package com.talvivan.mobile.Promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Models.MyData;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ActivityPromoterCustomerTest extends AppTest {
    /**
     * The default zone before the test, restored afterwards so later tests read the real clock.
     */
    private TimeZone timeZone;

    @Before
    public void loginAsPromoterAtNoon() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(39.92);
        here.setLongitude(32.85);
        // Stamped with the current time so the location is not older than the test.
        here.setTime(System.currentTimeMillis());
        MyLocation.lastKnownLocation = here;
        assertNotNull("login failed: " + alertMessage(), login("promoter", "1234"));
        // What the settings screen stores for the promoter.
        MyAppCore.putString("selectedDistributorCode", "D01");
        MyAppCore.commit();
        // Visits are finished only in working hours: the clock is read in a zone where it is noon.
        timeZone = TimeZone.getDefault();
        // Hours since the epoch, modulo 24, give the current UTC hour.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // The offset that brings that hour to 12, kept in -12..+11: for UTC hour 9, (12 - 9 + 36)
        // % 24 - 12 = 3, giving GMT+03:00; for hour 20, 28 % 24 - 12 = -8, giving GMT-08:00.
        // Adding 36 keeps the left operand of % positive.
        int offset = (12 - utcHour + 36) % 24 - 12;
        // %+03d always prints the sign and two digits, such as +03 or -08, the form GMT+hh:mm zone
        // IDs take.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreClockAndLocation() {
        TimeZone.setDefault(timeZone);
        // lastKnownLocation is static, so it is cleared for the tests that follow.
        MyLocation.lastKnownLocation = null;
    }

    /**
     * isAtCustomerLocation decides whether the form can be edited and whether opening it starts a
     * visit, as the last test shows.
     */
    private static ActivityPromoterCustomer open(String _customerCode, boolean _isAtCustomerLocation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPromoterCustomer.class);
        intent.putExtra("customerCode", _customerCode);
        intent.putExtra("isAtCustomerLocation", _isAtCustomerLocation);
        return Robolectric.buildActivity(ActivityPromoterCustomer.class, intent).setup().get();
    }

    /**
     * Selects the entry whose key matches; with no match the selection stays as it was.
     */
    private static void select(ActivityPromoterCustomer _screen, int _spinnerID, String _key) {
        Spinner sp = _screen.findViewById(_spinnerID);
        for (int i = 0; i < sp.getCount(); i++)
            if (((MyData) sp.getItemAtPosition(i)).key.equals(_key))
                sp.setSelection(i);
        // Selection callbacks run on the main looper, so idling lets them finish before the next
        // field is set.
        idle();
    }

    private static String selectedKey(ActivityPromoterCustomer _screen, int _spinnerID) {
        return ((MyData) ((Spinner) _screen.findViewById(_spinnerID)).getSelectedItem()).key;
    }

    private static String text(ActivityPromoterCustomer _screen, int _id) {
        return ((TextView) _screen.findViewById(_id)).getText().toString();
    }

    private static void type(ActivityPromoterCustomer _screen, int _id, String _text) {
        ((EditText) _screen.findViewById(_id)).setText(_text);
    }

    /** The definition fields in the order they are built: shelf space, poster. */
    private static EditText definitionField(ActivityPromoterCustomer _screen, int _index) {
        // Each question is a row in the dynamic panel, and its second child is the input.
        LinearLayout question = (LinearLayout) ((LinearLayout) _screen.findViewById(R.id.llDynamicalPanel)).getChildAt(_index);
        return (EditText) question.getChildAt(1);
    }

    private static List<String> toCoreFiles(String _prefix) {
        List<String> names = new ArrayList<>();
        for (String name : new File(MyApp.pathOfToCore).list())
            if (name.startsWith(_prefix)) names.add(name);
        return names;
    }

    /**
     * Fills every field of a new customer except the mandatory shelf space definition, so tests
     * can show that check before filling it.
     */
    private static void fillNewCustomer(ActivityPromoterCustomer _screen) {
        type(_screen, R.id.etCustomerName, "Cebeci Oto Market");
        type(_screen, R.id.etPhone, "03120000000");
        // The city is chosen before the state because states are listed by city ID.
        select(_screen, R.id.spCity, "06");
        select(_screen, R.id.spState, "0602");
        select(_screen, R.id.spSalesExecutive, "SE02");
        type(_screen, R.id.etAuthorizedUser, "Ayse Kaya");
        type(_screen, R.id.etAddress, "Cebeci Cd. 5");
        ((CheckBox) _screen.findViewById(R.id.cbIsThisTask)).setChecked(true);
        type(_screen, R.id.etComment, "Interested in gear oils");
        type(_screen, R.id.etPromotion, "Free poster");
        // Index 1 is the poster definition; index 0, shelf space, is left empty.
        definitionField(_screen, 1).setText("yes");
    }

    @Test
    public void newCustomerSavedWithDefinitionsAndReopened() {
        ActivityPromoterCustomer form = open("-1", true);
        fillNewCustomer(form);

        // The shelf space definition is mandatory.
        form.btnPromoterCustomerSaveClick(null);
        // The message names the definition that failed, and the refusal writes no record.
        assertEquals("Shelf space (m) cannot be empty", alertMessage());
        assertTrue(toCoreFiles("PromoterRecord-").isEmpty());

        definitionField(form, 0).setText("2.5");
        form.btnPromoterCustomerSaveClick(null);
        assertEquals(form.getString(R.string.customer_was_saved), alertMessage());
        List<String> records = toCoreFiles("PromoterRecord-");
        assertEquals(1, records.size());
        // The new code is read back from the file name, between the prefix and .xml.
        String code = records.get(0).replace("PromoterRecord-", "").replace(".xml", "");
        assertFalse(code.equals("-1") || code.isEmpty());
        // Saving a new customer also writes exactly one Lead file under the same code.
        assertEquals(List.of("Lead-" + code + ".xml"), toCoreFiles("Lead-"));

        // Reopening with the new code loads every field back, including the spinners and both
        // definitions in their build order.
        ActivityPromoterCustomer reopened = open(code, true);
        assertEquals("Cebeci Oto Market", text(reopened, R.id.etCustomerName));
        assertEquals("06", selectedKey(reopened, R.id.spCity));
        assertEquals("0602", selectedKey(reopened, R.id.spState));
        assertEquals("SE02", selectedKey(reopened, R.id.spSalesExecutive));
        assertEquals("Free poster", text(reopened, R.id.etPromotion));
        assertTrue(((CheckBox) reopened.findViewById(R.id.cbIsThisTask)).isChecked());
        assertEquals("2.5", definitionField(reopened, 0).getText().toString());
        assertEquals("yes", definitionField(reopened, 1).getText().toString());
    }

    @Test
    public void savingAndFinishingOnLeaveMovesVisitToTheNewCode() {
        ActivityPromoterCustomer form = open("-1", true);
        // Opening a new customer starts a visit under a temporary customer code.
        assertEquals(1, Visit.getUnFinishedVisits("newCustomerCodeTemp").size());
        fillNewCustomer(form);
        definitionField(form, 0).setText("3");

        // Leaving a filled form asks for a visit note in a dialog.
        form.btnReturnToRouteListClick(null);
        // The dialog's custom view holds the note field as its first child.
        LinearLayout noteView = (LinearLayout) shadowOf(latestAlert()).getView();
        ((EditText) noteView.getChildAt(0)).setText("First visit");
        // The neutral button saves the customer and finishes the visit with the note.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        String code = toCoreFiles("PromoterRecord-").get(0).replace("PromoterRecord-", "").replace(".xml", "");
        // The visit is moved from the temporary code to the new customer code, not copied.
        assertTrue(Visit.getVisits("newCustomerCodeTemp").isEmpty());
        Visit visit = Visit.getCurrentVisit(code);
        // A finish date is set because the clock reads noon, inside working hours.
        assertFalse(visit.visitFinishDate.isEmpty());
        assertEquals("First visit", visit.visitNotes);
        assertTrue(form.isFinishing());
    }

    @Test
    public void leavingUntouchedNewCustomerDropsItsVisit() {
        ActivityPromoterCustomer form = open("-1", true);
        // With nothing entered, the form closes at once without asking for a note.
        form.btnReturnToRouteListClick(null);
        // The visit opened under the temporary code is deleted, leaving no visits.
        assertTrue(Visit.getAllVisits().isEmpty());
        assertTrue(form.isFinishing());
    }

    @Test
    public void awayFromCustomerTheFormIsReadOnly() {
        // Away from the customer the form only displays the customer's data.
        ActivityPromoterCustomer form = open("C001", false);
        assertEquals("Kizilay Auto Service", text(form, R.id.etCustomerName));
        assertEquals(View.GONE, form.findViewById(R.id.btnPromoterCustomerSave).getVisibility());
        assertFalse(form.findViewById(R.id.etCustomerName).isEnabled());
        assertFalse(form.findViewById(R.id.etPromotion).isEnabled());
        // No visit is started when the promoter is not at the customer.
        assertTrue(Visit.getAllVisits().isEmpty());
    }
}
