/*
 * Shows one customer to a promoter, lets them create or edit it along with its promoter record,
 * and ties that work to an open visit. onCreate loads the customer, record and current visit for a
 * given code. For a new customer it starts a visit under a placeholder customer instead, because
 * the real customer has no code until its first save. savePromoterCustomer copies the form into
 * the customer and then into the promoter record, including the per-definition answers kept in
 * definitionViews. Leaving through the back key or the return button closes an open visit,
 * optionally saving first, and moves a placeholder visit onto the new customer's code.
 */
package com.talvivan.mobile.Promoter;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Activities.ActivityMap;
import com.talvivan.mobile.Activities.ActivitySharedFile;
import com.talvivan.mobile.Models.City;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Definition;
import com.talvivan.mobile.Models.State;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;
import com.talvivan.mobile.SalesManager.SalesExecutive;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPromoterCustomer extends MyActivity {
    /**
     * Becomes false after the first successful save, so later saves keep the generated code and
     * the header switches from the create title to the name-and-distance title.
     */
    boolean isNewCustomer = true;
    /**
     * Taken from the intent and false when absent; when false, both models are made read-only and
     * the save buttons are hidden.
     */
    boolean isAtCustomerLocation = false;
    Customer customer = null;
    PromoterRecord promoterRecord = null;
    Visit visit = null;
    /**
     * Backing lists for the spinners; MyUI.setSelection and the city listener look items up in
     * them, so each must match its spinner's adapter.
     */
    List<MyData> lstSalesExecutiveLists = new ArrayList<MyData>();
    List<MyData> lstCityLists = new ArrayList<MyData>();
    List<MyData> lstStateLists = new ArrayList<MyData>();

    /**
     * Maps each definitionCode to the EditText built for it; populateDetails fills it and
     * savePromoterCustomer reads it back for every code that getDefinitions returns.
     */
    HashMap<String, View> definitionViews = new HashMap<String, View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_promoter_customer_new);

            //Get coming Customer Info
            Customer cst = new Customer();
            Intent i = getIntent();
            // The caller must pass this extra; "-1" or an empty string means a new customer is
            // being created.
            String customerCode = i.getStringExtra("customerCode");
            isAtCustomerLocation = i.getBooleanExtra("isAtCustomerLocation", false);

            if (!customerCode.equals("-1") && !customerCode.isEmpty()) {
                //Exist Customer
                customer = cst.getCustomer(customerCode, false);
                // Record and visit are loaded by the same code, so all three describe one
                // customer.
                promoterRecord = PromoterRecord.getPromoterRecord(customerCode);
                visit = Visit.getCurrentVisit(customerCode);
                isNewCustomer = false;
            } else {
                //Insert New Customer
                customer = new Customer();
                // Either way the new customer starts without a code; saving generates one.
                customer.customerCode = "";
                promoterRecord = new PromoterRecord();

                // Temporary customer that holds the visit until the new customer is saved
                Customer cstNew = new Customer();
                // btnReturnToRouteListClick looks the visit up again by this exact string, so the
                // two must stay identical.
                cstNew.customerCode = "newCustomerCodeTemp";
                cstNew.customerName = "New Customer - Temp";
                cstNew.isCustomer = false;

                visit = new Visit();

                // A visit is started only when a location is known; otherwise the screen still
                // opens, but there is no visit to finish later.
                Location currentLocation = MyLocation.getLastKnownLocation();
                if (currentLocation != null) {
                    String loggedInDistributorCode = MyAppCore.getString("distributorCode", "");
                    cstNew.distributorCode = MyApp.getString("selectedDistributorCode", "-1");
                    Boolean isGlobal = false;
                    // The visit is global when no distributor is stored for the logged-in user,
                    // that is an empty or "-1" distributorCode; the distributor on the visit comes
                    // from the selection, defaulting to "-1".
                    if (loggedInDistributorCode.isEmpty() || loggedInDistributorCode.equals("-1")) {
                        isGlobal = true;
                    }
                    ReturnValue rvSave = visit.startVisit(cstNew, currentLocation, false, "promoter", cstNew.distributorCode, isGlobal);
                    if (!rvSave.isSucceed) {
                        MyDialogs.showAlert(rvSave.value);
                    }
                } else {
                    MyDialogs.showAlert(res.getString(R.string.location_is_not_determined_please_check_your_location));
                }

            }

            // Away from the customer, nothing can be saved, so both models are locked before their
            // flags are checked below.
            if (!isAtCustomerLocation) {
                customer.isReadOnly = true;
                promoterRecord.isReadOnly = true;

                MyUI.setVisibility(R.id.btnPromoterCustomerSave, View.GONE);
                MyUI.setVisibility(R.id.btnUpdateCustomerCoordinatesBottom, View.GONE);
            }

            // Checks the model's flag rather than isAtCustomerLocation, so it applies whatever set
            // it, not only the branch above.
            if (customer.isReadOnly) {
                MyUI.setEnabled(R.id.etCustomerName, false);
                MyUI.setEnabled(R.id.etPhone, false);
                MyUI.setEnabled(R.id.spCity, false);
                MyUI.setEnabled(R.id.spState, false);
                MyUI.setEnabled(R.id.etAuthorizedUser, false);
                MyUI.setEnabled(R.id.etAddress, false);
            }

            // The promoter record is locked separately, which hides the save buttons again and
            // disables its own fields.
            if (promoterRecord.isReadOnly) {
                MyUI.setVisibility(R.id.btnPromoterCustomerSave, View.GONE);
                MyUI.setVisibility(R.id.btnUpdateCustomerCoordinatesBottom, View.GONE);

                MyUI.setEnabled(R.id.cbIsThisTask, false);
                MyUI.setEnabled(R.id.spSalesExecutive, false);
                MyUI.setEnabled(R.id.etComment, false);
                MyUI.setEnabled(R.id.etPromotion, false);
            }

            // Both spinner lists must be filled before populateDetails, which selects values from
            // them.
            populateSalesExecutive();
            populateCity();

            Spinner spCity = (Spinner) findViewById(R.id.spCity);
            spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position maps straight into lstCityLists because the adapter was built from
                    // that list, with "-1" at position 0.
                    MyData md = lstCityLists.get(position);
                    // The state list is rebuilt only when the city actually changes, so picking
                    // the customer's current city again keeps the chosen state.
                    if (!customer.customerCityID.equals(md.key)) {
                        customer.customerCityID = md.key;
                        populateState(md.key);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Falls back to entry 0, the "-1" please-select item.
                    MyData md = lstCityLists.get(0);
                    customer.customerCityID = md.key;
                }

            });
            // Details come after the lists; header and buttons come last because they read the
            // loaded customer.
            populateDetails();
            generateHeaderTexts();
            checkButtons();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        // A new customer has no name or distance to show yet.
        if (isNewCustomer) {
            MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.create_customer));
        } else {
            // The distance is divided by 1000 and labelled KM; a value of -1 means unknown and
            // replaces the figure with the unknown text.
            String distanceNote = cl.getLocalizedString(customer.distance / 1000, 3) + " KM";
            if (customer.distance == -1) {
                distanceNote = res.getString(R.string.unknown);
            }
            MyUI.setText(R.id.header, R.id.tvTitle, Html.fromHtml(customer.customerName + "<br>" + res.getString(R.string.distance_of_you_between_customer, distanceNote), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.activity_customer, menu);
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // No item is handled here; every selection passes on to the base class.
            item.getItemId();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }

        return super.onOptionsItemSelected(item);
    }

    public void populateDetails() {
        try {
            Definition defLib = new Definition();
            // A fresh map for each call, so codes from an earlier pass are not kept.
            definitionViews = new HashMap<String, View>();

            CheckBox cbIsThisTask = (CheckBox) findViewById(R.id.cbIsThisTask);
            LinearLayout llDynamicalPanel = (LinearLayout) findViewById(R.id.llDynamicalPanel);
            // The panel stays hidden unless at least one definition exists.
            MyUI.setVisibility(R.id.llDynamicalPanel, View.GONE);
            List<Definition> listDefinition = defLib.getDefinitions();
            if (listDefinition.size() > 0) {
                MyUI.setVisibility(R.id.llDynamicalPanel, View.VISIBLE);
                // One label and text field per definition
                for (Definition defItem : listDefinition) {
                    LinearLayout llQuestion = MyUI.createLinearLayoutV(llDynamicalPanel, true);
                    TextView tv = MyUI.createTextView(defItem.definitionName, llQuestion);
                    tv.setTextAppearance(MyApp.getContext(), R.style.labelNormal);
                    EditText et = MyUI.createEditText(llQuestion);
                    et.setTextAppearance(MyApp.getContext(), R.style.valueFull);
                    et.setEms(10);
                    definitionViews.put(defItem.definitionCode, et);
                    // Earlier answers are copied in only when the record already belongs to a
                    // customer, matching each stored comment to its field by definitionCode.
                    if (!promoterRecord.customerCode.isEmpty()) {
                        for (Definition item : promoterRecord.definitionCommentList) {
                            if (defItem.definitionCode.equals(item.definitionCode)) {
                                et.setText(item.definitionComment);
                            }
                        }
                        if (promoterRecord.isReadOnly) {
                            MyUI.setEnabled(R.id.llDynamicalPanel, false);
                        }
                    }
                }
            }

            // Only an existing customer has saved values to show; a new one keeps the empty form.
            if (!isNewCustomer) {
                // Rebuilds the states for the customer's city before the state spinner is
                // selected, or the customer's state would not be in the list.
                populateState(customer.customerCityID);

                MyUI.setText(R.id.etCustomerName, customer.customerName);
                MyUI.setText(R.id.tvLastVisitDate, customer.lastVisitDate);
                MyUI.setText(R.id.tvNextVisitDate, customer.nextVisitDate);
                MyUI.setText(R.id.etPhone, customer.customerPhone);
                MyUI.setSelection(R.id.spSalesExecutive, lstSalesExecutiveLists, customer.salesExecutiveCode);
                MyUI.setSelection(R.id.spCity, lstCityLists, customer.customerCityID);
                MyUI.setSelection(R.id.spState, lstStateLists, customer.customerStateID);
                MyUI.setText(R.id.etAuthorizedUser, customer.officer);
                MyUI.setText(R.id.etAddress, customer.customerAddress);

                if (promoterRecord != null) {
                    // Only the string "1" checks the box; any other value leaves it clear.
                    if (promoterRecord.isThisTask.equals("1")) {
                        cbIsThisTask.setChecked(true);
                    } else {
                        cbIsThisTask.setChecked(false);
                    }
                    MyUI.setText(R.id.etComment, promoterRecord.description);
                    MyUI.setText(R.id.etPromotion, promoterRecord.promotion);
                }
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void checkButtons() {
        try {
            // Coordinates are kept as strings, and "0.0" stands for unset.
            customer.checkAndFillCoordinates();
            // An existing customer missing either coordinate gets the update prompt, and all other
            // actions are hidden until the coordinates are set; new customers skip this.
            if (!isNewCustomer && (customer.coordinateX.equals("0.0") || customer.coordinateY.equals("0.0"))) {
                MyUI.setVisibility(R.id.llHaveToUpdateCustomerCoordinate, View.VISIBLE);
                MyUI.setVisibility(R.id.tvHaveToUpdateCustomerCoordinate, View.VISIBLE);
                MyUI.setVisibility(R.id.llAllActions, View.GONE);
            } else {
                MyUI.setVisibility(R.id.llHaveToUpdateCustomerCoordinate, View.GONE);
                MyUI.setVisibility(R.id.tvHaveToUpdateCustomerCoordinate, View.GONE);
                MyUI.setVisibility(R.id.llAllActions, View.VISIBLE);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnReturnToRouteListClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                // Away from the customer there is no visit to close, so the screen just finishes.
                if (isAtCustomerLocation) {
                    Visit currentVisit = Visit.getCurrentVisit(customer.customerCode);
                    //The visit is start from Add New Customer Button
                    if (getIntent().getStringExtra("customerCode").isEmpty() || getIntent().getStringExtra("customerCode").equals("-1")) {
                        currentVisit = Visit.getCurrentVisit("newCustomerCodeTemp");
                        // The placeholder visit takes the customer's code and name, which are
                        // still empty if nothing has been saved.
                        currentVisit.customerCode = customer.customerCode;
                        currentVisit.customerName = customer.customerName;

                        // Nothing was typed and nothing was saved, so the placeholder visit is
                        // deleted instead of finished, and the screen closes.
                        if (MyUI.getText(R.id.etCustomerName).isEmpty() && customer.customerCode.isEmpty()) {
                            currentVisit.deleteVisit();
                            finishThisActivity();
                            return;
                        }
                    }

                    //Eğer ziyaret başladıysa ve henüz bitmemişse
                    if (!currentVisit.visitDate.isEmpty() && currentVisit.visitFinishDate.isEmpty()) {
                        // Outside work time the visit is left open and the screen simply closes.
                        if (MyApp.checkWorkTime(true)) {
                            Location currentLocation = MyLocation.getLastKnownLocation();
                            final EditText input = MyUI.createEditText(null, false, null);
                            // The listeners below need a final reference to the visit.
                            final Visit finalCurrentVisit = currentVisit;
                            String loggedInDistributorCode = MyAppCore.getString("distributorCode", "");
                            // Distributor and global flag follow the same rule used when onCreate
                            // started the visit.
                            currentVisit.distributorCode = MyApp.getString("selectedDistributorCode", "-1");
                            currentVisit.isGlobal = false;
                            if (loggedInDistributorCode.isEmpty() || loggedInDistributorCode.equals("-1")) {
                                currentVisit.isGlobal = true;
                            }
                            // Offers three choices: finish with the typed note, cancel and stay,
                            // or save the customer and then finish.
                            MyDialogs.askWithView(cl.getStrByID(R.string.please_enter_visit_finish_note), input, R.string.finish_visit,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                String notes = input.getText().toString();
                                                Visit vst = new Visit();
                                                // A failed finish keeps the dialog and the screen
                                                // open and shows the message.
                                                ReturnValue rvSave = vst.finishVisit(finalCurrentVisit, currentLocation, notes);
                                                if (rvSave.isSucceed) {
                                                    dialog.dismiss();
                                                    me.finishThisActivity();
                                                } else {
                                                    MyDialogs.showAlert(rvSave.value);
                                                }
                                            } catch (Exception ex) {
                                                MyDialogs.showAlert(ex);
                                            }
                                        }
                                    }, R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                dialog.cancel();
                                            } catch (Exception ex) {
                                                MyDialogs.showAlert(ex);
                                            }
                                        }
                                    }
                                    , R.string.save_and_finish_visit, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                // The visit is finished only after the save
                                                // succeeds; if the save fails, the dialog closes and
                                                // the visit stays open.
                                                ReturnValue rvSave = savePromoterCustomer();
                                                if (rvSave.isSucceed) {
                                                    // A new customer gets its code on this save,
                                                    // so the visit takes the code only now.
                                                    finalCurrentVisit.customerCode = customer.customerCode;
                                                    finalCurrentVisit.customerName = customer.customerName;
                                                    String notes = input.getText().toString();
                                                    Visit vst = new Visit();
                                                    ReturnValue rvFinish = vst.finishVisit(finalCurrentVisit, currentLocation, notes);
                                                    if (rvFinish.isSucceed) {
                                                        dialog.dismiss();
                                                        me.finishThisActivity();
                                                    } else {
                                                        MyDialogs.showAlert(rvFinish.value);
                                                    }
                                                } else {
                                                    dialog.cancel();
                                                    MyDialogs.showAlert(rvSave.value);
                                                }
                                            } catch (Exception ex) {
                                                MyDialogs.showAlert(ex);
                                            }
                                        }
                                    }
                            );
                        } else {
                            finishThisActivity();
                        }
                    } else {
                        // Either the visit never started or it is already finished, so there is
                        // nothing to close.
                        finishThisActivity();
                    }
                } else {
                    finishThisActivity();
                }
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public ReturnValue savePromoterCustomer() {
        try {
            CheckBox cbIsThisTask = (CheckBox) findViewById(R.id.cbIsThisTask);
            final Location loc = MyLocation.getLastKnownLocation();
            // Starts as success so that, with a read-only customer, the customer step is skipped
            // and only the promoter record is saved.
            ReturnValue rvSave = new ReturnValue(true, "Exist Customer");
            if (!customer.isReadOnly) {
                // The coordinates below are taken from the location, so none means no save.
                if (loc == null) {
                    return new ReturnValue(false, res.getString(R.string.location_is_not_determined_please_check_your_location));
                }
                // A code is generated only while none exists, so a save that fails after this
                // point is retried with the same code.
                if (isNewCustomer && customer.customerCode.isEmpty()) {
                    customer.generateNewCustomerCode();
                    customer.distributorCode = MyApp.getString("selectedDistributorCode", "-1");
                }
                customer.salesExecutiveCode = MyUI.getSelectedItemKey(R.id.spSalesExecutive);
                customer.salesExecutiveName = MyUI.getSelectedItemValue(R.id.spSalesExecutive);
                customer.customerCityID = MyUI.getSelectedItemKey(R.id.spCity);
                customer.customerStateID = MyUI.getSelectedItemKey(R.id.spState);
                customer.customerName = MyUI.getText(R.id.etCustomerName);
                customer.customerAddress = MyUI.getText(R.id.etAddress);
                customer.customerPhone = MyUI.getText(R.id.etPhone);
                customer.officer = MyUI.getText(R.id.etAuthorizedUser);
                // Customers saved from this screen are always stored as non-customers.
                customer.isCustomer = false;
                // Overwritten on every save, not only the first.
                customer.insertDate = cl.getCurrentDateTimeString();
                // Latitude goes to coordinateX and longitude to coordinateY; checkButtons and
                // btnOpenInMapClick read them the same way.
                customer.coordinateX = cl.getCorrectedDoubleString(loc.getLatitude());
                customer.coordinateY = cl.getCorrectedDoubleString(loc.getLongitude());
                customer.coordinateAccuracy = cl.getCorrectedDoubleString(loc.getAccuracy());

                // The customer is stored only if it passes this check; the failed result is
                // returned as is.
                rvSave = customer.checkPromoterCustomerValues();
                if (rvSave.isSucceed) {
                    rvSave = customer.saveNewCustomer();
                }
            }

            // The promoter record is saved only after the customer step succeeded, so it never
            // points at an unsaved customer code.
            if (rvSave.isSucceed) {
                isNewCustomer = false;
                promoterRecord.distributorCode = customer.distributorCode;
                promoterRecord.isCustomer = customer.isCustomer;
                promoterRecord.customerCode = customer.customerCode;
                promoterRecord.customerName = customer.customerName;
                promoterRecord.isThisTask = cl.getStr(cbIsThisTask.isChecked());
                promoterRecord.salesExecutiveCode = MyUI.getSelectedItemKey(R.id.spSalesExecutive);
                promoterRecord.salesExecutiveName = MyUI.getSelectedItemValue(R.id.spSalesExecutive);
                promoterRecord.description = MyUI.getText(R.id.etComment);
                promoterRecord.promotion = MyUI.getText(R.id.etPromotion);
                List<Definition> definitionComment = new ArrayList<Definition>();
                Definition defLib = new Definition();
                List<Definition> listDefinition = defLib.getDefinitions();
                // Reads the definitions again and looks each one up in definitionViews, which
                // populateDetails built from the same call.
                for (Definition item : listDefinition) {
                    EditText etText = (EditText) definitionViews.get(item.definitionCode);
                    // Answers are trimmed before they are stored.
                    item.definitionComment = etText.getText().toString().trim();
                    definitionComment.add(item);
                }
                promoterRecord.definitionCommentList = definitionComment;

                rvSave = promoterRecord.savePromoterRecord();
            }
            return rvSave;
        } catch (Exception ex) {
            // Exceptions become a failed ReturnValue, so callers only check isSucceed.
            return new ReturnValue(ex);
        }
    }

    public void btnPromoterCustomerSaveClick(View view) {
        try {
            ReturnValue rvSave = savePromoterCustomer();
            if (rvSave.isSucceed) {
                // The header is redrawn because isNewCustomer is now false and the name may have
                // changed.
                generateHeaderTexts();
                MyDialogs.showAlert(R.string.customer_was_saved);
            } else {
                MyDialogs.showAlert(rvSave.value);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnUpdateCustomerCoordinatesClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                // The coordinates are replaced only after the user confirms being at the customer;
                // the "no" button has no listener and just closes.
                MyDialogs.ask(null, res.getString(R.string.you_have_to_be_in_area_of_customer_to_update_coordinates),
                        res.getString(R.string.yes_set_value),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    updateCustomerCoordinates();
                                } catch (Exception ex) {
                                    MyDialogs.showAlert(ex);
                                }
                            }
                        }, res.getString(R.string.no_i_am_at_other_place)
                        , null
                );
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnSharedFilesInCustomerClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                Intent myIntent = new Intent(getBaseContext(), ActivitySharedFile.class);
                // The shared-file screen is told which list to show through this extra.
                myIntent.putExtra("type", "sharedFiles");
                startActivity(myIntent);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnOpenInMapClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                customer.checkAndFillCoordinates();
                // Slash, hash, quotes, parentheses and backslash are removed before the name
                // becomes a map title or part of the geo query; for example, "A/B (X)" becomes "AB
                // X".
                String customerName = customer.customerName.replace("/", "").replace("#", "").replace("'", "").replace("\"", "").replace("(", "").replace(")", "").replace("\\", "");// Customer Name
                // The in-app map is used only when both coordinates are non-zero; otherwise an
                // external app searches by address.
                if (cl.getCorrectedDouble(customer.coordinateX) != 0 && cl.getCorrectedDouble(customer.coordinateY) != 0) {
                    Intent myIntent = new Intent(getBaseContext(), ActivityMap.class);
                    myIntent.putExtra("mapTitle", customerName);
                    myIntent.putExtra("pointNotes", customer.customerAddress);// Customer Address
                    myIntent.putExtra("coordinateX", cl.getCorrectedDouble(customer.coordinateX));
                    myIntent.putExtra("coordinateY", cl.getCorrectedDouble(customer.coordinateY));
                    startActivityForResult(myIntent, 0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + customer.customerAddress + " (" + customerName + ")"));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void updateCustomerCoordinates() {
        try {
            final Location currentLocation = MyLocation.getLastKnownLocation();
            if (currentLocation != null) {
                Visit vst = new Visit();
                // The coordinates are saved against the customer's code with the last known
                // location.
                ReturnValue rvSave = vst.saveCoordinates(customer.customerCode, currentLocation);
                if (rvSave.isSucceed) {
                    //Update Coordinates is success
                    MyDialogs.showAlert(res.getString(R.string.customer_coordinates_were_updated));
                } else {
                    MyDialogs.showAlert(rvSave.value);
                }
                // Runs even when the save failed, so the prompt and actions always match the
                // customer's current coordinates.
                checkButtons();
            } else {
                MyDialogs.showAlert(res.getString(R.string.location_is_not_determined_please_check_your_location));
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    protected void populateSalesExecutive() {
        // Unlike city and state, this list has no please-select entry.
        lstSalesExecutiveLists = new ArrayList<MyData>();
        List<SalesExecutive> lstSalesExecutive = SalesExecutive.getSalesExecutives(MyApp.getString("selectedDistributorCode", "-1"));
        for (SalesExecutive salesExecutive : lstSalesExecutive) {
            lstSalesExecutiveLists.add(new MyData(salesExecutive.salesExecutiveCode, salesExecutive.salesExecutiveName));
        }

        MyUI.setAdapter(R.id.spSalesExecutive, lstSalesExecutiveLists);
    }

    protected void populateCity() {
        City ct = new City();
        lstCityLists = new ArrayList<MyData>();
        // Entry 0 is always the "-1" placeholder, which the city listener's fallback relies on.
        lstCityLists.add(new MyData("-1", res.getString(R.string.please_select)));
        List<City> lstCityList = ct.getCities(MyApp.getString("selectedDistributorCode", "-1"));
        for (City cty : lstCityList) {
            lstCityLists.add(new MyData(cty.cityID, cty.cityName));
        }
        MyUI.setAdapter(R.id.spCity, lstCityLists);
        // The customer's city is preferred; the stored selectedCityID is used only when there is
        // no customer.
        if (customer != null) {
            MyUI.setSelection(R.id.spCity, lstCityLists, customer.customerCityID);
        } else {
            MyUI.setSelection(R.id.spCity, lstCityLists, MyApp.getString("selectedCityID", "-1"));
        }
    }

    protected void populateState(String _selectedCityID) {
        State st = new State();
        // Cleared in place, so the list object the city listener and setSelection use stays the
        // same.
        lstStateLists.clear();
        // The "-1" placeholder comes first, as in the city list.
        lstStateLists.add(new MyData("-1", res.getString(R.string.please_select)));
        List<State> lstStateList = st.getStatesByCityID(_selectedCityID);
        for (State ctt : lstStateList) {
            lstStateLists.add(new MyData(ctt.stateID, ctt.stateName));
        }
        MyUI.setAdapter(R.id.spState, lstStateLists);
        // Selects the customer's state if it is in the new city's list.
        if (customer != null) {
            MyUI.setSelection(R.id.spState, lstStateLists, customer.customerStateID);
        } else {
            MyUI.setSelection(R.id.spState, lstStateLists, MyApp.getString("selectedStateID", "-1"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back goes through the visit-closing flow; the View argument is not used by that
                // method.
                btnReturnToRouteListClick(new View(this));
                // Returns without calling the base handler, so the base class's onKeyDown for back
                // is skipped.
                return false;
            } catch (Exception ex) {
                MyDialogs.showAlert(ex);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
