/*
 * Drives the customer-task note screen end to end through the route screen. saveNewTask logs in as
 * the demo user, walks the route's customer dialogs to a new note, saves it and checks the
 * confirmation. The tests then reopen that note by its taskOfCustomerID, either directly or from
 * the route's list, and check its stored XML file. They cover deletion, the read-only view once
 * the file carries the uploaded "T-" prefix, and the answered and customer flags kept in the
 * model.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.CustomerTask;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ActivityCustomerTaskTest extends AppTest {

    /** Logs in, picks "customer task" for the first route customer and saves a note. */
    private ActivityCustomerTask saveNewTask() throws Exception {
        // The route screen is started with the intent loginAsDemo returns, so the demo database is
        // in place before the customer list is read.
        Activity route = Robolectric.buildActivity(ActivityRoute.class, loginAsDemo()).setup().get();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        // The third entry of the first customer's dialog leads to its tasks. In the next dialog,
        // entry 0 is "New", so a blank note screen is started.
        shadowOf(latestAlert()).clickOnItem(2);
        shadowOf(latestAlert()).clickOnItem(0);
        // The route only asks for the next activity; Robolectric does not start it, so the note
        // screen is built here from that intent.
        ActivityCustomerTask screen = Robolectric.buildActivity(ActivityCustomerTask.class, shadowOf(route).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("Call back");
        ((EditText) screen.findViewById(R.id.etDetail)).setText("Ask about the winter campaign.");
        // Passing null as the view works because the save handler is called directly rather than
        // through a click.
        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.customer_task_was_saved), alertMessage());
        assertTrue(screen.isFinishing());
        return screen;
    }

    /**
     * Copies the intent the saved screen was opened with and adds the saved ID, so the new screen
     * loads that record instead of starting an empty note.
     */
    private static ActivityCustomerTask reopen(ActivityCustomerTask _saved) {
        Intent intent = new Intent(_saved.getIntent()).putExtra("taskOfCustomerID", _saved.customerTask.taskOfCustomerID);
        return Robolectric.buildActivity(ActivityCustomerTask.class, intent).setup().get();
    }

    /**
     * The record lives in MyApp.pathOfToCore as "<prefix>TaskFromMobile-<id>.xml". The prefix is
     * "" for a note still waiting to be sent and "T-" for an uploaded one.
     */
    private static File taskFile(String _prefix, ActivityCustomerTask _screen) {
        return new File(MyApp.pathOfToCore, _prefix + "TaskFromMobile-" + _screen.customerTask.taskOfCustomerID + ".xml");
    }

    @Test
    public void taskIsSavedReopenedAndDeleted() throws Exception {
        ActivityCustomerTask screen = reopen(saveNewTask());
        assertTrue(taskFile("", screen).exists());
        assertEquals("Call back", ((EditText) screen.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Ask about the winter campaign.", ((EditText) screen.findViewById(R.id.etDetail)).getText().toString());

        // Delete only asks for confirmation; the positive button does the removal, and idle() runs
        // any work it posts before the file is checked.
        screen.btnDeleteClick(null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(taskFile("", screen).exists());
    }

    @Test
    public void savedTaskIsListedUnderItsCustomerOnTheRouteReopenedAndDeleted() throws Exception {
        // The ID is kept because the route list, not the test, must find the note again.
        String id = saveNewTask().customerTask.taskOfCustomerID;
        // Back on the route once the note screen has closed.
        Activity route = Robolectric.buildActivity(ActivityRoute.class).setup().get();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        // The same third dialog entry as in saveNewTask; this time the list also holds the saved
        // note.
        shadowOf(latestAlert()).clickOnItem(2);
        // "New" first, then the saved note, then the note of the daily data.
        assertEquals("Call back", shadowOf(latestAlert()).getItems()[1].toString());
        shadowOf(latestAlert()).clickOnItem(1);
        Intent intent = shadowOf(route).getNextStartedActivity();
        // The route passes the chosen note's ID as the taskOfCustomerID extra, the same key reopen
        // uses.
        assertEquals(id, intent.getStringExtra("taskOfCustomerID"));

        ActivityCustomerTask screen = Robolectric.buildActivity(ActivityCustomerTask.class, intent).setup().get();
        screen.btnDeleteClick(null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(taskFile("", screen).exists());
    }

    @Test
    public void uploadedTaskOpensReadOnly() throws Exception {
        ActivityCustomerTask saved = saveNewTask();
        // Synchronize renames an uploaded record to "T-<name>".
        assertTrue(taskFile("", saved).renameTo(taskFile("T-", saved)));

        ActivityCustomerTask screen = reopen(saved);
        assertEquals("Call back", ((EditText) screen.findViewById(R.id.etTitle)).getText().toString());
        assertFalse(screen.findViewById(R.id.etTitle).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void savedTaskIsAnsweredAndKeepsItsCustomerFlag() throws Exception {
        CustomerTask saved = saveNewTask().customerTask;
        // Saving marks the task as answered for that customer and task ID. isCustomer is "1" both
        // on the object in memory and on the copy read back by ID.
        assertTrue(CustomerTask.isAlreadyAnswered(saved.customerCode, saved.taskOfCustomerID));
        assertEquals("1", saved.isCustomer);
        assertEquals("1", new CustomerTask().getCustomerTask(saved.taskOfCustomerID).isCustomer);
    }
}
