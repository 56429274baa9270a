/*
 * Shows one sales opportunity of a customer in a form, saves or deletes it, and lists its activity
 * records and photo attachments in one list. onCreate reads the customer and opportunity codes
 * from the intent and calls reload, which fills the status spinner, reloads both records from
 * storage into the form and writes the header. Taps on the list open an activity or an attachment
 * file, and a long tap offers to delete an attachment. Adding a photo goes from
 * btnAddAttachmentClick through checkCameraPermission and takePhoto to onActivityResult, which
 * copies the picture into MyApp.pathOfToCore and saves an Attachment pointing at it.
 */
package com.talvivan.mobile.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDatePickerDialog;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.ActivityRecord;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Opportunity;
import com.talvivan.mobile.Models.OpportunityStatus;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityOpportunity extends MyActivity {

    //region Fields

    //region Screen Fields

    Customer customer = new Customer();
    /**
     * Holds only the code until populateDetails replaces it with the stored record;
     * saveOpportunity writes the form back into this same object before saving.
     */
    Opportunity opportunity = new Opportunity();
    /**
     * Passed to getCustomer and on to the activity screen; defaults to true when the intent
     * carries no "isInRoute" extra.
     */
    boolean isInRoute = true;

    /**
     * Status choices for spStatus as key/name pairs; populateDetails selects by key from this
     * list, so it must be filled first.
     */
    List<MyData> lstStatuses = new ArrayList<MyData>();
    /**
     * Activities first, then attachments, in display order, so a list position indexes straight
     * into this list.
     */
    List<MyData> lstAllSubRecords = new ArrayList<MyData>();

    /**
     * Both stay null until populateAllSubRecords runs; the click handlers loop over them to find
     * the record behind a tapped row by ID.
     */
    List<ActivityRecord> activities = null;
    List<Attachment> attachments = null;

    /**
     * Sent when starting the add-activity screen; onActivityResult refreshes the sub records for
     * every request code, this one included.
     */
    public static final int RequestCodeReloadSubRecords = 300001;
    /**
     * Shared by the camera intent and the permission request, so onActivityResult acts only on
     * results that carry this code.
     */
    private static final int CAMERA_REQUEST_CODE = 101;
    /**
     * Static, so the URI set by takePhoto is still available in onActivityResult, where both the
     * copy and saveAttachmentXML read the file name from it.
     */
    private static Uri photo_uri;

    //endregion

    //endregion Fields

    //region Page Functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // set current activity
            setContentView(R.layout.activity_opportunity);

            Customer cst = new Customer();
            Intent i = getIntent();

            // An empty or missing customer code leaves the blank Customer created with the field.
            String customerCode = i.getStringExtra("customerCode");
            String opportunityCode = i.getStringExtra("opportunityCode");
            isInRoute = i.getBooleanExtra("isInRoute", true);

            if (customerCode != null && !customerCode.isEmpty())
                customer = cst.getCustomer(customerCode, isInRoute);

            // Only the code is set here; populateDetails loads the rest of the opportunity by this
            // code.
            opportunity.opportunityCode = opportunityCode;

            reload();

            // sub record list click listeners
            MyListeners.setListViewItemOnClick(R.id.lvActivities);
            // Both handlers are registered for the same list and arrive in onListViewItemClick and
            // onListViewItemLongClick below.
            MyListeners.setListViewItemOnLongClick(R.id.lvActivities);

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Also called after a successful save, so the form, the list and the buttons reflect the
     * stored state.
     */
    protected void reload() {

        // Runs before populateDetails because the status selection there looks up the key in
        // lstStatuses.
        populateOpportunityStatus();
        populateDetails();
        // Comes after populateDetails, which reloads the customer whose name and distance the
        // header shows.
        generateHeaderTexts();

        MyUI.setVisibility(R.id.btnAddActivity, View.VISIBLE);
        MyUI.setVisibility(R.id.btnAddAttachment, View.VISIBLE);

        // An empty code means the opportunity is not stored yet, and new activities and
        // attachments need its code as their recordCode.
        if (opportunity.opportunityCode.isEmpty()) {

            MyUI.setVisibility(R.id.btnAddActivity, View.GONE);
            MyUI.setVisibility(R.id.btnAddAttachment, View.GONE);
        }
    }

    @Override
    protected void generateHeaderTexts() {

        // The stored distance is divided by 1000 and shown with " KM"; for example 2500 becomes
        // 2.5 before formatting.
        String distanceNote = cl.getLocalizedString(customer.distance / 1000.0, 3) + " KM";
        // -1 marks an unknown distance and replaces the number with the localized "unknown" text.
        if (customer.distance == -1) distanceNote = res.getString(R.string.unknown);

        MyUI.setText(
                R.id.header,
                R.id.tvTitle,
                Html.fromHtml(customer.customerName + "<br>" +
                        res.getString(R.string.distance_of_you_between_customer,
                                distanceNote), Html.FROM_HTML_MODE_LEGACY));
    }

    public void populateDetails() {

        Customer cus = new Customer();
        // Reloads the customer by its own code, replacing the object set in onCreate with fresh
        // data.
        customer = cus.getCustomer(customer.customerCode, isInRoute);

        Opportunity getOpp = new Opportunity();
        opportunity = getOpp.getOpportunity(opportunity.opportunityCode);

        MyUI.setText(R.id.etCustomerName, customer.customerName);
        // Picks the spinner entry whose key equals the stored status key.
        MyUI.setSelection(R.id.spStatus, lstStatuses, opportunity.opportunityStatus);
        MyUI.setText(R.id.etOpportunityTitle, opportunity.opportunityTitle);
        MyUI.setText(R.id.etForecastAmount, opportunity.forecastAmount);

        RatingBar rbSuccessRate = (RatingBar) findViewById(R.id.rbSuccessRate);
        // The rating is stored as a string, so it is turned into a double and then an int before
        // it is shown as stars.
        rbSuccessRate.setRating(cl.getInt(cl.getCorrectedDouble(opportunity.successRate)));

        MyUI.setText(R.id.etClosedDate, cl.getReadableDateString(opportunity.estimatedClosedDate));
        MyUI.setText(R.id.etOpportunityDescription, opportunity.opportunityDescription);

        // The form is enabled first so a record that was read-only earlier can become editable
        // again; the customer name always stays locked.
        MyUI.setEnabled(R.id.llOpportunity, true);
        MyUI.setEnabled(R.id.etCustomerName, false);

        // Editable records get a delete button; read-only ones lose delete and save and the whole
        // form is disabled.
        if (!opportunity.isReadOnly)
            MyUI.setVisibility(R.id.btnDelete, View.VISIBLE);

        else {

            MyUI.setVisibility(R.id.btnDelete, View.GONE);
            MyUI.setVisibility(R.id.btnSave, View.GONE);
            MyUI.setEnabled(R.id.llOpportunity, false);
        }

        // An unsaved opportunity has nothing to delete and no sub records to list.
        if (opportunity.opportunityCode.isEmpty()) {

            MyUI.setVisibility(R.id.btnDelete, View.GONE);

        } else {

            populateAllSubRecords();
        }

        MyUI.hideKeyboard();

    }

    public void populateAllSubRecords() {

        try {

            // A new list on each call, so rows from an earlier load never stay behind.
            lstAllSubRecords = new ArrayList<MyData>();

            // Activities
            activities = ActivityRecord.getActivityRecords("opportunity", opportunity.opportunityCode);

            for (ActivityRecord cstActivity : activities) {

                // Each row keys on the activity ID; the clicks match this key back to the record.
                lstAllSubRecords.add(new MyData(cstActivity.activityID,
                        cstActivity.getSubRecord().value));
            }

            // attachment
            attachments = Attachment.getAttachmentsByRecordCode("opportunity", opportunity.opportunityCode);

            for (Attachment cstAttachment : attachments) {

                lstAllSubRecords.add(new MyData(cstAttachment.attachmentID,
                        cstAttachment.getSubRecord().value));
            }

            // Rows are rendered as HTML with item_default as the row layout.
            MyUI.setHtmlAdapter(R.id.lvActivities, lstAllSubRecords, R.layout.item_default);

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);
        }

    }

    public void populateOpportunityStatus() {

        try {

            OpportunityStatus ops = new OpportunityStatus();
            // Rebuilt on each call so a reload does not add the statuses twice.
            lstStatuses = new ArrayList<>();

            for (OpportunityStatus cstOpp : ops.getOpportunityStatuses())
                lstStatuses.add(new MyData(cstOpp.opportunityStatusKey, cstOpp.opportunityStatusName));

            MyUI.setAdapter(R.id.spStatus, lstStatuses);

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }

    }

    //endregion Page Functions

    //region Control Functions

    protected String saveControl() {

        // Checks run in this order and the first failing one gives its message; null means the
        // form may be saved. A "-1" key counts as no status chosen. The customer name and rating
        // are not checked.
        if (MyUI.getSelectedItemKey(R.id.spStatus).equals("-1"))
            return res.getString(R.string.please_select_status);

        else if (MyUI.getText(R.id.etForecastAmount).isEmpty())
            return res.getString(R.string.please_forecast_amount);

        else if (MyUI.getText(R.id.etClosedDate).isEmpty())
            return res.getString(R.string.please_select_date);

        else if (MyUI.getText(R.id.etOpportunityTitle).isEmpty())
            return res.getString(R.string.please_enter_opportunity_title);

        else if (MyUI.getText(R.id.etOpportunityDescription).isEmpty())
            return res.getString(R.string.please_enter_detail);

        else
            return null;
    }

    //endregion Control Functions

    //region User Interface Click Functions and Long Click Functions

    public void btnSaveClick(View view) {
        try {

            // A non-null result is the text of the first failed check, which is shown instead of
            // saving.
            String control = saveControl();

            if (control == null) {

                try {

                    saveOpportunity();

                } catch (Exception ex) {

                    MyDialogs.showAlert(ex);
                }

            }
            else
                MyDialogs.showAlert(control);

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    public void btnDeleteClick(View view) {
        try {

            // Every action on this screen goes through MyApp.checkRunTime first and does nothing
            // when it returns false.
            if (MyApp.checkRunTime()) {

                // Deletion runs only from the confirm button; null as the last argument adds no
                // action for the other choice.
                MyDialogs.ask(null, R.string.are_you_sure_you_want_to_delete_opportunity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                try {

                                    deleteOpportunity();

                                } catch (Exception ex) {

                                    MyDialogs.showAlert(ex);
                                }
                            }
                        }, null);
            }

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    /**
     * Copies every form field into the loaded opportunity, so values the form does not show keep
     * what populateDetails loaded.
     */
    public void saveOpportunity() {

        opportunity.customerName = MyUI.getText(R.id.etCustomerName);
        opportunity.customerCode = customer.customerCode;
        opportunity.isCustomer = cl.getStr(customer.isCustomer);
        opportunity.opportunityDescription = MyUI.getText(R.id.etOpportunityDescription);

        RatingBar rbSuccessRate = (RatingBar) findViewById(R.id.rbSuccessRate);
        // The star rating goes back as a string, the same form populateDetails reads it from.
        opportunity.successRate = cl.getStr(rbSuccessRate.getRating());

        opportunity.opportunityTitle = MyUI.getText(R.id.etOpportunityTitle);
        opportunity.forecastAmount = MyUI.getText(R.id.etForecastAmount);
        opportunity.opportunityStatus = MyUI.getSelectedItemKey(R.id.spStatus);
        opportunity.estimatedClosedDate = MyUI.getText(R.id.etClosedDate);
        // Set to the current time on every save, not just the first.
        opportunity.insertDate = cl.getCurrentDateTimeString();

        ReturnValue rvSave = opportunity.saveOpportunity();

        if (rvSave.isSucceed) {

            MyDialogs.showAlert(res.getString(R.string.opportunity_was_saved));
            MyUI.hideKeyboard();
            // Reloads the record and the sub-record list from storage after the save.
            reload();

        } else
            MyDialogs.showAlert(rvSave.value);
    }

    public void deleteOpportunity() {

        ReturnValue rvDelete = opportunity.deleteOpportunity();

        // On success the screen closes, since the record it shows no longer exists; on failure the
        // returned message is shown.
        if (rvDelete.isSucceed)
            me.finishThisActivity();

        else
            MyDialogs.showAlert(rvDelete.value);
    }

    public void etClosedDateClick(View view) {
        try {

            MyDatePickerDialog newFragment = new MyDatePickerDialog();

            // The picker opens on the date now in the field, parsed back from its readable text.
            newFragment.setup(cl.getDateTime(MyUI.getText(R.id.etClosedDate)),
                    new MyCallable() {
                        @Override
                        public void call(Date _date) {

                            try {

                                MyUI.setText(R.id.etClosedDate, cl.getReadableDateString(_date));
                                // Also keeps the model in step, though saveOpportunity reads the
                                // date from the field again.
                                opportunity.estimatedClosedDate = cl.getReadableDateString(_date);

                            } catch (Exception e) {

                                // Errors in the picker callback are only logged, since the picker
                                // shows no alert.
                                MyLog.addToErrorLog(e);
                            }
                        }
                    });

            newFragment.show(getFragmentManager(), "datePicker");

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    public void btnAddActivityClick(View view) {
        try {

            if (MyApp.checkRunTime()) {

                Intent myIntent = new Intent(this, ActivityActivityRecord.class);
                myIntent.putExtra("customerCode", customer.customerCode);
                myIntent.putExtra("isInRoute", isInRoute);
                // The new activity is linked to this opportunity through the record type and code.
                myIntent.putExtra("recordType", "opportunity");
                myIntent.putExtra("recordCode", opportunity.opportunityCode);
                startActivityForResult(myIntent, RequestCodeReloadSubRecords);

            }

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {

        if (MyApp.checkRunTime()) {

            // Valid because the list view shows lstAllSubRecords in the same order.
            MyData mdSelected = lstAllSubRecords.get(_position);

            // activity click operation
            for (ActivityRecord cstActivity : activities) {
                // Activities are checked first, so if an activity and an attachment had the same
                // ID, the activity would be opened.
                if (cstActivity.activityID.equals(mdSelected.key)) {
                    Intent myIntent = new Intent(this, ActivityActivityRecord.class);
                    myIntent.putExtra("customerCode", customer.customerCode);
                    myIntent.putExtra("activityID", cstActivity.activityID);
                    myIntent.putExtra("isInRoute", isInRoute);
                    myIntent.putExtra("recordCode", cstActivity.recordCode);
                    myIntent.putExtra("recordType", cstActivity.recordType);

                    // Request code 0 still refreshes the list, since onActivityResult reloads sub
                    // records for any result.
                    startActivityForResult(myIntent, 0);
                    return;
                }
            }

            // attachment click operation
            for (Attachment cstAttachment : attachments) {

                // A row that matches no activity is looked up among the attachments and its file
                // is opened.
                if (cstAttachment.attachmentID.equals(mdSelected.key)) {
                    Attachment.openAttachmentFile(cstAttachment);
                    return;
                }
            }
        }
    }

    @Override
    public void onListViewItemLongClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {

        try {

            if (MyApp.checkRunTime()) {

                // Only attachments can be deleted; a long tap on an activity row finds no match
                // and does nothing.
                MyData mdSelected = lstAllSubRecords.get(_position);

                for (Attachment cstAttachment : attachments) {

                    if (cstAttachment.attachmentID.equals(mdSelected.key)) {

                        if (MyApp.checkRunTime()) {

                            /// confirmation dialog for attachment deletion operation
                            MyDialogs.ask(null,
                                    R.string.are_you_sure_you_want_to_delete_this_file,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {

                                                /// attachment deletion operation
                                                ReturnValue rv = cstAttachment.deleteAttachment();

                                                // On success only the list is rebuilt; the
                                                // opportunity form is not reloaded.
                                                if (rv.isSucceed)
                                                    populateAllSubRecords();

                                                else
                                                    MyDialogs.showAlert(rv.value);

                                            } catch (Exception ex) {

                                                MyDialogs.showAlert(ex);

                                            }
                                        }
                                    }, null);
                        }

                        // Returns once the attachment is found, whether or not the user confirms.
                        return;
                    }
                }
            }

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            super.onActivityResult(requestCode, resultCode, data);

            // The camera result is used only if it is a success and takePhoto has set photo_uri.
            if (requestCode == CAMERA_REQUEST_CODE
                    && resultCode == RESULT_OK
                    && photo_uri != null) {

                // The name takePhoto gave the photo, e.g. Attachment-opportunity-OP1-<stamp>.jpg;
                // saveAttachmentXML reads it from photo_uri too.
                String imagePath = photo_uri.getLastPathSegment();

                // The attachment record is saved only when the copy works, so no record points at
                // a file that was not written.
                boolean copied = copyPhotoToAppPath(photo_uri, imagePath);

                if (copied) {

                    saveAttachmentXML();

                    MyUI.hideKeyboard();
                }

            }

            // Runs for every result, so the list also refreshes after the activity screen or a
            // cancelled camera.
            populateAllSubRecords();

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    public void btnAddAttachmentClick(View view) {
        try {

            // Either starts the camera at once or asks for the camera permission first.
            checkCameraPermission();

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);

        }
    }

    protected void takePhoto() {

        try {

            // The camera writes into the app's external pictures folder. The file is then copied
            // to MyApp.pathOfToCore when the result comes back. The "-<code>-" part lets
            // Attachment.getAttachmentsByRecordCode find it, and the stamp keeps each photo apart.
            String imagePath = "Attachment-opportunity-" +
                    opportunity.opportunityCode + "-" + cl.getCurrentDateTimeMachineString() + ".jpg";

            File photoFile = new File(
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    imagePath
            );

            // The content URI comes from the app's FileProvider, whose authority is the package
            // name followed by ".fileprovider"; the camera app writes through it.
            photo_uri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    photoFile
            );

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
            // The grant flags let the camera app write the picture to the URI and read it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The result comes back in onActivityResult under CAMERA_REQUEST_CODE.
            startActivityForResult(intent, CAMERA_REQUEST_CODE);

        } catch (Exception ex) {

            MyDialogs.showAlert("BUG:" + ex);
        }

    }

    /**
     * When the permission is missing it only requests it under CAMERA_REQUEST_CODE, and no photo
     * is taken on that call.
     */
    protected void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE
            );

        } else {

            takePhoto();
        }
    }

    protected boolean copyPhotoToAppPath(Uri sourceUri, String destFileName) {
        try {

            // Creates the target folder if needed so the output stream can be opened.
            File pathOfToCoreDirectory = new File(MyApp.pathOfToCore);

            if (!pathOfToCoreDirectory.exists())
                pathOfToCoreDirectory.mkdirs();

            // Opened before the try-with-resources so the stream is closed with the output stream.
            InputStream in = getContentResolver().openInputStream(sourceUri);

            File destDir = new File(MyApp.pathOfToCore, "");
            if (!destDir.exists()) destDir.mkdirs();

            File destFile = new File(destDir, destFileName);
            // The destination keeps the name the photo had in the pictures folder, and an existing
            // file with that name is overwritten.
            try (in; OutputStream out = Files.newOutputStream(destFile.toPath())) {

                byte[] buffer = new byte[1024];

                // When openInputStream returns null, this loop does not run at all. Otherwise it
                // copies 1024-byte chunks until read returns -1 at end of stream; 0 is also treated
                // as the end. Both streams are closed on every path, a failed copy included.
                while (in != null) {
                    int length;

                    if ((length = in.read(buffer)) <= 0) {
                        in.close();
                        out.close();
                        return true;
                    }

                    out.write(buffer, 0, length);
                }

                throw new AssertionError();
            }

        } catch (Exception e) {

            e.printStackTrace();
            // Any failure, a missing source or an unwritable target included, is printed and
            // reported as false, and the caller then skips saving the attachment.
            return false;
        }
    }

    protected void saveAttachmentXML() {

        // A local CoreLibrary is used here for the insert date, not the screen's cl field.
        CoreLibrary cl = new CoreLibrary();

        Attachment attachment = new Attachment();

        attachment.recordType = "opportunity";
        attachment.fieldName = "opportunity";
        // File name and real name are the photo's name; the file itself is in
        // MyApp.pathOfToCore.
        attachment.fileName = photo_uri.getLastPathSegment();
        attachment.realFileName = photo_uri.getLastPathSegment();
        // Joins the folder used by copyPhotoToAppPath with the photo's name, giving the absolute
        // path of the copied file.
        attachment.filePath = MyApp.pathOfToCore + File.separator + photo_uri.getLastPathSegment();
        // Links the attachment to this opportunity, which is how getAttachmentsByRecordCode lists
        // it in populateAllSubRecords.
        attachment.recordCode = opportunity.opportunityCode;
        attachment.insertDate = cl.getCurrentDateTimeString();

        ReturnValue rvSave = attachment.saveAttachment();

        // The user is told either that the attachment was saved or the returned error text.
        if (rvSave.isSucceed)
            MyDialogs.showAlert(getString(R.string.saved_attachment));
        else
            MyDialogs.showAlert(rvSave.value);
    }

    //endregion User Interface Click Functions and Long Click Functions

}
