/*
 * Drives the activity-record screen end to end: logs in as the demo user, opens a new case from
 * the first route customer, saves it, then saves a main activity under it and reopens that
 * activity from the case's list. The helpers build on each other in a fixed order:
 * addActivityToNewCase fills the caseScreen field, saveAndReopenActivity feeds a result back to
 * that same case screen, and the tests later delete through it. Results are checked both on screen
 * and by counting the Activity- files written to MyApp.pathOfToCore.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityActivityRecordTest extends AppTest {
    /**
     * Set by addActivityToNewCase and read afterwards to deliver results and delete the case, so
     * it stays null until that helper has run.
     */
    ActivityCase caseScreen;

    /** Saves a new case for the first route customer and presses its "add activity" button. */
    private Intent addActivityToNewCase() throws Exception {
        Activity route = Robolectric.buildActivity(ActivityRoute.class, loginAsDemo()).setup().get();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        // Two alert lists appear one after the other, and each is answered with its first item.
        shadowOf(latestAlert()).clickOnItem(0);
        shadowOf(latestAlert()).clickOnItem(0);
        caseScreen = Robolectric.buildActivity(ActivityCase.class, shadowOf(route).getNextStartedActivity()).setup().get();
        ((EditText) caseScreen.findViewById(R.id.etCaseTitle)).setText("Late delivery");
        ((EditText) caseScreen.findViewById(R.id.etCaseDetail)).setText("Order came two days late.");
        caseScreen.btnSaveClick(null);
        caseScreen.btnAddActivityClick(null);
        // Returns the intent exactly as the case screen started it, because receiveResult later
        // needs that same intent to match the pending request.
        return shadowOf(caseScreen).getNextStartedActivityForResult().intent;
    }

    private static String text(Activity _screen, int _id) {
        return ((EditText) _screen.findViewById(_id)).getText().toString();
    }

    /** Saves a main activity dated 10.05.2025 and reopens it from the case's list. */
    private ActivityActivityRecord saveAndReopenActivity() throws Exception {
        Intent add = addActivityToNewCase();
        ActivityActivityRecord screen = Robolectric.buildActivity(ActivityActivityRecord.class, add).setup().get();
        ((Spinner) screen.findViewById(R.id.spActivityType)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etActivityDate)).setText("10.05.2025");
        ((EditText) screen.findViewById(R.id.etOfficer)).setText("Selin Demir");
        ((EditText) screen.findViewById(R.id.etComment)).setText("Visited the workshop");
        screen.btnSaveClick(null);
        // A successful save closes the screen, so a screen still open here means the save was
        // refused.
        assertTrue(screen.isFinishing());

        // Sends RESULT_OK to the case screen for the intent from addActivityToNewCase, and only
        // then taps row 0, which must hold the activity just saved.
        shadowOf(caseScreen).receiveResult(add, Activity.RESULT_OK, null);
        ((ListView) caseScreen.findViewById(R.id.lvActivities)).performItemClick(null, 0, 0);
        // The reopened screen is built from the intent the case screen starts for result, the same
        // path a user's tap takes.
        return Robolectric.buildActivity(ActivityActivityRecord.class, shadowOf(caseScreen).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Collects the whole view tree, each parent before its children, so createSubActivity can
     * search the dialog for its picker, text field and button without knowing the layout.
     */
    private static void collect(View _view, List<View> _into) {
        _into.add(_view);
        if (_view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) collect(((ViewGroup) _view).getChildAt(i), _into);
    }

    /** Fills the "new action" dialog with a date and description and presses its create button. */
    private static void createSubActivity(ActivityActivityRecord _screen, int _day, String _description) {
        _screen.btnNewActionClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> views = new ArrayList<>();
        collect(shadowOf(dialog).getView(), views);
        for (View v : views) {
            // DatePicker months start at zero, so 4 is May: a _day of 9 gives 09.05.2025 and 11
            // gives 11.05.2025, either side of the main activity's 10.05.2025.
            if (v instanceof DatePicker) ((DatePicker) v).updateDate(2025, 4, _day);
            // Only empty text fields receive the description, so any field the dialog fills in
            // itself keeps its text.
            if (v instanceof EditText && ((EditText) v).getText().length() == 0) ((EditText) v).setText(_description);
        }
        for (View v : views)
            if (v instanceof Button && ((Button) v).getText().toString().equals(_screen.getString(R.string.create))) v.performClick();
        idle();
    }

    private static String[] activityFiles() {
        // Counts main activities and sub-activities together, since both are saved under the
        // Activity- prefix.
        return new File(MyApp.pathOfToCore).list((d, n) -> n.startsWith("Activity-"));
    }

    private static int subActivities(ActivityActivityRecord _screen) {
        ListView list = _screen.findViewById(R.id.lvSubActivities);
        // A list with no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void activityIsSavedUnderItsCaseAndReopenedFromTheList() throws Exception {
        ActivityActivityRecord screen = saveAndReopenActivity();
        assertEquals("ACT_VISIT", screen.activity.activityType);
        assertEquals("case", screen.activity.recordType);
        assertEquals("10.05.2025", text(screen, R.id.etActivityDate));
        assertEquals("Selin Demir", text(screen, R.id.etOfficer));
        assertEquals("Visited the workshop", text(screen, R.id.etComment));
        // The new-action button shows only once the activity has been reopened as a saved record.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNewAction).getVisibility());

        // Deleting the case takes its activities with it.
        caseScreen.btnDeleteClick(null);
        // The positive button confirms the delete question, and idle lets the removal finish
        // before the files are counted.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activityFiles().length);
    }

    @Test
    public void subActivityCannotPrecedeItsMainAndDeleteTakesBoth() throws Exception {
        ActivityActivityRecord screen = saveAndReopenActivity();
        // Activity IDs carry the save time to the second, as a user's saves are seconds apart.
        Thread.sleep(1100);

        // 9 May comes before the main activity's 10 May, so the dialog refuses it and no
        // sub-activity row appears.
        createSubActivity(screen, 9, "Called back");
        assertEquals(screen.getString(R.string.you_can_not_select_select_older_date_than_main_activity), alertMessage());
        assertEquals(0, subActivities(screen));

        createSubActivity(screen, 11, "Called back");
        assertEquals(screen.getString(R.string.activity_was_saved), alertMessage());
        assertEquals(1, subActivities(screen));
        // Two files: the main activity and its one sub-activity.
        assertEquals(2, activityFiles().length);

        screen.btnDeleteClick(null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the main activity also removed its sub-activity's file, leaving none.
        assertEquals(0, activityFiles().length);
        assertTrue(screen.isFinishing());
    }
}
