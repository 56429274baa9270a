/*
 * Shows one customer case, lets the user edit, save or delete it, and lists the case's activity
 * records and attachments in a single list. onCreate reads the customer code, case code and
 * isInRoute flag from the launching intent and then calls reload(). reload() fills the status
 * spinner, then the case fields and the sub-record list, then the header. Clicks on the list are
 * matched back to an activity or an attachment by key. Results from child screens come back
 * through onActivityResult, which saves any new photo as an attachment and rebuilds the list.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.ActivityRecord;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.Models.Case;
import com.talvivan.mobile.Models.CaseStatus;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.ArrayList;
import java.util.List;

public class ActivityCase extends MyActivity
{
	/**
	 * Stays an empty model when no customer code is passed; populateDetails replaces it on every
	 * reload.
	 */
	Customer customer = new Customer();
	/**
	 * Only caseCode is set before reload; populateDetails then replaces the whole object with what
	 * getCase returns.
	 */
	Case myCase = new Case();
	/**
	 * Passed to getCustomer and forwarded to child screens; the intent default is true when the
	 * extra is missing.
	 */
	boolean isInRoute = true;
	List<MyData> lstStatuses = new ArrayList<MyData>();
	/**
	 * Holds activities first and then attachments, so a list-view position is an index into this
	 * list.
	 */
	List<MyData> lstAllSubRecords = new ArrayList<MyData>();
	/**
	 * Stay null until populateAllSubRecords runs; populateDetails calls it only for a case with a
	 * non-empty code.
	 */
	List<ActivityRecord> activities = null;
	List<Attachment> attachments = null;

	/**
	 * Request code for the add-activity screen; onActivityResult rebuilds the list whatever the
	 * request code is.
	 */
	public final static int RequestCodeReloadSubRecords = 300001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_case);

			Customer cst = new Customer();

			// get parameters from previous page;
			Intent i = getIntent();
			String customerCode = i.getStringExtra("customerCode");
			String caseCode = i.getStringExtra("caseCode");
			isInRoute = i.getBooleanExtra("isInRoute", true);

			// A missing or empty code skips the lookup and leaves the empty Customer in place.
			if (customerCode != null && !customerCode.isEmpty())
			{
				customer = cst.getCustomer(customerCode, isInRoute);
			}

			// Only the key is stored here; reload fetches the rest of the case by this code.
			myCase.caseCode = caseCode;
			reload();
			// Routes item clicks and long clicks on the list to onListViewItemClick and
			// onListViewItemLongClick.
			MyListeners.setListViewItemOnClick(R.id.lvActivities);
			MyListeners.setListViewItemOnLongClick(R.id.lvActivities);
		}
		catch (Exception e)
		{
			MyDialogs.showAlert(e);
		}
	}

	/**
	 * Statuses must load before details, because populateDetails selects myCase.caseType among
	 * lstStatuses. The header comes after details because populateDetails re-fetches the customer
	 * it reads.
	 */
	protected void reload() {
		// reload lists
		populateCaseStatus();
		// show details of case
		populateDetails();

		// generate header texts
		generateHeaderTexts();

		// show/hide buttons
		MyUI.setVisibility(R.id.btnAddActivity, View.VISIBLE);
		MyUI.setVisibility(R.id.btnAddAttachment, View.VISIBLE);

		// With an empty case code there is no record to link activities or attachments to, so both
		// add buttons are hidden.
		if (myCase.caseCode.isEmpty())
		{
			MyUI.setVisibility(R.id.btnAddActivity, View.GONE);
			MyUI.setVisibility(R.id.btnAddAttachment, View.GONE);
		}
	}

	@Override
	protected void generateHeaderTexts() {
		String distanceNote = cl.getLocalizedString(customer.distance / 1000, 3) + " KM";
		// A distance of -1 replaces the kilometre text with the localized "unknown" string.
		if (customer.distance == -1) {
			distanceNote = res.getString(R.string.unknown);
		}

		// Customer name and distance note go on two lines through an HTML break, rendered in
		// legacy mode.
		MyUI.setText(R.id.header, R.id.tvTitle,
				Html.fromHtml(customer.customerName + "<br>" + res.getString(R.string.distance_of_you_between_customer, distanceNote), Html.FROM_HTML_MODE_LEGACY));
	}

	/**
	 * Re-reads the customer and the case from storage on each call, so the form shows saved values
	 * after a save.
	 */
	public void populateDetails()
	{
		// reload customer info
		Customer cus = new Customer();
		customer = cus.getCustomer(customer.customerCode, isInRoute);

		// get case details into myCase model
		Case getCase = new Case();
		myCase = getCase.getCase(myCase.caseCode);

		MyUI.setText(R.id.etCustomerName, customer.customerName);
		// Selects the spinner entry whose key equals the case's caseType.
		MyUI.setSelection(R.id.spStatus, lstStatuses, myCase.caseType);
		MyUI.setText(R.id.etCaseTitle, myCase.caseTitle);
		MyUI.setText(R.id.etCaseDetail, myCase.caseDescription);

		// The container is enabled first, so a read-only case can switch it off below while the
		// customer name always stays disabled.
		MyUI.setEnabled(R.id.llCase, true);
		MyUI.setEnabled(R.id.etCustomerName, false);

		// Read-only hides Delete and Save and disables the form. Editable only re-shows Delete;
		// Save visibility is not touched on this branch.
		if (myCase.isReadOnly == false) {
			MyUI.setVisibility(R.id.btnDelete, View.VISIBLE);
		} else {
			MyUI.setVisibility(R.id.btnDelete, View.GONE);
			MyUI.setVisibility(R.id.btnSave, View.GONE);
			MyUI.setEnabled(R.id.llCase, false);
		}

		// Delete stays hidden for an empty code even when editable; only a coded case loads its
		// sub-records.
		if (myCase.caseCode.isEmpty())
		{
			MyUI.setVisibility(R.id.btnDelete, View.GONE);
		} else {
			populateAllSubRecords();
		}

		MyUI.hideKeyboard();
	} // end populateDetails()

	//POPULATE ALL SUBRECORDS (ACTIVITIES, ATTACHMENTS)
	public void populateAllSubRecords() {
		try {
			// A fresh list on each call keeps entries from being duplicated when this runs again
			// after a save or a deletion.
			lstAllSubRecords = new ArrayList<MyData>();

			//ACTIVITY RECORD
			activities = ActivityRecord.getActivityRecords("case", myCase.caseCode);
			for (ActivityRecord cstActivity : activities) {
				// The key is the activity ID and the shown text is the HTML value from
				// getSubRecord; click handlers match on this key.
				lstAllSubRecords.add(new MyData(cstActivity.activityID,
						cstActivity.getSubRecord().value));
			}

			//ATTACHMENT
			attachments = Attachment.getAttachmentsByRecordCode("case", myCase.caseCode);
			for (Attachment cstAttachment : attachments) {
				lstAllSubRecords.add(new MyData(cstAttachment.attachmentID,
						cstAttachment.getSubRecord().value));
			}

			MyUI.setHtmlAdapter(R.id.lvActivities, lstAllSubRecords, R.layout.item_default);
		}
		catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	//POPULATE CASE STATUS LIST INTO SPINNER
	public void populateCaseStatus() {
		try {
			CaseStatus cs = new CaseStatus();
			lstStatuses = new ArrayList<MyData>();
			for (CaseStatus cstCs : cs.getCaseStatuses()) {
				// Spinner keys are caseStatusKey values, later stored in caseType by saveCase.
				lstStatuses.add(new MyData(cstCs.caseStatusKey, cstCs.caseStatusName));
			}

			MyUI.setAdapter(R.id.spStatus, lstStatuses);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	protected String saveControl() {
		// Returns the first failing message, checking status, then title, then detail; a key of
		// "-1" means no status was chosen, and null means the form is valid.
		if (MyUI.getSelectedItemKey(R.id.spStatus).equals("-1")) {
			return res.getString(R.string.please_select_status);
		}
		if (MyUI.getText(R.id.etCaseTitle).isEmpty()) {
			return res.getString(R.string.please_enter_case_title);
		}
		if (MyUI.getText(R.id.etCaseDetail).isEmpty()) {
			return res.getString(R.string.please_enter_case_detail);
		}

		return null;
	}

	@SuppressWarnings("unused")
	public void btnSaveClick(View view) {
		try {
			String control = saveControl();
			if (control == null) {

				try {
					saveCase();
				} catch (Exception e) {
					MyDialogs.showAlert(e);
				}
			}
			else {
				MyDialogs.showAlert(control);
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void btnDeleteClick(View view) {
		try {
			if (MyApp.checkRunTime()) {
				// Deletion runs only when the user confirms; the null argument leaves the negative
				// answer with no action.
				MyDialogs.ask(null, R.string.are_you_sure_you_want_to_delete_case,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									deleteCase();
								} catch (Exception e) {
									MyDialogs.showAlert(e);
								}
							}
				}, null);
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void saveCase() {
		myCase.caseTitle = MyUI.getText(R.id.etCaseTitle);
		myCase.caseDescription = MyUI.getText(R.id.etCaseDetail);
		myCase.caseType = MyUI.getSelectedItemKey(R.id.spStatus);

		// Links the case to the current customer; cl.getStr turns the customer's isCustomer value
		// into a string.
		myCase.parentCode = customer.customerCode;
		myCase.isCustomer = cl.getStr(customer.isCustomer);

		// insertDate is overwritten with the current time on every save, including saves of an
		// existing case.
		myCase.insertDate = cl.getCurrentDateTimeString();


		ReturnValue rvSave = myCase.saveCase();
		if (rvSave.isSucceed) {
			MyDialogs.showAlert(res.getString(R.string.case_was_saved));
			MyUI.hideKeyboard();
			// On success, reload re-reads the case and customer and rebuilds the lists.
			reload();
		} else {
			MyDialogs.showAlert(rvSave.value);
		}

	} // end saveCase

	public void deleteCase() {

		ReturnValue rvSave = myCase.deleteCase();
		if (rvSave.isSucceed) {
			// Closes this screen through me.finishThisActivity once the delete succeeds; a failure
			// keeps the screen open and shows the returned message.
			me.finishThisActivity();
		} else {
			MyDialogs.showAlert(rvSave.value);
		}

	} // end deleteCase

	public void btnAddActivityClick(View view) {
		try {
			if (MyApp.checkRunTime()) {
				Intent myIntent = new Intent(this, ActivityActivityRecord.class);
				myIntent.putExtra("customerCode", customer.customerCode);
				myIntent.putExtra("isInRoute", isInRoute);
				// recordType "case" plus this case's code link the new activity to the case.
				myIntent.putExtra("recordType", "case");
				myIntent.putExtra("recordCode", myCase.caseCode);
				startActivityForResult(myIntent, RequestCodeReloadSubRecords);
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void btnAddAttachmentClick(View view) {
		try {
			if (MyApp.checkRunTime()) {
				// Built once before the dialog so both choices use the same path, e.g.
				// <pathOfAttachments>/Attachment-case-<caseCode>-<machine timestamp>.jpg.
				final String imagePath = MyApp.pathOfAttachments + "/" + "Attachment-case-" + myCase.caseCode + "-"
						+ cl.getCurrentDateTimeMachineString() + ".jpg";

				// Two-button dialog: the first button opens the camera, the second the gallery,
				// both writing to imagePath.
				MyDialogs.ask(null, R.string.please_select, R.string.take_a_photo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									takeAPhoto(imagePath);
								} catch (Exception e) {
									MyDialogs.showAlert(e);
								}
							}
						}, R.string.from_gallery, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									chooseAPhoto(imagePath);
								} catch (Exception e) {
									MyDialogs.showAlert(e);
								}
							}
						});
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {
		if (MyApp.checkRunTime()) {
			// The position indexes lstAllSubRecords. Activities are searched first, so if an
			// activity and an attachment share an ID, the activity editor opens.
			MyData mdSelected = lstAllSubRecords.get(_position);

			//ACTIVITY RECORD
			for (ActivityRecord cstActivity : activities) {
				if (cstActivity.activityID.equals(mdSelected.key)) {
					Intent myIntent = new Intent(this, ActivityActivityRecord.class);
					myIntent.putExtra("customerCode", customer.customerCode);
					myIntent.putExtra("activityID", cstActivity.activityID);
					myIntent.putExtra("isInRoute", isInRoute);
					myIntent.putExtra("recordCode", cstActivity.recordCode);
					myIntent.putExtra("recordType", cstActivity.recordType);
					startActivityForResult(myIntent, 0);
					return;
				}
			}

			//ATTACHMENT
			for (Attachment cstAttachment : attachments) {
				if (cstAttachment.attachmentID.equals(mdSelected.key)) {
					Attachment.openAttachmentFile(cstAttachment);
					return;
				}
			}
		}
	}

	@Override
	public void onListViewItemLongClick(int _listViewID, AdapterView<?> _parent, View _view, final int _position, long _rowID) {
		if (MyApp.checkRunTime()) {
			// Only attachments react to a long click; an activity key finds no match and nothing
			// happens.
			MyData mdSelected = lstAllSubRecords.get(_position);

			//ATTACHMENT
			for (final Attachment cstAttachment : attachments) {
				if (cstAttachment.attachmentID.equals(mdSelected.key)) {
					if (MyApp.checkRunTime())
					{
						MyDialogs.ask(null, R.string.are_you_sure_you_want_to_delete_this_file,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											ReturnValue rv = cstAttachment.deleteAttachment();
											if (rv.isSucceed) {
												// Rebuilds the list so the deleted file disappears
												// from it.
												populateAllSubRecords();
											} else {
												MyDialogs.showAlert(rv.value);
											}
										} catch (Exception e) {
											MyDialogs.showAlert(e);
										}
									}
								}, null);
					}
					return;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// photo taken with the camera
			if (requestCode == RequestCodeTakeAPhoto && resultCode == RESULT_OK) {
				// Saves the photo as an attachment row using the name and path from
				// getPhotoFileName and getPhotoFilePath.
				saveAttachmentXML(getPhotoFileName(), getPhotoFilePath());
				MyUI.hideKeyboard();
			}
			// photo chosen from the gallery
			if (requestCode == RequestCodeChooseAPhoto && resultCode == RESULT_OK) {
				saveAttachmentXML(getPhotoFileName(), getPhotoFilePath());
				MyUI.hideKeyboard();
			}

			// Runs for every result, including cancelled photos and returns from the activity
			// editor, so new or edited activities show up.
			populateAllSubRecords();
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	protected void saveAttachmentXML(String _fileName, String _filePath) {
		// This local CoreLibrary hides the cl field inside this method.
		CoreLibrary cl = new CoreLibrary();
		Attachment attachment = new Attachment();

		// recordType and fieldName are both "case", and recordCode ties the file to this case.
		attachment.recordType = "case";
		attachment.fieldName = "case";
		attachment.fileName = _fileName;
		// The same name is stored as both the display name and the real file name.
		attachment.realFileName = _fileName;
		attachment.filePath = _filePath;
		attachment.recordCode = myCase.caseCode;
		attachment.insertDate = cl.getCurrentDateTimeString();

		ReturnValue rvSave = attachment.saveAttachment();
		if (rvSave.isSucceed) {
			MyDialogs.showAlert(getString(R.string.saved_attachment));
		} else {
			MyDialogs.showAlert(rvSave.value);
		}
	}

}
