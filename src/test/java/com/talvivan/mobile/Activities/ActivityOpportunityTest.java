/*
 * Covers the opportunity screen from the route list through saving, reopening, camera attachments
 * and deletion, checking the files it writes under MyApp.pathOfToCore. saveNewOpportunity reaches
 * the screen the way a user would: a route customer, two choice dialogs, then the form. The tests
 * start from the saved result it returns. takePhoto stands in for the camera app by putting bytes
 * behind the output Uri the screen asked for and then sending the activity result back.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ActivityOpportunityTest extends AppTest {

    /** Logs in, taps the first route customer and picks "opportunity" in the chooser. */
    private ActivityOpportunity saveNewOpportunity() throws Exception {
        // The intent from loginAsDemo carries the logged-in state the route screen needs to list
        // its customers.
        Activity route = Robolectric.buildActivity(ActivityRoute.class, loginAsDemo()).setup().get();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        // Two list dialogs open one after the other, so the item indices must follow the order of
        // their entries.
        shadowOf(latestAlert()).clickOnItem(3);
        shadowOf(latestAlert()).clickOnItem(0);
        // The opportunity screen is built from the intent the route screen started, so it gets the
        // same extras as in the app.
        ActivityOpportunity screen = Robolectric.buildActivity(ActivityOpportunity.class, shadowOf(route).getNextStartedActivity()).setup().get();

        ((Spinner) screen.findViewById(R.id.spStatus)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etOpportunityTitle)).setText("Bus depot");
        ((EditText) screen.findViewById(R.id.etForecastAmount)).setText("15000");
        ((RatingBar) screen.findViewById(R.id.rbSuccessRate)).setRating(4);
        ((EditText) screen.findViewById(R.id.etOpportunityDescription)).setText("Oils for 12 buses");
        screen.etClosedDateClick(null);
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months start at zero, so month 5 is stored and later shown as 06 in the
        // day.month.year field.
        picker.updateDate(2025, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        screen.btnSaveClick(null);
        // The save confirmation alert is the sign that the save worked; the tests that follow rely
        // on the file it wrote.
        assertEquals(screen.getString(R.string.opportunity_was_saved), alertMessage());
        return screen;
    }

    private static String text(Activity _screen, int _id) {
        return ((EditText) _screen.findViewById(_id)).getText().toString();
    }

    private static File inToCore(String _name) {
        return new File(MyApp.pathOfToCore, _name);
    }

    /** Takes a photo through the camera app, which writes the given bytes; returns its Uri. */
    private static Uri takePhoto(ActivityOpportunity _screen, byte[] _bytes) {
        _screen.btnAddAttachmentClick(null);
        Intent camera = shadowOf(_screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses the file the camera must write to and passes its Uri in EXTRA_OUTPUT,
        // and the attachment's file name is later taken from that Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // What the camera wrote is read back through the shared Uri.
        shadowOf(_screen.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(_bytes));
        // Result intent data is null because, with EXTRA_OUTPUT set, the result is taken from the
        // file and not from the returned intent.
        shadowOf(_screen).receiveResult(camera, Activity.RESULT_OK, null);
        return output;
    }

    @Test
    public void opportunityIsSavedAndReopenedByItsCode() throws Exception {
        ActivityOpportunity saved = saveNewOpportunity();
        // The saved file is named from the opportunity code, as Opportunity-<code>.xml.
        assertTrue(inToCore("Opportunity-" + saved.opportunity.opportunityCode + ".xml").exists());

        // Copies the original intent so the customer extras stay, and adds only the code, which
        // makes the screen load the saved record instead of starting a blank one.
        Intent reopen = new Intent(saved.getIntent()).putExtra("opportunityCode", saved.opportunity.opportunityCode);
        ActivityOpportunity screen = Robolectric.buildActivity(ActivityOpportunity.class, reopen).setup().get();
        assertEquals("WON", screen.opportunity.opportunityStatus);
        assertEquals("Bus depot", text(screen, R.id.etOpportunityTitle));
        assertEquals("15000", text(screen, R.id.etForecastAmount));
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.rbSuccessRate)).getRating(), 0f);
        assertEquals("30.06.2025", text(screen, R.id.etClosedDate));
        assertEquals("Oils for 12 buses", text(screen, R.id.etOpportunityDescription));
    }

    @Test
    public void cameraPhotoIsListedAndGoesWithTheOpportunity() throws Exception {
        ActivityOpportunity screen = saveNewOpportunity();
        // Camera permission is granted before the attachment button is pressed so the camera
        // intent is sent.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Uri output = takePhoto(screen, new byte[]{1, 2, 3});
        assertEquals(screen.getString(R.string.saved_attachment), alertMessage());
        assertEquals(1, ((ListView) screen.findViewById(R.id.lvActivities)).getAdapter().getCount());
        // The file in pathOfToCore has the same name as the Uri's last segment, and its length of
        // 3 shows the three bytes were copied from the stream.
        File photo = inToCore(output.getLastPathSegment());
        assertEquals(3, photo.length());

        // A second photo is kept beside the first.
        File second = inToCore(takePhoto(screen, new byte[]{4, 5}).getLastPathSegment());
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvActivities)).getAdapter().getCount());
        // The first file keeps its 3 bytes, so the second photo went to a new name and did not
        // overwrite it.
        assertEquals(3, photo.length());
        assertEquals(2, second.length());

        screen.btnDeleteClick(null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(photo.exists());
        // After deletion no file starting with Opportunity- or Attachment- may be left, so the
        // delete removes both the record and every attachment.
        assertEquals(0, new File(MyApp.pathOfToCore).list((d, n) -> n.startsWith("Opportunity-") || n.startsWith("Attachment-")).length);
    }
}
