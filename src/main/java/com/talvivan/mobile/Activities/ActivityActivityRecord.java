/*
 * Shows one activity record for a customer, lets the user edit, save or delete it, and manages the
 * sub-activities filed under it. onCreate copies the intent extras into fields. It then loads the
 * activity types, the customer and the record, the list of sub-activities, and the header, in that
 * order. Saving and deleting go through ActivityRecord and close the screen on success. A dialog
 * built in code creates or edits one sub-activity. The subActivity field is shared by that dialog,
 * the new-action button and the list click handler, and an empty activityID in it means "new".
 */
package com.talvivan.mobile.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDatePickerDialog;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.ActivityRecord;
import com.talvivan.mobile.Models.ActivityType;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.SubRecord;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.ViewHolders.AllSubRecordsAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityActivityRecord extends MyActivity
{

    //region Fields
    Customer customer = new Customer();
    /**
     * Only activityID is set before populateDetails, which replaces this object with the record
     * loaded by that ID.
     */
    ActivityRecord activity = new ActivityRecord();
    /**
     * Passed to Customer.getCustomer; it defaults to true when the intent carries no "isInRoute"
     * extra.
     */
    boolean isInRoute = true;
    /**
     * Key/name pairs shared by the main spinner and the dialog spinner. The dialog maps a spinner
     * position back to an index in this list, so both must be filled from the same list in the
     * same order.
     */
    List<MyData> lstActivityTypes = new ArrayList<MyData>();
    /**
     * Null until populateSubActivities runs; its positions line up with the rows of
     * lvSubActivities, which onListViewItemClick relies on.
     */
    List<SubRecord> lstAllSubRecords = null;
    /**
     * A fresh ActivityRecord means the dialog creates a new sub-activity; a loaded one means it
     * edits that record.
     */
    ActivityRecord subActivity = new ActivityRecord();
    /**
     * Used as the prefix of generated IDs and as the lookup key for sub-activities, together with
     * recordType.
     */
    String recordCode = "";
    String recordType = "";
    //endregion

    //region Overridden
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_activity);

            Intent i = getIntent();

            String customerCode = i.getStringExtra("customerCode");
            String activityID = i.getStringExtra("activityID");
            String _recordCode = i.getStringExtra("recordCode");
            String _recordType = i.getStringExtra("recordType");
            // The default of true applies when the extra is absent.
            isInRoute = i.getBooleanExtra("isInRoute", true);

            customer = new Customer();
            customer.customerCode = customerCode;

            activity.activityID = activityID;

            recordCode = _recordCode;
            recordType = _recordType;

            // The order matters: populateDetails selects the spinner item from lstActivityTypes,
            // populateSubActivities checks the loaded activity.activityID, and the header needs
            // the customer name and distance that only populateDetails loads.
            populateActivityTypes();
            populateDetails();
            populateSubActivities();
            generateHeaderTexts();

            // Registers lvSubActivities so that row taps reach onListViewItemClick.
            MyListeners.setListViewItemOnClick(R.id.lvSubActivities);
        }
        catch (Exception e)
        {
            // Any failure during setup only shows an alert, so the screen may stay open with part
            // of its data filled.
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts()
    {
        // The distance is divided by 1000 and shown with a " KM" suffix; the next check replaces
        // this text when distance is the -1 marker for unknown.
        String distanceNote = cl.getLocalizedString(customer.distance / 1000, 3) + " KM";

        if (customer.distance == -1)
            distanceNote = res.getString(R.string.unknown);

        // The title is two lines: the customer name, a <br>, then the localized distance sentence,
        // rendered as HTML in legacy mode.
        MyUI.setText(R.id.header, R.id.tvTitle, Html.fromHtml(customer.customerName + "<br>" + res.getString(R.string.distance_of_you_between_customer, distanceNote), Html.FROM_HTML_MODE_LEGACY));
    }
    //endregion

    //region Initialize

    public void populateDetails()
    {
        // The instance exists only to call getCustomer. Its result replaces customer, so anything
        // set on the old object other than customerCode is dropped.
        Customer cus = new Customer();

        customer = cus.getCustomer(customer.customerCode, isInRoute);

        activity = ActivityRecord.getActivityRecord(activity.activityID);

        MyUI.setText(R.id.etCustomerName, customer.customerName);
        // Selection is made by key, so populateActivityTypes must have filled lstActivityTypes
        // before this runs.
        MyUI.setSelection(R.id.spActivityType, lstActivityTypes, activity.activityType);
        MyUI.setText(R.id.etActivityDate, activity.activityDate);
        MyUI.setText(R.id.etOfficer, activity.officer);
        MyUI.setText(R.id.etComment, activity.comment);
        MyUI.setText(R.id.etCommentDetail, activity.commentDetail);

        // The whole form is enabled first and only the customer name is locked; the read-only
        // branch below disables the form again.
        MyUI.setEnabled(R.id.llActivityRecord, true);
        MyUI.setEnabled(R.id.etCustomerName, false);

        // Editable records get a delete button; read-only ones lose both save and delete and have
        // the form disabled.
        if (!activity.isReadOnly)
        {
            MyUI.setVisibility(R.id.btnDelete, LinearLayout.VISIBLE);
        }
        else
        {
            MyUI.setVisibility(R.id.btnDelete, LinearLayout.GONE);
            MyUI.setVisibility(R.id.btnSave, LinearLayout.GONE);
            MyUI.setEnabled(R.id.llActivityRecord, false);
        }

        // A record with an empty ID has nothing to delete and cannot be a parent for sub-actions.
        // This check runs after the read-only block, so it overrides the delete visibility set
        // there.
        if (activity.activityID.isEmpty())
        {
            MyUI.setVisibility(R.id.btnDelete, LinearLayout.GONE);
            MyUI.setVisibility(R.id.btnNewAction, LinearLayout.GONE);
        }
    }

    public void populateActivityTypes()
    {
        try
        {
            ActivityType activityType = new ActivityType();

            // The list is rebuilt on every call, so repeated calls never add duplicate entries.
            lstActivityTypes = new ArrayList<MyData>();

            for (ActivityType cstAt : activityType.getActivityRecordTypes())
            {
                // The key is the value saved in activityType and matched by setSelection; the name
                // is what the spinner shows.
                lstActivityTypes.add(new MyData(cstAt.activityTypeKey, cstAt.activityTypeName));
            }

            MyUI.setAdapter(R.id.spActivityType, lstActivityTypes);
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }
    //endregion

    //region Events

    public void etActivityDateClick(View view)
    {
        try
        {
            MyDatePickerDialog newFragment = new MyDatePickerDialog();
            // The picker starts from the date currently in etActivityDate, parsed by
            // cl.getDateTime.
            newFragment.setup(cl.getDateTime(MyUI.getText(R.id.etActivityDate)), new MyCallable()
            {
                @Override
                public void call(Date _date)
                {
                    try
                    {
                        MyUI.setText(R.id.etActivityDate, cl.getReadableDateString(_date));
                        // The field is kept in step with the text, but btnSaveClick rereads the
                        // text anyway.
                        activity.activityDate = cl.getReadableDateString(_date);
                    }
                    catch (Exception e)
                    {
                        MyLog.addToErrorLog(e);
                    }
                }
            });
            newFragment.show(getFragmentManager(), "datePicker");
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }
    //endregion

    //region Methods

    protected String saveControl()
    {
        // A selected key of "-1" counts as no type chosen. The method returns the message to show,
        // or null when the form is valid.
        if (MyUI.getSelectedItemKey(R.id.spActivityType).equals("-1"))
            return res.getString(R.string.please_select_activiy_type);

        if (MyUI.getText(R.id.etActivityDate).isEmpty())
            return res.getString(R.string.please_select_date);

        return null;
    }
    //endregion

    //region Buttons

    public void btnSaveClick(View view)
    {
        try
        {
            String control = saveControl();

            if (control == null)
            {
                try
                {
                    // One timestamp serves both as the source of a new ID and as insertDate, so
                    // the two always agree.
                    String date = cl.getCurrentDateTimeString();

                    if (activity.activityID.isEmpty())
                    {
                        // New records get the ID recordCode + "-" + the machine form of the
                        // current time, and mainMobileCode is set to the same value. Records that
                        // already have an ID keep it.
                        activity.activityID = recordCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(date));
                        activity.mainMobileCode = activity.activityID;
                    }

                    activity.activityType = MyUI.getSelectedItemKey(R.id.spActivityType);
                    activity.recordCode = recordCode;
                    activity.officer = MyUI.getText(R.id.etOfficer);
                    activity.comment = MyUI.getText(R.id.etComment);
                    activity.commentDetail = MyUI.getText(R.id.etCommentDetail);
                    activity.activityDate = MyUI.getText(R.id.etActivityDate);

                    activity.recordType = recordType;

                    activity.insertDate = date;

                    activity.isCustomer = cl.getStr(customer.isCustomer);

                    // "-1" marks a top-level record. Sub-activities instead set mainActivityID or
                    // mainMobileCode to their parent's ID.
                    activity.mainActivityID = "-1";

                    // On failure rvSave.value holds the message that is shown, and the screen
                    // stays open.
                    ReturnValue rvSave = activity.saveActivityRecord();

                    if (rvSave.isSucceed)
                    {
                        MyDialogs.showAlert(res.getString(R.string.activity_was_saved));

                        me.finishThisActivity();
                    }
                    else
                    {
                        MyDialogs.showAlert(rvSave.value);
                    }
                }
                catch (Exception e)
                {
                    MyDialogs.showAlert(e);
                }
            }
            else
            {
                MyDialogs.showAlert(control);
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void btnDeleteClick(View view)
    {
        try
        {
            // When checkRunTime returns false, the tap does nothing.
            if (MyApp.checkRunTime())
            {
                // The record is deleted only from the positive answer's listener; the screen
                // closes only if the delete succeeds.
                MyDialogs.ask(null, R.string.are_you_sure_you_want_to_delete_activity, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            ReturnValue rvSave = activity.deleteActivityRecord();

                            if (rvSave.isSucceed)
                            {
                                me.finishThisActivity();
                            }
                            else
                            {
                                MyDialogs.showAlert(rvSave.value);
                            }
                        }
                        catch (Exception e)
                        {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, null);
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void btnNewActionClick(View view)
    {
        // A fresh record makes openSubActivityPanel take its "new" branch, with empty fields and
        // the buttons shown.
        subActivity = new ActivityRecord();
        openSubActivityPanel();
    }
    //endregion

    //region Sub Actions

    public void populateSubActivities()
    {
        try
        {
            // The list is reset on each call. When the main record has no ID it stays empty and no
            // adapter is attached.
            lstAllSubRecords = new ArrayList<SubRecord>();

            if (!activity.activityID.isEmpty())
            {
                List<ActivityRecord> activities = ActivityRecord.getSubActivityRecords(recordType, recordCode, activity.activityID);

                for (ActivityRecord cstActivity : activities)
                {
                    // Each record is converted to a SubRecord, whose key onListViewItemClick later
                    // uses to reload the full record.
                    lstAllSubRecords.add(cstActivity.getActivitySubRecord());
                }

                AllSubRecordsAdapter sfAdapter = new AllSubRecordsAdapter(this, lstAllSubRecords);

                ListView lvSubActivities = (ListView) findViewById(R.id.lvSubActivities);

                lvSubActivities.setAdapter(sfAdapter);
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    //region Methods
    protected void openSubActivityPanel()
    {
        try
        {
            if (MyApp.checkRunTime())
            {
                // The dialog content is built in code, filling its parent with 40dp side margins.
                LinearLayout llMain = MyUI.createLinearLayoutV(null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                lp.setMargins(cl.getDimenByID(R.dimen.dp40), 0, cl.getDimenByID(R.dimen.dp40), 0);

                llMain.setLayoutParams(lp);

                String header = res.getString(R.string.newAction);

                LinearLayout llDate = MyUI.createLinearLayoutH(llMain);
                // The pickers, spinner and text fields are final so that the button listeners
                // below can read them.
                final DatePicker dp = new DatePicker(this);

                llDate.addView(dp);

                TextView tvTime = new TextView(this);

                tvTime.setText(R.string.time);

                llDate.addView(tvTime);

                final TimePicker tp = new TimePicker(this);

                tp.setIs24HourView(true);
                llDate.addView(tp);

                LinearLayout llActivityType = MyUI.createLinearLayoutH(llMain);

                llActivityType.setGravity(Gravity.START);

                TextView tvActivityType = new TextView(this);

                tvActivityType.setText(R.string.activity_type);

                llActivityType.addView(tvActivityType);

                // Built from lstActivityTypes, so the selected position indexes that list when
                // saving.
                final Spinner spActType = MyUI.createSpinner(lstActivityTypes, null);

                llActivityType.addView(spActType);


                LinearLayout llDescription = MyUI.createLinearLayoutH(llMain);

                llDescription.setGravity(Gravity.START);

                TextView tvDescription = new TextView(this);

                tvDescription.setText(R.string.description);

                llDescription.addView(tvDescription);

                final EditText txtDescription = MyUI.createEditText(null, false, null);

                llDescription.addView(txtDescription);

                LinearLayout llDetail = MyUI.createLinearLayoutH(llMain);

                llDetail.setGravity(Gravity.START);

                TextView tvDetail = new TextView(this);

                tvDetail.setText(R.string.result);

                llDetail.addView(tvDetail);

                final EditText txtDetail = MyUI.createEditText(null, false, null);

                llDetail.addView(txtDetail);

                LinearLayout llButton = MyUI.createLinearLayoutH(llMain);

                llButton.setGravity(Gravity.END);

                // The result field is hidden by default and shown only when an existing, editable
                // sub-activity is opened.
                llDetail.setVisibility(LinearLayout.GONE);

                if (!subActivity.activityID.isEmpty())
                {
                    txtDescription.setText(subActivity.comment);
                    txtDetail.setText(subActivity.commentDetail);

                    MyUI.setSelection(spActType, lstActivityTypes, subActivity.activityType);

                    // The date part before the space is split on "." or "-" (dots are turned into
                    // dashes) as day-month-year. For example, day 7 and month 11 become
                    // updateDate(year, 10, 7), because DatePicker months start at 0. A date in any
                    // other format throws, and the outer catch reports it.
                    int day = cl.getInt(subActivity.activityDate.split(" ")[0].replace(".", "-").split("-")[0]);
                    int month = cl.getInt(subActivity.activityDate.split(" ")[0].replace(".", "-").split("-")[1]) - 1;
                    Integer year = cl.getInt(subActivity.activityDate.split(" ")[0].replace(".", "-").split("-")[2]);

                    dp.updateDate(year, month, day);

                    // Hour and minute come from the time part after the space, split on ":".
                    tp.setHour(cl.getInt(subActivity.activityDate.split(" ")[1].split(":")[0]));
                    tp.setMinute(cl.getInt(subActivity.activityDate.split(" ")[1].split(":")[1]));

                    // Read-only sub-activities get a disabled layout and no buttons. Editable ones
                    // also show the result field.
                    if (subActivity.isReadOnly)
                    {
                        llMain.setEnabled(false);
                        llButton.setVisibility(LinearLayout.GONE);
                    }
                    else
                    {
                        llDetail.setVisibility(LinearLayout.VISIBLE);
                    }
                }
                else
                {
                    llMain.setEnabled(true);
                    llButton.setVisibility(LinearLayout.VISIBLE);
                }

                // The dialog is created before the buttons so that both listeners can dismiss it;
                // the buttons are added to llButton, which is already inside llMain.
                final AlertDialog dlg = MyDialogs.createBuilder(header, llMain);

                MyUI.createButton(R.string.close, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Resetting here makes the next opening of the panel start as a new
                            // sub-activity.
                            ActivityActivityRecord.this.subActivity = new ActivityRecord();
                            dlg.dismiss();
                        }
                        catch (Exception e)
                        {
                            MyDialogs.showAlert(e);
                        }

                    }
                }, llButton);

                MyUI.createButton(R.string.create, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Builds "d.MM.yyyy HH:mm:00". Month, hour and minute are zero-padded
                            // but the day is not; for example, day 5, month index 2 and 9:07 give
                            // "5.03.<year> 09:07:00".
                            String day = cl.getStr(dp.getDayOfMonth());
                            String month = "";

                            if (dp.getMonth() + 1 < 10)
                                month = "0" + cl.getStr(dp.getMonth() + 1);
                            else
                                month = cl.getStr(dp.getMonth() + 1);

                            String year = cl.getStr(dp.getYear());

                            String hour = "";

                            if (tp.getHour() < 10)
                                hour = "0" + cl.getStr(tp.getHour());
                            else
                                hour = cl.getStr(tp.getHour());

                            String minute = "";

                            if (tp.getMinute() < 10)
                                minute = "0" + cl.getStr(tp.getMinute());
                            else
                                minute = cl.getStr(tp.getMinute());

                            String date = day + "." + month + "." + year + " " + hour + ":" + minute + ":00";

                            if (txtDescription.getText().toString().isEmpty())
                            {
                                // A missing description shows an alert and also closes the dialog,
                                // so the input is lost.
                                MyDialogs.showAlert(res.getString(R.string.please_enter_description));
                                dlg.dismiss();
                            }
                            else if (cl.getDateTime(date).before(cl.getDateTime(activity.activityDate)))
                            {
                                // Only dates strictly before the main activity's date are
                                // rejected; the same moment is allowed.
                                MyDialogs.showAlert(res.getString(R.string.you_can_not_select_select_older_date_than_main_activity));
                                dlg.dismiss();
                            }
                            else
                            {

                                String dateNow = cl.getCurrentDateTimeString();

                                if (subActivity.activityID.isEmpty())
                                {
                                    // Only new sub-activities get a generated ID; edited ones keep
                                    // theirs.
                                    subActivity.activityID = recordCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(dateNow));
                                }

                                // The spinner position indexes lstActivityTypes to get the key.
                                subActivity.activityType = lstActivityTypes.get(spActType.getSelectedItemPosition()).key;
                                subActivity.recordCode = recordCode;
                                subActivity.recordType = recordType;
                                // The officer is copied from the loaded main record, not from the
                                // etOfficer text.
                                subActivity.officer = activity.officer;
                                subActivity.comment = txtDescription.getText().toString();
                                subActivity.commentDetail = txtDetail.getText().toString();
                                subActivity.activityDate = date;
                                subActivity.insertDate = cl.getCurrentDateTimeString();
                                subActivity.isCustomer = cl.getStr(customer.isCustomer);

                                // Both links are cleared, then one is set. A main record loaded
                                // with isFromDB links through mainActivityID; any other links
                                // through mainMobileCode.
                                subActivity.mainActivityID = "";
                                subActivity.mainMobileCode = "";

                                if (activity.isFromDB)
                                    subActivity.mainActivityID = activity.activityID;
                                else
                                    subActivity.mainMobileCode = activity.activityID;

                                ReturnValue rvSave = subActivity.saveActivityRecord();

                                if (rvSave.isSucceed)
                                {
                                    // After a successful save the shared field is reset and the
                                    // list is reloaded, so the new or changed row appears.
                                    subActivity = new ActivityRecord();

                                    populateSubActivities();

                                    MyDialogs.showAlert(res.getString(R.string.activity_was_saved));

                                    dlg.dismiss();
                                }
                                else
                                {
                                    MyDialogs.showAlert(rvSave.value);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, llButton);

                dlg.show();
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }
    //endregion

    //endregion

    //region ListView
    /*Events---------------*/
    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID)
    {
        // When checkRunTime returns false, the tap is ignored.
        if (MyApp.checkRunTime())
        {

            // The row position indexes lstAllSubRecords, and its key reloads the full sub-activity
            // to edit in the panel.
            SubRecord srSelected = lstAllSubRecords.get(_position);

            subActivity = ActivityRecord.getSubActivityRecord(srSelected.key);

            openSubActivityPanel();
        }
    }
    //endregion

}
