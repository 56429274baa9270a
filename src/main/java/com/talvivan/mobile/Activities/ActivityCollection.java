/*
 * Edits one customer payment record on a single screen. onCreate reads the customer code, the
 * in-route flag and the collection code from the intent, and loads the customer and the
 * collection. It then fills the three spinner lists and the form, and shows only the rows that
 * belong to the selected payment type. Save validates the form for that type, copies the form back
 * into the shared collection object and saves it, after which the user can return, print, or stay.
 * Print, delete, the back key and the return button all act on the same loaded collection, and the
 * back key and return button ask for confirmation before closing.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDatePickerDialog;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyPrinter;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Bank;
import com.talvivan.mobile.Models.Collection;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityCollection extends MyActivity {
    /**
     * Helper instances used for date parsing, date formatting, string lookup and number parsing
     * (cl), and for the fixed type lists (ul).
     */
    CoreLibrary cl = new CoreLibrary();
    UtilityLibrary ul=new UtilityLibrary();
    /**
     * Spinner data for spBankCodes: each entry's key is a bank code and its value the bank name.
     * populateBanks replaces this list, and setSelection and getSelectedItemKey work with the key.
     */
    List<MyData> lstBanks = new ArrayList<MyData>();
    /**
     * The same list object is handed to the spCollectionTypes adapter, so the spinner listener can
     * index it by the selected position. It must be filled before the listener can fire.
     */
    List<MyData> lstCollectionTypes = new ArrayList<MyData>();
    /**
     * Backing list for spCreditCardType, replaced by populateCreditCardType and searched by
     * populateCollectionDetails when it restores the stored card type.
     */
    List<MyData> lstCreditCardType = new ArrayList<MyData>();
    /**
     * Overwritten from the intent in onCreate. It is passed to getCustomer and, on a first save,
     * stored on the collection as "1" or "0".
     */
    boolean isInRoute = true;
    String customerCode = null;
    /**
     * Loaded once in onCreate. Its customerName feeds both the header and a newly created
     * collection.
     */
    Customer customer = null;
    /**
     * The record being edited, shared by every method here. The spinner listener and btnSaveClick
     * change its fields, and an empty collectionCode on it means it has not been saved yet.
     */
    Collection collection = null;
    String collectionCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The layout and the menu resource are passed together to the base class's
            // two-argument setContentView.
            setContentView(R.layout.activity_collection, R.menu.activity_collection);

            Intent i = getIntent();
            customerCode = i.getStringExtra("customerCode");
            // Defaults to true when the caller did not put the extra.
            isInRoute = i.getBooleanExtra("isInRoute", true);
            Customer cst = new Customer();
            // The customer is loaded before the collection, so the header and a first save can
            // read its name.
            customer = cst.getCustomer(customerCode, isInRoute);
            collectionCode = i.getStringExtra("collectionCode");
                Collection co = new Collection();
                // Everything after this line dereferences collection, so a lookup that produced no
                // object throws here and ends in the alert in the catch below.
                collection = co.getCollection(collectionCode);

            // A read-only record gets a disabled form and no save or delete button. checkButtons
            // later keeps delete hidden for it but still shows print once the record has a code.
            if (collection.isReadOnly) {
                MyUI.setLinearLayoutEnabled(R.id.llCollection, false);
                MyUI.setVisibility(R.id.btnSave, View.GONE);
                MyUI.setVisibility(R.id.btnDelete, View.GONE);
            }
            EditText etTermDate = (EditText) findViewById(R.id.etTermDate);
            // A click on the term date field opens a date picker through etTermDateClick.
            etTermDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    etTermDateClick(v);
                }
            });
            EditText etExpireDate = (EditText) findViewById(R.id.etExpireDate);
            // A click on the expiry date field opens a date picker through etExpireDateClick.
            etExpireDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    etExpireDateClick(v);
                }
            });
            // The lists must be loaded before populateCollectionDetails, because that method
            // restores spinner selections against them. checkButtons runs after, reading the
            // loaded collection's code.
            populateBanks();
            populateCollectionTypes();
            populateCreditCardType();
            populateCollectionDetails();
            checkButtons();

            Spinner spCollectionTypes = (Spinner) findViewById(R.id.spCollectionTypes);
            // The listener is attached only after the stored type has been restored into the
            // spinner.
            spCollectionTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // position indexes lstCollectionTypes because that exact list backs the
                    // spinner's adapter.
                    MyData md=lstCollectionTypes.get(position);
                    // Choosing the online payment type does not edit this record. The screen hands
                    // ActivityRoute.ResultCodeOnlinePayment back to its caller with an empty
                    // intent and closes.
                    if (md.key.equals("OnlinePayment")){
                        Intent intent = new Intent();
                        setResult(ActivityRoute.ResultCodeOnlinePayment, intent);
                        me.finish();
                    }
                    else {
                        // The type is written to the collection at once, so row visibility and
                        // checkOrderMandatoryValues both follow the new choice before any save.
                        collection.collectionType=md.key;
                        checkCollectionType();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // With nothing selected, the first type in the list is used, which needs the
                    // list to be non-empty.
                    MyData md=lstCollectionTypes.get(0);
                    collection.collectionType=md.key;
                    checkCollectionType();
                }
            });

            // The header is built last, once both customer and collection are loaded.
            generateHeaderTexts();
        } catch (Exception e) {
            // Any failure during setup is shown as an alert, and the screen stays with whatever
            // had been filled so far.
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        // Title text: the customer name, a "<br>" break, the localized collection label, then the
        // collection date, parsed by getDateTime and formatted by getReadableTimeString.
        MyUI.setText(R.id.header, R.id.tvTitle, customer.customerName + "<br>" + cl.getStrByID(R.string.collection) + " : " + cl.getReadableTimeString(cl.getDateTime(collection.collectionDate)));
    }

    //region options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.activity_collection, menu);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // An item id of -1 is consumed here; every other item goes to the base class.
            if (id == -1) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
            // After an exception the alert is shown and the item is still passed to the base
            // class.
            return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    protected void checkButtons() {
        try {
            // No code means the record was never saved, so there is nothing to delete or print
            // yet.
            if (collection.collectionCode.isEmpty()) {
                MyUI.setVisibility(R.id.btnDelete, View.GONE);
                MyUI.setVisibility(R.id.btnPrint, View.GONE);
            } else {
                // Delete appears only for saved records that are editable, while print appears for
                // any saved record.
                if (!collection.isReadOnly)
                    MyUI.setVisibility(R.id.btnDelete, View.VISIBLE);
                MyUI.setVisibility(R.id.btnPrint, View.VISIBLE);
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Every one of the twelve type-dependent rows is first made visible, then the rows not used by
     * the current type are hidden. The reset keeps rows hidden for an earlier type from staying
     * hidden after the type changes.
     */
    protected void checkCollectionType() {
        try {
            MyUI.setVisibility(R.id.trReceiptNo, View.VISIBLE);
            MyUI.setVisibility(R.id.trBank, View.VISIBLE);
            MyUI.setVisibility(R.id.trBranch, View.VISIBLE);
            MyUI.setVisibility(R.id.trTermDate, View.VISIBLE);
            MyUI.setVisibility(R.id.trCreditCardType, View.VISIBLE);
            MyUI.setVisibility(R.id.trBankCode, View.VISIBLE);
            MyUI.setVisibility(R.id.trChequeNo, View.VISIBLE);
            MyUI.setVisibility(R.id.trPromissoryNoteNo, View.VISIBLE);
            MyUI.setVisibility(R.id.trCreditCardNo, View.VISIBLE);
            MyUI.setVisibility(R.id.trAccountNo, View.VISIBLE);
            MyUI.setVisibility(R.id.trCorporation, View.VISIBLE);
            MyUI.setVisibility(R.id.trExpireDate, View.VISIBLE);
            int i;
            // Maps the type key to a case number. An unknown key gives -1, which matches no case
            // below and leaves all twelve rows visible. A null type makes the string switch throw,
            // and the catch shows that as an alert.
            switch (collection.collectionType) {
                case "CASH":
                    i = 2;
                    break;
                case "CC":
                    i = 1;
                    break;
                case "PNOTE":
                    i = 3;
                    break;
                case "CHQ":
                    i = 4;
                    break;
                case "BT":
                    i = 0;
                    break;
                default:
                    i = -1;
                    break;
            }
            switch (i) {
                // CASH leaves only the receipt number row visible.
                case 2: {
                    MyUI.setVisibility(R.id.trBank, View.GONE);
                    MyUI.setVisibility(R.id.trBranch, View.GONE);
                    MyUI.setVisibility(R.id.trTermDate, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardType, View.GONE);
                    MyUI.setVisibility(R.id.trBankCode, View.GONE);
                    MyUI.setVisibility(R.id.trChequeNo, View.GONE);
                    MyUI.setVisibility(R.id.trPromissoryNoteNo, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardNo, View.GONE);
                    MyUI.setVisibility(R.id.trAccountNo, View.GONE);
                    MyUI.setVisibility(R.id.trCorporation, View.GONE);
                    MyUI.setVisibility(R.id.trExpireDate, View.GONE);
                    break;
                }
                // CC leaves receipt number, card type, bank code, card number and expiry date
                // visible, which covers every field checkOrderMandatoryValues asks for with this
                // type.
                case 1: {
                    MyUI.setVisibility(R.id.trBranch, View.GONE);
                    MyUI.setVisibility(R.id.trTermDate, View.GONE);
                    MyUI.setVisibility(R.id.trBank, View.GONE);
                    MyUI.setVisibility(R.id.trChequeNo, View.GONE);
                    MyUI.setVisibility(R.id.trPromissoryNoteNo, View.GONE);
                    MyUI.setVisibility(R.id.trAccountNo, View.GONE);
                    MyUI.setVisibility(R.id.trCorporation, View.GONE);
                    break;
                }
                // PNOTE leaves receipt number, bank, term date, note number and corporation
                // visible.
                case 3: {
                    MyUI.setVisibility(R.id.trBranch, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardType, View.GONE);
                    MyUI.setVisibility(R.id.trBankCode, View.GONE);
                    MyUI.setVisibility(R.id.trChequeNo, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardNo, View.GONE);
                    MyUI.setVisibility(R.id.trAccountNo, View.GONE);
                    MyUI.setVisibility(R.id.trExpireDate, View.GONE);
                    break;
                }
                // CHQ leaves receipt number, bank, branch, term date, cheque number, account
                // number and corporation visible, which covers all six fields it must pass.
                case 4: {
                    MyUI.setVisibility(R.id.trCreditCardType, View.GONE);
                    MyUI.setVisibility(R.id.trBankCode, View.GONE);
                    MyUI.setVisibility(R.id.trPromissoryNoteNo, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardNo, View.GONE);
                    MyUI.setVisibility(R.id.trExpireDate, View.GONE);
                    break;
                }
                // BT leaves receipt number, branch, term date, bank code and account number
                // visible.
                case 0: {
                    MyUI.setVisibility(R.id.trBank, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardType, View.GONE);
                    MyUI.setVisibility(R.id.trChequeNo, View.GONE);
                    MyUI.setVisibility(R.id.trPromissoryNoteNo, View.GONE);
                    MyUI.setVisibility(R.id.trCreditCardNo, View.GONE);
                    MyUI.setVisibility(R.id.trCorporation, View.GONE);
                    MyUI.setVisibility(R.id.trExpireDate, View.GONE);
                    break;
                }
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    protected void populateCollectionTypes() {
        try {
            // The list object is replaced before binding, so the field and the adapter refer to
            // the same new list.
            lstCollectionTypes = ul.getCollectionTypes();
            MyUI.setAdapter(R.id.spCollectionTypes, lstCollectionTypes);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    protected void populateCreditCardType() {
        try {
            lstCreditCardType = ul.getCreditCardType();
            MyUI.setAdapter(R.id.spCreditCardType, lstCreditCardType);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    protected void populateBanks() {
        try {
            Bank bn = new Bank();
            // A fresh list is built on each call, so repeated calls do not pile up duplicate
            // banks.
            lstBanks = new ArrayList<MyData>();
            for (Bank bnBank : bn.getBanks()) {
                // The bank code becomes the entry key and the bank name its shown value.
                lstBanks.add(new MyData(bnBank.bankCode, bnBank.bankName));
            }
            MyUI.setAdapter(R.id.spBankCodes, lstBanks);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    protected void populateCollectionDetails() {
        try {
            // Spinners are restored by handing MyUI.setSelection the backing list and the stored
            // key, so the lists must already be filled.
            MyUI.setSelection(R.id.spCollectionTypes, lstCollectionTypes, collection.collectionType);
            MyUI.setText(R.id.etAmount, collection.amount);
            // The collection date is shown here but btnSaveClick never copies it back, so this
            // screen cannot change it.
            MyUI.setText(R.id.tvCollectionDate, cl.getReadableDateString(collection.collectionDate));
            MyUI.setText(R.id.etDescription, collection.description);
            MyUI.setText(R.id.etBank, collection.bank);
            MyUI.setText(R.id.etBranch, collection.branch);
            MyUI.setText(R.id.etTermDate, collection.termDate);
            MyUI.setSelection(R.id.spCreditCardType,lstCreditCardType, collection.creditCardType);
            MyUI.setText(R.id.etChequeNo, collection.chequeNo);
            MyUI.setText(R.id.etPromissoryNoteNo, collection.promissoryNoteNo);
            MyUI.setText(R.id.etCreditCardNo, collection.creditCardNo);
            MyUI.setText(R.id.etAccountNo, collection.accountNo);
            MyUI.setText(R.id.etCorporation, collection.corporation);
            MyUI.setText(R.id.etExpireDate, collection.expireDate);
            MyUI.setText(R.id.etReceiptNo, collection.receiptNo);
            MyUI.setSelection(R.id.spBankCodes, lstBanks, collection.bankCode);
            // Row visibility is recomputed from the restored type once every field is filled,
            // including after a save.
            checkCollectionType();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Shows the message for the first rule that fails and returns false, otherwise returns true.
     * Every type needs a non-zero amount and a receipt number; CASH and any unknown type need
     * nothing more. For example, amount text "0" gives 0 from getCorrectedDouble, so the amount
     * alert is shown and false comes back.
     */
    public boolean checkOrderMandatoryValues() {
        if (cl.getCorrectedDouble(MyUI.getText(R.id.etAmount)) == 0) {
            MyDialogs.showAlert(res.getString(R.string.please_check_amount_value));
            return false;
        }
        if (MyUI.getText(R.id.etReceiptNo).isEmpty()) {
            MyDialogs.showAlert(res.getString(R.string.please_check_receipt_no));
            return false;
        }
        // The type comes from the collection object, which the spinner listener keeps current, not
        // from reading the spinner again.
        switch (collection.collectionType) {
            case "BT": {
                if (MyUI.getText(R.id.etTermDate).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_term_date));
                    return false;
                }
                // For BT and CC the bank is checked through the bank code spinner, and a selected
                // key of "-1" is rejected. CHQ instead checks the free-text etBank field.
                if (MyUI.getSelectedItemKey(R.id.spBankCodes).equals("-1")) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_bank_name));
                    return false;
                }
                if (MyUI.getText(R.id.etAccountNo).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_account_no));
                    return false;
                }
                break;
            }
            case "CHQ": {

                if (MyUI.getText(R.id.etTermDate).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_term_date));
                    return false;
                }
                if (MyUI.getText(R.id.etCorporation).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_corporation));
                    return false;
                }
                if (MyUI.getText(R.id.etBranch).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_branch));
                    return false;
                }
                if (MyUI.getText(R.id.etChequeNo).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_cheque_no));
                    return false;
                }
                if (MyUI.getText(R.id.etAccountNo).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_account_no));
                    return false;
                }
                if (MyUI.getText(R.id.etBank).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_bank));
                    return false;
                }

                break;
            }
            case "PNOTE": {

                if (MyUI.getText(R.id.etTermDate).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_term_date));
                    return false;
                }
                if (MyUI.getText(R.id.etCorporation).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_corporation));
                    return false;
                }
                if (MyUI.getText(R.id.etPromissoryNoteNo).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_promissory_note_no));
                    return false;
                }
                break;
            }
            case "CC": {
                if (MyUI.getText(R.id.etExpireDate).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_expire_date));
                    return false;
                }
                if (MyUI.getText(R.id.etCreditCardNo).isEmpty()) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_credit_card_no));
                    return false;
                }
                if (MyUI.getSelectedItemKey(R.id.spBankCodes).equals("-1")) {
                    MyDialogs.showAlert(res.getString(R.string.please_check_bank));
                    return false;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Nothing happens unless MyApp.checkRunTime returns true and validation passes.
     */
    public void btnSaveClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                if (checkOrderMandatoryValues()) {
                    // Identity fields are set only on a first save: the customer, a newly
                    // generated code, and the in-route flag as "1" or "0". Later saves keep them
                    // unchanged.
                    if (collection.collectionCode.isEmpty()) {
                        collection.customerCode = customerCode;
                        collection.customerName = customer.customerName;
                        collection.generateCollectionCode();
                        if (isInRoute) {
                            collection.isInRoute = "1";
                        } else {
                            collection.isInRoute = "0";
                        }
                    }

                    // Every form field is copied back whatever the type, so values left in hidden
                    // rows are saved too.
                    collection.collectionType = MyUI.getSelectedItemKey(R.id.spCollectionTypes);
                    collection.amount = MyUI.getText(R.id.etAmount);
                    collection.description = MyUI.getText(R.id.etDescription);
                    collection.bank = MyUI.getText(R.id.etBank);
                    collection.branch = MyUI.getText(R.id.etBranch);
                    collection.termDate = MyUI.getText(R.id.etTermDate);
                    collection.creditCardType = MyUI.getSelectedItemKey(R.id.spCreditCardType);
                    collection.bankCode = MyUI.getSelectedItemKey(R.id.spBankCodes);
                    collection.chequeNo = MyUI.getText(R.id.etChequeNo);
                    collection.promissoryNoteNo = MyUI.getText(R.id.etPromissoryNoteNo);
                    collection.creditCardNo = MyUI.getText(R.id.etCreditCardNo);
                    collection.accountNo = MyUI.getText(R.id.etAccountNo);
                    collection.corporation = MyUI.getText(R.id.etCorporation);
                    collection.expireDate = MyUI.getText(R.id.etExpireDate);
                    collection.receiptNo = MyUI.getText(R.id.etReceiptNo);
                    // The ReturnValue decides the outcome; on failure its value text is shown as
                    // the alert.
                    ReturnValue rvSave = collection.saveCollection();
                    if (rvSave.isSucceed) {
                        // Three choices: return to the customer, print and then return, or stay on
                        // the screen.
                        MyDialogs.ask(null,
                                R.string.collection_was_saved_are_you_want_to_return_customer,
                                R.string.return_to_customer,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            me.finishThisActivity();
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                },
                                R.string.print_and_return_to_customer,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // print(true) closes the screen only after a
                                            // successful print.
                                            print(true);
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                },
                                R.string.no,
                                new DialogInterface.OnClickListener() {
                                    // Staying needs no action.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        // Runs right after the ask call. It refills the form from the saved
                        // collection and refreshes the buttons, so delete and print can now appear
                        // for the newly coded record.
                        populateCollectionDetails();
                        checkButtons();
                    } else
                        MyDialogs.showAlert(rvSave.value);
                    // The keyboard is hidden whether the save worked or not, but only when
                    // validation passed.
                    MyUI.hideKeyboard();
                }
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public void btnDeleteClick(View view) {
        try {
            if (MyApp.checkRunTime()) {
                // deleteOrder runs only when the user confirms; no listener is given for the other
                // answer.
                MyDialogs.ask(null,
                        R.string.are_you_sure_you_want_to_delete_order,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    deleteOrder();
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

    public void btnPrintClick(View view) {
        try {
if (MyApp.checkRunTime()) {
    // Printing from the button keeps the screen open afterwards.
    print(false);
}
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * The printing work is posted 100 ms later on this thread's looper, after the "printing" toast
     * is shown. A failed printer check or print, or an exception, is shown to the user.
     */
    public void print(Boolean _isCloseWhenPrinted)
    {
        MyDialogs.showToast(R.string.printing);
        // A printer check that fails with a "NOT OK:" message shows no alert here.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ReturnValue rtp = MyPrinter.checkPrinter();
                    if (rtp.isSucceed) {
                        ReturnValue rt = collection.printNow();
                        if (rt.isSucceed) {
                            MyDialogs.showToast(R.string.printed);
                            if (_isCloseWhenPrinted)
                                me.finishThisActivity();

                        } else {
                            MyDialogs.showAlert(rt.value);
                        }
                    } else if (!rtp.value.startsWith("NOT OK:")) {
                        // Connection failures were already shown by MyPrinter.
                        MyDialogs.showAlert(rtp.value);
                    }
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
            }
        }, 100);
    }

    /**
     * The returned message is shown in both cases, but the screen closes only after a successful
     * delete.
     */
    protected void deleteOrder() {
        ReturnValue rvDelete = collection.deleteCollection();

        if (rvDelete.isSucceed) {
            MyDialogs.showAlert(rvDelete.value);
            me.finishThisActivity();
        } else
            MyDialogs.showAlert(rvDelete.value);
    }

    /**
     * Uses the same unsaved-data confirmation as the back key, and closes only on yes.
     */
    public void btnReturnToCustomerClick(View view) {
        try {
            MyDialogs.ask(null,
                    R.string.if_is_there_unsaved_data_all_of_them_will_be_deleted_are_you_sure_go_back,
                    R.string.yes_i_am_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                me.finishThisActivity();
                            } catch (Exception e) {
                                MyDialogs.showAlert(e);
                            }
                        }
                    },
                    R.string.no_stay_here, null);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public void etTermDateClick(View view) {
        try {
            // The picker opens on the date parsed from the field's current text. The chosen date
            // is written back as a readable date string, and errors inside the callback are
            // logged, not shown.
            MyDatePickerDialog newFragment = new MyDatePickerDialog();
            newFragment.setup(cl.getDateTime(MyUI.getText(R.id.etTermDate)),
                    new MyCallable() {
                        @Override
                        public void call(final Date _date) {
                            try {
                                MyUI.setText(R.id.etTermDate,
                                        cl.getReadableDateString(_date));
                            } catch (Exception e) {
                                MyLog.addToErrorLog(e);
                            }
                        }
                    });
            // Both date pickers use the same fragment tag, "datePicker".
            newFragment.show(getFragmentManager(), "datePicker");
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public void etExpireDateClick(View view) {
        try {
            // Works like etTermDateClick but reads and writes the expiry date field.
            MyDatePickerDialog newFragment = new MyDatePickerDialog();
            newFragment.setup(cl.getDateTime(MyUI.getText(R.id.etExpireDate)),
                    new MyCallable() {
                        @Override
                        public void call(final Date _date) {
                            try {
                                MyUI.setText(R.id.etExpireDate,
                                        cl.getReadableDateString(_date));
                            } catch (Exception e) {
                                MyLog.addToErrorLog(e);
                            }
                        }
                    });
            newFragment.show(getFragmentManager(), "datePicker");
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirmation applies only to the back key, which is consumed here so that the screen
        // stays until the answer is yes. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                MyDialogs.ask(null,
                        R.string.if_is_there_unsaved_data_all_of_them_will_be_deleted_are_you_sure_go_back,
                        R.string.yes_i_am_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    me.finishThisActivity();
                                } catch (Exception e) {
                                    MyDialogs.showAlert(e);
                                }
                            }
                        },
                        R.string.no_stay_here, null);
            } catch (Exception e) {
                MyDialogs.showAlert(e);
            }
            // Returning true stops the base class from closing the screen before the user answers.
            return true;
        }
        // Keys other than back get the base class's default handling.
        return super.onKeyDown(keyCode, event);
    }
}
