/*
 * Shows the competitor products of one product category for one customer and lets the user enter
 * competitor buying prices, selling prices and notes for them. onCreate loads the customer and
 * fills the product list. Tapping a product builds a grid in llProductDetails with a header row
 * followed by one row per product detail. Save reads that grid back by child position, validates
 * it with checkSaveControls and stores each row under a code made from customer, product and
 * detail ID. Delete removes records by the same code prefix, and after either action the grid and
 * list are rebuilt.
 */
package com.talvivan.mobile.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyEditText;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Competitor;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityCompetitor extends MyActivity{
    /**
     * Defaults to true when the intent has no extra and is passed to Customer.getCustomer to
     * choose where the customer is looked up.
     */
    boolean isInRoute = true;
    /**
     * Only read in onActivityResult, where it gates the reload for request code 6.
     */
    boolean isInNewCustomerList = false;
    String customerCode = "";
    /**
     * Set by populateProductDetailsByProductID and used to build every competitor code for save,
     * delete and button checks.
     */
    String selectedProductID = "";
    String selectedProductCategoryID = "";
    Customer customer = null;
    /**
     * Positions match the list view rows, so onListViewItemClick can index it with the clicked
     * position.
     */
    List<MyData> lstProducts = new ArrayList<>();
    List<Competitor> competitorProducts =  null;
    List<Competitor> competitorProductDetails =  null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_competitor,R.menu.activity_customer);
            // Save and Delete stay hidden until a product is chosen and
            // checkDeleteButtonVisibility decides.
            MyUI.setVisibility(R.id.btnSave,View.GONE);
            MyUI.setVisibility(R.id.btnDelete,View.GONE);

            Intent intent = this.getIntent();
            customerCode = intent.getStringExtra("customerCode");
            isInRoute = intent.getBooleanExtra("isInRoute",true);
            selectedProductCategoryID = intent.getStringExtra("selectedProductCategoryID");

            // Without a customer code the activity closes and nothing is loaded.
            if(customerCode == null || customerCode.isEmpty()) {
                finishThisActivity();
                return;
            }

            Customer cst = new Customer();
            // The customer must be loaded before generateHeaderTexts, which reads
            // customer.customerName.
            customer = cst.getCustomer(customerCode,isInRoute);

            populateProducts();

            MyListeners.setListViewItemOnClick(R.id.lvProducts);

            // A header failure is reported separately, so the product list filled above remains
            // usable.
            try {
                generateHeaderTexts();
            } catch(Exception ex){
                MyDialogs.showAlert(ex);
            }

        }catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts(){
        Competitor comp = new Competitor();
        String selectedProductCategory = comp.getCompetitorProductCategoryByID(this.selectedProductCategoryID);
        // The title holds two lines, the customer name and the category name, joined by an HTML
        // line break.
        MyUI.setText(R.id.header,R.id.tvTitle,Html.fromHtml(this.customer.customerName + "<br>" + selectedProductCategory,Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {
        // Clicks are ignored when MyApp.checkRunTime returns false.
        if(!MyApp.checkRunTime()) return;

        // Valid because populateProducts rebuilds lstProducts and the adapter together, keeping
        // positions aligned.
        MyData mdSelectedProduct = lstProducts.get(_position);
        String selectedProductID = mdSelectedProduct.key;

        populateProductDetailsByProductID(selectedProductID);
    }

    /* draw menu */
    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        try {
            getMenuInflater().inflate(R.menu.activity_customer, _menu);
            return true;
        } catch(Exception ex) {
            MyDialogs.showAlert(ex);
            return false;
        }
    }

    /* menu clicks */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The item with ID -1 is consumed here and all other items go to the base class.
            if (item.getItemId() == -1) {
                return true;
            }

            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
            return super.onOptionsItemSelected(item);
        }
    }

    public void populateProducts() {
        try {
            // A fresh list on each call keeps old entries from surviving a refresh after save or
            // delete.
            lstProducts = new ArrayList<>();

            competitorProducts = Competitor.getCompetitorProductListsByProductCategory(this.selectedProductCategoryID,this.customerCode);

            for (Competitor cstCompetitor : competitorProducts) {
                // Products flagged "1" are wrapped in green font markup that the HTML adapter
                // renders, marking those that already have saved prices. A null flag throws and is
                // reported by the catch below.
                if(cstCompetitor.isSavedBefore.equals("1"))
                    lstProducts.add(new MyData(cstCompetitor.competitorProductID,
                            "<font color='#00A000'>" + cstCompetitor.competitorProductName + "</font>"));
                else
                    lstProducts.add(new MyData(cstCompetitor.competitorProductID,
                            cstCompetitor.competitorProductName));
            }
            MyUI.setHtmlAdapter(R.id.lvProducts, lstProducts, R.layout.item_default);
        } catch(Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    protected void populateProductDetailsByProductID(String _productID){
        try{
            // Save is shown here, but checkDeleteButtonVisibility may hide it again right after.
            MyUI.setVisibility(R.id.btnSave,View.VISIBLE);
            Competitor comp = new Competitor();
            // The field must be set before checkDeleteButtonVisibility, which builds its codes
            // from it.
            this.selectedProductID = _productID;
            checkDeleteButtonVisibility();
            competitorProductDetails = comp.getCompetitorProductDetailsByProductID(_productID,this.customerCode);
            LinearLayout llProductDetails = (LinearLayout) findViewById(R.id.llProductDetails);
            // Clearing first makes each call replace the grid. Save and delete call this with "-1"
            // to reload the grid for that ID.
            llProductDetails.removeAllViews();

            boolean isEditable = true;

            // The header row is child 0, which is why checkSaveControls and btnSaveClick start
            // their loops at index 1.
            LinearLayout llProductHeader = MyUI.createLinearLayoutH(llProductDetails, true);
            MyUI.createTextView(R.string.product_name_title,llProductHeader,new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp300),LinearLayout.LayoutParams.WRAP_CONTENT));
            MyUI.createTextView(R.string.buying_price,llProductHeader,new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp100), cl.getDimenByID(R.dimen.rowHeight)));
            MyUI.createTextView(R.string.selling_price,llProductHeader,new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp100), cl.getDimenByID(R.dimen.rowHeight)));
            MyUI.createTextView(R.string.description_title,llProductHeader,new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp300), cl.getDimenByID(R.dimen.rowHeight)));
            for(Competitor sProductDetail : competitorProductDetails) {

                // Each row's children are name (0), buying price (1), selling price (2) and
                // description (3). btnSaveClick and checkSaveControls read them back by these
                // indexes.
                LinearLayout llProductRow = MyUI.createLinearLayoutH(llProductDetails, isEditable);

                TextView tvProductName = MyUI.createTextView(sProductDetail.competitorProductDetailName, llProductRow, new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp300),LinearLayout.LayoutParams.WRAP_CONTENT));
                // The detail ID is stored as the label's view ID so btnSaveClick can recover it
                // with cl.getStr(getId()).
                tvProductName.setId(cl.getInt(sProductDetail.competitorProductDetailID));

                MyEditText etBuyingPrice = MyUI.createEditText(sProductDetail.buyingPrice, isEditable, llProductRow, new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp100), cl.getDimenByID(R.dimen.rowHeight)));
                etBuyingPrice.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );

                // The companies are split on ';' and their quotes are stripped before matching.
                // For example, "'A';'B'" gives A and B, and a row whose oilCompanyName is A gets a
                // disabled buying price field. Disabled rows skip the buying price check and are
                // saved on selling price alone.
                String selectedCompanies = Competitor.getSelectedCompanies();
                if(!Objects.equals(selectedCompanies, "")) {
                    String[] companyNames = selectedCompanies.split(";");
                    for (String item : companyNames) {
                        if (sProductDetail.oilCompanyName.equals(item.replace("'", "")))
                            etBuyingPrice.setEnabled(false);
                    }
                }

                MyEditText etSellingPrice = MyUI.createEditText(sProductDetail.sellingPrice, isEditable, llProductRow, new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp100), cl.getDimenByID(R.dimen.rowHeight)));
                etSellingPrice.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );

                MyUI.createEditText(sProductDetail.priceDescription,isEditable,llProductRow,new LinearLayout.LayoutParams(cl.getDimenByID(R.dimen.dp300), cl.getDimenByID(R.dimen.rowHeight)));
            }
        } catch(Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    protected boolean checkSaveControls(){
        LinearLayout llProductDetails = (LinearLayout) findViewById(R.id.llProductDetails);
        int childCount = llProductDetails.getChildCount();
        // Index 0 is the header row, which has no edit fields.
        for (int i = 1; i < childCount; i++) {
            View v = llProductDetails.getChildAt(i);
            LinearLayout llProductDetailItems =  (LinearLayout) v;

            EditText etBuyingPrice = (EditText) llProductDetailItems.getChildAt(1);
            EditText etSellingPrice = (EditText) llProductDetailItems.getChildAt(2);
            String buyingPrice = etBuyingPrice.getText().toString();
            String sellingPrice = etSellingPrice.getText().toString();

            // Only rows with an enabled buying price are compared. Buying "12" with selling "10"
            // returns false at the first such row.
            if(etBuyingPrice.isEnabled() &&(cl.getCorrectedDouble(buyingPrice) > cl.getCorrectedDouble(sellingPrice)))
                return false;
        }

        return true;
    }

    // region Events
    public void btnReturnToRouteListClick(View view) {
        try{
            finishThisActivity();
        }catch(Exception e){
            MyDialogs.showAlert(e);
        }
    }

    public void btnSaveClick(View view) {
        try{
            Competitor cmp = new Competitor();
            LinearLayout llProductDetails = (LinearLayout) findViewById(R.id.llProductDetails);
            int childCount = llProductDetails.getChildCount();
            String customerCode = this.customer.customerCode,customerName = this.customer.customerName, competitorSegment = this.customer.competitorSegment,customerCityID = this.customer.customerCityID;

            // Validation runs before the loop, so one bad row stops every row from being saved.
            if(!checkSaveControls()){
                MyDialogs.showAlert(res.getString(R.string.buying_price_can_not_higher_than_selling_price_please_check_all_records));
                return;
            }

            // A single Competitor object is reused; every field is overwritten for each row before
            // saveCompetitor.
            for (int i = 1; i < childCount; i++) {
                View v = llProductDetails.getChildAt(i);
                LinearLayout llProductDetailItems =  (LinearLayout) v;
                TextView tvProductDetail = (TextView) llProductDetailItems.getChildAt(0);
                EditText etBuyingPrice = (EditText) llProductDetailItems.getChildAt(1);
                EditText etSellingPrice = (EditText) llProductDetailItems.getChildAt(2);
                EditText etPriceDescription = (EditText) llProductDetailItems.getChildAt(3);

                String productDetailNameWithOilCompany = tvProductDetail.getText().toString();
                String productDetailID = cl.getStr(tvProductDetail.getId());
                // The stored name comes from the detail ID, while the label text, which combines
                // detail and oil company, is used below to look up the oil company ID and name.
                String productDetailName = cmp.getProductDetailNameByProductDetailID(productDetailID);
                String buyingPrice = etBuyingPrice.getText().toString(), sellingPrice = etSellingPrice.getText().toString(),priceDescription = etPriceDescription.getText().toString();


                String oilCompanyID = cmp.getOilCompanyIDByProductDetailAndOilCompanyName(productDetailNameWithOilCompany);
                String oilCompanyName = cmp.getOilCompanyNameByProductDetailAndOilCompanyName(productDetailNameWithOilCompany);

                // For customer C1, product P5 and detail D9 the code is "Competitor-C1-P5-D9".
                // Delete and the button checks use the prefix "Competitor-C1-P5-".
                cmp.competitorCode = "Competitor-" + customerCode + "-" + this.selectedProductID + "-" + productDetailID;
                cmp.competitorProductID = this.selectedProductID;
                cmp.competitorProductDetailID = productDetailID;
                cmp.competitorProductDetailName = productDetailName;
                cmp.distributorCode = MyAppCore.getString("distributorCode","");
                cmp.oilCompanyID = oilCompanyID;
                cmp.oilCompanyName = oilCompanyName;
                cmp.customerCode = customerCode;
                cmp.customerName = customerName;
                cmp.customerSegmentName = competitorSegment;
                cmp.customerCityID = customerCityID;
                cmp.buyingPrice = buyingPrice;
                cmp.sellingPrice = sellingPrice;
                cmp.priceDescription = priceDescription;
                // With buying price locked, a row is saved only when its selling price is above 0.
                if(!etBuyingPrice.isEnabled()) {
                    if (cl.getCorrectedDouble(sellingPrice) > 0)
                        cmp.saveCompetitor();
                }else{
                    // Otherwise at least one price must be above 0 and selling must not be below
                    // buying. Buying 0 with selling 0 is skipped; buying 5 with selling 7 is
                    // saved.
                    if ((cl.getCorrectedDouble(buyingPrice) > 0 || cl.getCorrectedDouble(sellingPrice) > 0) && cl.getCorrectedDouble(sellingPrice) >= cl.getCorrectedDouble(buyingPrice))
                        cmp.saveCompetitor();
                }
            }
            // Reloading for "-1" rebuilds the grid, and that rebuild sets Save visible, so Save is
            // hidden again afterwards.
            populateProductDetailsByProductID("-1");
            MyDialogs.showAlert(res.getString(R.string.competitor_was_saved));
            MyUI.setVisibility(R.id.btnSave, View.GONE);
            // The list is rebuilt so the green markers reflect the rows just saved.
            populateProducts();
        }catch(Exception e){
            MyDialogs.showAlert(e);
        }
    }

    public void btnDeleteClick(View view) {
        try{
            Competitor cmp = new Competitor();
            String customerCode = this.customer.customerCode;

            // The prefix has no detail ID, so it covers every detail row saved for the selected
            // product.
            String competitorCode = "Competitor-" + customerCode + "-" + this.selectedProductID + "-";
            cmp.deleteCompetitor(competitorCode);

            MyDialogs.showAlert(res.getString(R.string.competitor_deleted));
            this.populateProducts();
            this.populateProductDetailsByProductID("-1");
        } catch(Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        try {
            super.onActivityResult(_requestCode,_resultCode,_data);

            // The header is rebuilt whenever another screen returns here.
            this.generateHeaderTexts();

            // Request code 0 always reloads the list; code 6 reloads only when isInNewCustomerList
            // is true.
            if(_requestCode == 0){
                this.populateProducts();
            }else if(_requestCode == 6 && this.isInNewCustomerList){
                this.competitorProducts = null;
                this.populateProducts();
            }

        } catch(Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    protected void checkDeleteButtonVisibility(){
        Competitor comp = new Competitor();
        String competitorCode = "Competitor-" + this.customerCode + "-" + this.selectedProductID + "-";
        boolean visibleStatus = comp.checkisHasDeleteCompetitor(competitorCode);
        // Delete is hidden first and shown only when a record exists under the product's code
        // prefix.
        MyUI.setVisibility(R.id.btnDelete,View.GONE);
        if(visibleStatus)
            MyUI.setVisibility(R.id.btnDelete,View.VISIBLE);

        // Save defaults to visible and is hidden when the check on the "T-" prefixed code returns
        // true.
        boolean saveVisibility = comp.checkisHasSaveCompetitor("T-" + competitorCode);
        MyUI.setVisibility(R.id.btnSave,View.VISIBLE);
        if(saveVisibility)
            MyUI.setVisibility(R.id.btnSave,View.GONE);
    }

    // endregion End
}
