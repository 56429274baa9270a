/*
 * Form for creating a customer, or editing one when a usable customerCode extra is given.
 * btnSaveClick checks the required fields and, for a new customer, asks whether the user is at the
 * customer before calling saveCustomer. saveCustomer copies the form into the customer, adds GPS
 * coordinates when at the customer and saves. A new customer saved on site also starts a visit,
 * and its code is returned to the caller; edit mode just closes.
 */
package com.talvivan.mobile.Activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

public class ActivityCreateCustomer extends MyActivity{
    /* region Global Variables */
    Customer customer = new Customer();
    /**
     * True until onCreate finds an existing customer for the intent code; it picks the header, the
     * at-customer prompt and the after-save path.
     */
    boolean isNewCustomer = true;
    /**
     * Set by the save dialog; true requires a location and triggers coordinate capture and a
     * visit.
     */
    boolean isAtCustomer = false;
    /* endregion End */

    /* override methods */
    /* open screen event */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            /* initialize screen */
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_create_customer);

            /* if there is an extra - select existing customer */
            Customer cst = new Customer();
            String customerCode = getIntent().getStringExtra("customerCode");
            // A null, empty or "-1" code means create mode.
            if(customerCode != null && !customerCode.equals("-1") && !customerCode.isEmpty()){
                this.customer = cst.getNewCustomer(customerCode);
                isNewCustomer = false;
            }else{
                this.customer = new Customer();
                // The incoming code is kept as is. saveCustomer generates a new code when it is
                // null, empty or "-1".
                this.customer.customerCode = customerCode;
            }

            // Fields are prefilled only in edit mode; a new customer starts with an empty form.
            if(!isNewCustomer) {
                MyUI.setText(R.id.etCustomerName, this.customer.customerName);
                MyUI.setText(R.id.etOfficer, this.customer.officer);
                MyUI.setText(R.id.etCustomerAddress, this.customer.customerAddress);
                MyUI.setText(R.id.etMailAddress, this.customer.mailAddress);
                MyUI.setText(R.id.etPhone, this.customer.customerPhone);
                MyUI.setText(R.id.etMobilePhone, this.customer.customerPhone2);
                MyUI.setText(R.id.etWebAddress, this.customer.webSiteAddress);
            }

            generateHeaderTexts();
        }catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts(){
        if(isNewCustomer)
            MyUI.setText(R.id.header,R.id.tvTitle,res.getString(R.string.create_customer));
        else{
            // Distance is divided by 1000 to show kilometres, so 2500 shows as 2.5 KM in the
            // chosen format. A distance of -1 means unknown and replaces that text.
            String distanceNote = cl.getLocalizedString(this.customer.distance / 1000,3) + " KM";
            if(this.customer.distance == -1)
                distanceNote = res.getString(R.string.unknown);

            MyUI.setText(R.id.header,R.id.tvTitle, Html.fromHtml(this.customer.customerName + "<br>" + res.getString(R.string.distance_of_you_between_customer,distanceNote),Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /* save control */
    protected String saveControl(){
        // Checks run in order and return the first missing field's message; null means name,
        // address, mail and mobile phone are all filled. Officer, phone and web address are
        // optional.
        if(MyUI.getText(R.id.etCustomerName).isEmpty())
            return res.getString(R.string.please_enter_customer_name);

        if(MyUI.getText(R.id.etCustomerAddress).isEmpty())
            return res.getString(R.string.please_enter_address);

        if(MyUI.getText(R.id.etMailAddress).isEmpty())
            return res.getString(R.string.please_enter_mail_address);

        if(MyUI.getText(R.id.etMobilePhone).isEmpty())
            return res.getString(R.string.please_enter_mobile_phone);

        return  null;
    }

    // region Events

    /* save button click */
    public void btnSaveClick(View view) {
        try {
            String control = saveControl();

            if(control == null) {
                if(isNewCustomer) {
                    // The dialog does not block, so saveCustomer runs later from whichever button
                    // is pressed, after isAtCustomer is set.
                    MyDialogs.ask(null, R.string.are_you_at_customer, R.string.yes_i_am_at_customer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                isAtCustomer = true;
                                saveCustomer();
                            } catch (Exception e) {
                                MyDialogs.showAlert(e);
                            }
                        }
                    }, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                isAtCustomer = false;
                                saveCustomer();
                            } catch (Exception e) {
                                MyDialogs.showAlert(e);
                            }
                        }
                    });
                }else{
                    // An edited customer is never treated as on site, so no coordinates are
                    // written and no visit is started.
                    isAtCustomer = false;
                    saveCustomer();
                }
            }else
                MyDialogs.showAlert(control);

        }catch(Exception e){
            MyDialogs.showAlert(e);
        }
    }

    public void saveCustomer(){
        @SuppressLint("MissingPermission") Location loc = MyLocation.getLastKnownLocation();
        // Being at the customer needs a location; without one nothing is saved and the form stays.
        if(this.isAtCustomer && loc == null) {
            MyDialogs.showAlert(res.getString(R.string.location_is_not_determined_please_check_your_location));
            return;
        }

        // Only a new customer with no usable code gets a generated one; edits keep their code.
        if(this.isNewCustomer && (this.customer.customerCode == null || this.customer.customerCode.isEmpty() || this.customer.customerCode.equals("-1")))
            this.customer.generateNewCustomerCode();

        // City, state and sales executive are always saved as "-1", and isCustomer false, whatever
        // the record held before.
        this.customer.distributorCode = MyAppCore.getString("distributorCode", "-1");
        this.customer.customerName = MyUI.getText(R.id.etCustomerName);
        this.customer.salesExecutiveCode = "-1";
        this.customer.officer = MyUI.getText(R.id.etOfficer);
        this.customer.customerCityID = "-1";
        this.customer.customerStateID = "-1";
        this.customer.customerAddress = MyUI.getText(R.id.etCustomerAddress);
        this.customer.mailAddress = MyUI.getText(R.id.etMailAddress);
        this.customer.customerPhone = MyUI.getText(R.id.etPhone);
        this.customer.customerPhone2 = MyUI.getText(R.id.etMobilePhone);
        this.customer.insertDate = cl.getCurrentDateTimeString();
        this.customer.webSiteAddress = MyUI.getText(R.id.etWebAddress);
        this.customer.isCustomer = false;

        // loc is non-null here because the check at the top returns when it is missing.
        if(this.isAtCustomer) {
            this.customer.coordinateX = cl.getCorrectedDoubleString(Double.valueOf(loc.getLatitude()));
            this.customer.coordinateY = cl.getCorrectedDoubleString(Double.valueOf(loc.getLongitude()));
            this.customer.coordinateAccuracy = cl.getCorrectedDoubleString(loc.getAccuracy());
        }

        ReturnValue rvSave = this.customer.saveNewCustomer();

        if (rvSave.isSucceed) {
            if (isNewCustomer) {
                try {
                    if (this.isAtCustomer) {
                        // The visit uses a fresh location read. A failed visit is shown, but the
                        // customer is still reported as saved and the screen still closes.
                        Visit vst = new Visit();

                        this.customer.distributorCode = MyAppCore.getString("distributorCode", "-1");
                        @SuppressLint("MissingPermission") Location currentLocation = MyLocation.getLastKnownLocation();
                        rvSave = vst.startVisit(this.customer, currentLocation, false, "customer", this.customer.distributorCode, false);
                        if (!rvSave.isSucceed)
                            MyDialogs.showAlert(rvSave.value);
                    }

                    MyDialogs.showAlert(res.getString(R.string.customer_was_saved));

                    // The caller receives the new customer's code and an isNewCustomer flag with
                    // RESULT_OK.
                    Intent myIntent = new Intent();
                    myIntent.putExtra("customerCode", this.customer.customerCode);
                    myIntent.putExtra("isNewCustomer", true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
            } else {
                // Edit mode closes without setting a result.
                me.finishThisActivity();
            }
        } else
            MyDialogs.showAlert(rvSave.value);
    }
    /* endregion End */

}
