/*
 * Shows one note (task) attached to a customer, loads it for viewing or editing, and lets the user
 * save or delete it. onCreate reads the customer code, task ID and route flag from the launching
 * Intent into placeholder objects. populateDetails then swaps those placeholders for the loaded
 * records, and the header is built from the loaded customer. Saving checks the title and detail
 * through saveControl before copying the screen fields onto the task. Deleting asks for
 * confirmation first. Both actions close the screen on success and otherwise show the message
 * returned in the ReturnValue.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.CustomerTask;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

public class ActivityCustomerTask extends MyActivity {
    /**
     * Placeholder objects that only carry the code and ID until populateDetails replaces them with
     * loaded records.
     */
    Customer customer = new Customer();
    CustomerTask customerTask = new CustomerTask();
    /**
     * Passed to the customer lookup; it is true when the launching Intent does not supply the
     * extra.
     */
    boolean isInRoute=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_customer_task);
            Intent intent = getIntent();
            String customerCode = intent.getStringExtra("customerCode");
            String taskOfCustomerID=intent.getStringExtra("taskOfCustomerID");
            isInRoute=intent.getBooleanExtra("isInRoute",true);
            customer=new Customer();
            customer.customerCode=customerCode;
            customerTask.taskOfCustomerID=taskOfCustomerID;
            // populateDetails must run before generateHeaderTexts, because the header reads the
            // name and distance from the customer loaded there.
            populateDetails();
            generateHeaderTexts();
        }catch (Exception ex){
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        // Distance is divided by 1000 before it gets the KM label.
        String distanceNote=cl.getLocalizedString(customer.distance/1000,3)+" KM";
        // A distance of -1 marks an unknown distance, so the KM text is replaced by the unknown
        // label.
        if(customer.distance==-1) distanceNote=res.getString(R.string.unknown);
        // The name and distance line are joined with <br> and rendered through Html.fromHtml in
        // legacy mode.
        MyUI.setText(R.id.header,R.id.tvTitle, Html.fromHtml(customer.customerName+"<br>"+res.getString(R.string.distance_of_you_between_customer,distanceNote), Html.FROM_HTML_MODE_LEGACY));
    }

    public void populateDetails(){
        Customer cus=new Customer();
        // Replaces the placeholder with the customer loaded by code, passing the route flag along.
        customer=cus.getCustomer(customer.customerCode, isInRoute);

        CustomerTask getCustomerTask=new CustomerTask();
        customerTask=getCustomerTask.getCustomerTask(customerTask.taskOfCustomerID);
        MyUI.setText(R.id.etCustomerName, customer.customerName);
        MyUI.setText(R.id.etTitle, customerTask.taskTitle);
        MyUI.setText(R.id.etDetail, customerTask.taskDetail);
        // The task area is enabled first so a previous read-only state cannot persist, while the
        // customer name is never editable.
        MyUI.setEnabled(R.id.llTask,true);
        MyUI.setEnabled(R.id.etCustomerName,false);
        // A read-only task hides both buttons and locks the task area.
        if(!customerTask.isReadOnly){
            MyUI.setVisibility(R.id.btnDelete,View.VISIBLE);
        }else {
            MyUI.setVisibility(R.id.btnDelete,View.GONE);
            MyUI.setVisibility(R.id.btnSave,View.GONE);
            MyUI.setEnabled(R.id.llTask,false);
        }
        // An empty ID means the task has not been stored yet, so there is nothing to delete; this
        // runs after the read-only branch and overrides it.
        if(customerTask.taskOfCustomerID.isEmpty()){
            MyUI.setVisibility(R.id.btnDelete,View.GONE);
        }
    }
    // Returns an error message for missing input, or null when the task can be saved.
    protected String saveControl() {
        String mesaj=null;
        // The title is checked before the detail, so only the first missing field is reported.
        if(MyUI.getText(R.id.etTitle).isEmpty()){
            return res.getString(R.string.please_enter_note_title);
        }
        if(MyUI.getText(R.id.etDetail).isEmpty()){
            return res.getString(R.string.please_enter_note_detail);
        }
        return mesaj;
    }
    public void btnSaveClick(View view) {
        try {
            String mesaj = saveControl();
            // Saving runs only when validation returns null; otherwise the returned message is
            // shown.
            if (mesaj == null) {
                try {
                    saveCustomerTask();
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
            } else {
                MyDialogs.showAlert(mesaj);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnDeleteClick(View view) {
        try {
            // Confirmation is asked only when MyApp.checkRunTime() returns true, and the deletion
            // itself runs inside the confirm listener.
            if (MyApp.checkRunTime()) {
                MyDialogs.ask(null, R.string.are_you_sure_you_want_to_delete_customer_task, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            deleteCustomerTask();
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

    public void saveCustomerTask() {
        // Copies the customer's code and flag, the current field texts and the current date-time
        // onto the loaded task before saving.
        customerTask.isCustomer= cl.getStr(customer.isCustomer);
        customerTask.customerCode= customer.customerCode;
        customerTask.taskTitle=MyUI.getText(R.id.etTitle);
        customerTask.taskDetail=MyUI.getText(R.id.etDetail);
        customerTask.taskDate=cl.getCurrentDateTimeString();
        customerTask.isCustomer= cl.getStr(customer.isCustomer);
        ReturnValue rvSave=customerTask.saveCustomerTask();
        if(rvSave.isSucceed){
            MyDialogs.showAlert(res.getString(R.string.customer_task_was_saved));
            me.finishThisActivity();
        }else{
            MyDialogs.showAlert(rvSave.value);
        }
    }

    public void deleteCustomerTask() {
        // Deletes the task record loaded in populateDetails; on failure the returned value is
        // shown as the message.
        ReturnValue rvSave=customerTask.deleteCustomerTask();
        if(rvSave.isSucceed){
            // After a delete the screen closes.
            MyDialogs.showAlert(res.getString(R.string.case_was_deleted));
            me.finishThisActivity();
        }else{
            MyDialogs.showAlert(rvSave.value);
        }
    }
}
