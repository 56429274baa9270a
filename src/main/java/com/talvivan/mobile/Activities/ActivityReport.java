/*
 * Shows one of two tables, chosen by the "type" intent extra: a daily summary per customer of
 * orders, collections, sales orders and return invoices with a subtotal row, or a searchable
 * product price list for the price list picked in a spinner. onCreate wires the spinner listener
 * first. It then either fills the spinner, which in turn calls populateDetails, or calls
 * populateDetails directly. Both tables feed a SimpleAdapter whose first row is a header map and
 * whose rows are maps keyed column0 onward. The productPriceList field holds the last chosen price
 * list key, and lstProductPriceLists holds the spinner entries in display order.
 */
package com.talvivan.mobile.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Collection;
import com.talvivan.mobile.Models.CurrencyRate;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Order;
import com.talvivan.mobile.Models.ProductPriceList;
import com.talvivan.mobile.Models.ProductToOrder;
import com.talvivan.mobile.Models.ReturnInvoice;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivityReport extends MyActivity {

    /**
     * Only productPriceListID of this object is used here; it records which price list is shown,
     * so choosing the same entry again is ignored.
     */
    ProductPriceList productPriceList = new ProductPriceList();
    /**
     * Spinner entries; a spinner position is used as an index into this list, so it must stay in
     * the same order as the adapter built from it.
     */
    List<MyData> lstProductPriceLists = new ArrayList<MyData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_report);

            Spinner spProductPriceList = (Spinner) findViewById(R.id.spProductPriceList);
            // Registered before anything is populated, so selections made while the spinner is
            // being filled also reach this listener.
            spProductPriceList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    MyData md = lstProductPriceLists.get(position);

                    // The equality check turns a reselection of the current list, such as one
                    // fired when the spinner is filled and its selection set, into a no-op instead
                    // of a rebuild.
                    if (!productPriceList.productPriceListID.equals(md.key)) {
                        productPriceList.productPriceListID = md.key;

                        SearchView svProducts = (SearchView) me.findViewById(R.id.svProducts);
                        // Clearing the query without submitting keeps the old filter text from
                        // carrying over to the newly chosen price list.
                        svProducts.setQuery("", false);

                        ListView lvData = (ListView) findViewById(R.id.lvData);
                        // Detaching the adapter empties the list at once; populateDetails then
                        // attaches a new one.
                        lvData.setAdapter(null);

                        populateDetails();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // With nothing selected, the first entry is taken as current, without
                    // rebuilding the list.
                    MyData md = lstProductPriceLists.get(0);
                    productPriceList.productPriceListID = md.key;
                }
            });

            Intent i = getIntent();
            String type = i.getStringExtra("type");

            // For the price list report the spinner must be filled first, since populateDetails
            // reads the selected key from it; populateProductPriceLists calls populateDetails
            // itself.
            if (type != null && type.equals("productPriceList"))
                populateProductPriceLists();
            else
                populateDetails();

            generateHeaderTexts();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        Intent i = getIntent();

        // The header title is set only when a "title" extra was passed; otherwise the layout's own
        // text stays.
        if (i.getStringExtra("title") != null)
            MyUI.setText(R.id.header, R.id.tvTitle, i.getStringExtra("title"));
    }

    /**
     * Rebuilds the visible report from the intent's "type" extra; any type other than
     * "dailyReport" or "productPriceList" only sets the subtitle and hides the price list
     * controls, leaving the list as it was.
     */
    public void populateDetails() {
        Intent i = getIntent();
        String type = i.getStringExtra("type");

        // A "title" extra takes precedence over "subTitle"; with neither, the subtitle line is
        // hidden.
        if (i.getStringExtra("title") != null) {
            MyUI.setText(R.id.txtSubTitle, i.getStringExtra("title"));
            MyUI.setVisibility(R.id.txtSubTitle, View.VISIBLE);
        } else if (i.getStringExtra("subTitle") != null) {
            MyUI.setText(R.id.txtSubTitle, i.getStringExtra("subTitle"));
            MyUI.setVisibility(R.id.txtSubTitle, View.VISIBLE);
        } else
            MyUI.setVisibility(R.id.txtSubTitle, View.GONE);

        // The price list row and the search box start hidden and are shown again only in the price
        // list branch.
        MyUI.setVisibility(R.id.trPriceList, View.GONE);

        SearchView svProducts = (SearchView) findViewById(R.id.svProducts);
        MyUI.setVisibility(R.id.svProducts, View.GONE);

        if (type != null && type.equals("dailyReport")) {
            // The symbol is prefixed with a space and placed before every amount in the data rows
            // and the footer.
            String defaultCurrencySymbol = " " + CurrencyRate.getCurrentCurrencySymbol();

            ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> mapHeader = new HashMap<String, String>();
            mapHeader.put("column0", res.getString(R.string.customer_title));
            mapHeader.put("column1", res.getString(R.string.total_of_orders));
            mapHeader.put("column2", res.getString(R.string.total_of_orders_with_tax));
            mapHeader.put("column3", res.getString(R.string.total_of_collections));
            mapHeader.put("column4", res.getString(R.string.total_of_sales_order));
            mapHeader.put("column5", res.getString(R.string.totals_of_return_invoice));

            // The header is the list's first row and uses the same item layout as the data rows.
            myList.add(mapHeader);

            List<String> customerCodes = Customer.getProcessedCustomers();

            double totalPrice = 0;
            double totalPriceWithTax = 0;
            double totalCollectionPrice = 0;
            double totalSalesOrder = 0;
            double totalReturnInvoice = 0;

            // Each processed customer becomes one row; its four document lists are summed
            // separately, and the sums are then added to the grand totals for the footer.
            for (String customerCode : customerCodes) {
                String customerName = "";

                double totalPriceOfCustomer = 0;
                double totalPriceWithTaxOfCustomer = 0;
                double totalCollectionPriceOfCustomer = 0;
                double totalSalesOrderPriceOfCustomer = 0;
                double totalReturnInvoicePriceOfCustomer = 0;

                Order or = new Order();
                List<Order> orders = or.getOrders(customerCode);

                for (Order cstOrder : orders) {
                    // The name shown comes from whichever record of the four lists is read last; a
                    // customer with no records at all gets an empty name but still a row of zero
                    // totals.
                    customerName = cstOrder.customerName;
                    totalPriceOfCustomer += cstOrder.getDefaultCurrencyTotal();
                    totalPriceWithTaxOfCustomer += cstOrder.getDefaultCurrencyTotalWithTax();
                }

                Collection co = new Collection();
                List<Collection> collections = co.getCollections(customerCode);

                for (Collection cstCollection : collections) {
                    customerName = cstCollection.customerName;
                    totalCollectionPriceOfCustomer += cl.getCorrectedDouble(cstCollection.amount);
                }

                Order so = new Order();
                List<Order> salesOrders = so.getSalesOrders(customerCode);

                for (Order cstSalesInvoice : salesOrders) {
                    customerName = cstSalesInvoice.customerName;
                    totalSalesOrderPriceOfCustomer += cstSalesInvoice.getDefaultCurrencyTotal();
                }

                ReturnInvoice ri = new ReturnInvoice();
                List<ReturnInvoice> returnInvoices = ri.getReturnInvoices(customerCode);

                for (ReturnInvoice returnInvoice : returnInvoices) {
                    customerName = returnInvoice.customerName;
                    totalReturnInvoicePriceOfCustomer += returnInvoice.getTotal();
                }

                // Long names are cut: a 50-character name becomes its first 39 characters plus
                // "...", 42 characters in all.
                if (customerName.length() > 40)
                    customerName = customerName.substring(0, 39) + "...";

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("column0", customerName);
                map.put("column1", defaultCurrencySymbol + cl.getFormattedStr(totalPriceOfCustomer));
                map.put("column2", defaultCurrencySymbol + cl.getFormattedStr(totalPriceWithTaxOfCustomer));
                map.put("column3", defaultCurrencySymbol + cl.getFormattedStr(totalCollectionPriceOfCustomer));
                map.put("column4", defaultCurrencySymbol + cl.getFormattedStr(totalSalesOrderPriceOfCustomer));
                map.put("column5", defaultCurrencySymbol + cl.getFormattedStr(totalReturnInvoicePriceOfCustomer));

                myList.add(map);

                totalPrice += totalPriceOfCustomer;
                totalPriceWithTax += totalPriceWithTaxOfCustomer;
                totalCollectionPrice += totalCollectionPriceOfCustomer;
                totalSalesOrder += totalSalesOrderPriceOfCustomer;
                totalReturnInvoice += totalReturnInvoicePriceOfCustomer;
            }

            HashMap<String, String> mapFooter = new HashMap<String, String>();
            mapFooter.put("column0", cl.getStrByID(R.string.sub_total));
            mapFooter.put("column1", defaultCurrencySymbol + cl.getFormattedStr(totalPrice));
            mapFooter.put("column2", defaultCurrencySymbol + cl.getFormattedStr(totalPriceWithTax));
            mapFooter.put("column3", defaultCurrencySymbol + cl.getFormattedStr(totalCollectionPrice));
            mapFooter.put("column4", defaultCurrencySymbol + cl.getFormattedStr(totalSalesOrder));
            mapFooter.put("column5", defaultCurrencySymbol + cl.getFormattedStr(totalReturnInvoice));

            // The subtotal row is added last so it sits under all customer rows.
            myList.add(mapFooter);

            SimpleAdapter saData = new SimpleAdapter(this, myList, R.layout.item_record_of_daily_report,
                    new String[]{"column0", "column1", "column2", "column3", "column4", "column5"},
                    new int[]{R.id.column0, R.id.column1, R.id.column2, R.id.column3, R.id.column4, R.id.column5});

            ListView lvData = (ListView) findViewById(R.id.lvData);
            lvData.setAdapter(saData);
        } else if (type != null && type.equals("productPriceList")) {
            MyUI.setVisibility(R.id.trPriceList, View.VISIBLE); MyUI.setVisibility(R.id.svProducts, View.VISIBLE);
            svProducts.setQueryHint(res.getString(R.string.please_enter_product_name_or_product_code_to_search));

            // The price list is read from the spinner, not from the productPriceList field, so the
            // spinner must already hold its entries and selection.
            String selectedProductPriceListID = MyUI.getSelectedItemKey(R.id.spProductPriceList);
            // Products are loaded once per call; the search listener below filters this captured
            // list in memory instead of querying again.
            final List<ProductToOrder> productsToOrder = ProductToOrder.getProductsToOrder(selectedProductPriceListID);

            final HashMap<String, String> mapHeader = new HashMap<String, String>();
            mapHeader.put("column0", res.getString(R.string.product));
            mapHeader.put("column1", res.getString(R.string.list_price_title));
            mapHeader.put("column2", res.getString(R.string.net_price_title));
            mapHeader.put("column3", res.getString(R.string.stock_title));

            final ListView lvData = (ListView) findViewById(R.id.lvData);

            // The same locale is used on both sides of the comparison so that case folding
            // matches.
            final Locale locale = Locale.getDefault();

            // Setting a new listener on each call replaces the one registered for the previously
            // selected price list.
            svProducts.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning true marks the submit as handled, so the SearchView takes no
                    // default action; filtering happens only on text change.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // An empty query matches every product, since any string contains the
                        // empty string, so clearing the box shows the whole list.
                        String s = newText.toLowerCase(locale);

                        ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
                        // The same header map instance is the first row of every filtered list.
                        myList.add(mapHeader);

                        for (ProductToOrder productToOrder : productsToOrder) {
                            // A product is kept when the query appears anywhere in its name or its
                            // code, ignoring case; typing "ab" keeps both a product named "Cable"
                            // and one coded "AB-12".
                            if (productToOrder.productName.toLowerCase(locale).contains(s) || productToOrder.productCode.toLowerCase(locale).contains(s)) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("column0", productToOrder.productName);
                                map.put("column1", productToOrder.priceListSymbol + " " + cl.getFormattedStr(productToOrder.productPrice));
                                map.put("column2", productToOrder.priceListSymbol + " " + cl.getFormattedStr(productToOrder.productNetPrice));
                                map.put("column3", cl.getStrByID(R.string.unit_value_with_symbol, cl.getFormattedStr(productToOrder.productStock), productToOrder.productUnitName));

                                myList.add(map);
                            }
                        }

                        SimpleAdapter saData = new SimpleAdapter(me, myList, R.layout.item_record_of_price_list,
                                new String[]{"column0", "column1", "column2", "column3"},
                                new int[]{R.id.column0, R.id.column1, R.id.column2, R.id.column3});

                        // A new adapter is built on every change of text, so the list always shows
                        // exactly the current matches under the header.
                        lvData.setAdapter(saData);
                    } catch (Exception ex) {
                        MyDialogs.showAlert(ex);
                    }
                    return true;
                }
            });

            // SearchView reports a change only when the text differs, so setting a non-empty text
            // and then the empty one makes the listener run even if the box was already empty,
            // leaving the unfiltered list on screen.
            svProducts.setQuery("clear", true);
            svProducts.setQuery("", true);
        }
    }

    public void populateProductPriceLists() {
        try {
            // A fresh list replaces the old one so that spinner positions and list indices match
            // after a reload.
            lstProductPriceLists = new ArrayList<MyData>();

            List<ProductPriceList> lst = ProductPriceList.getProductPriceLists();

            for (ProductPriceList productPriceList : lst)
                lstProductPriceLists.add(new MyData(productPriceList.productPriceListID, productPriceList.productPriceListName));

            MyUI.setAdapter(R.id.spProductPriceList, lstProductPriceLists);
            MyUI.setSelection(R.id.spProductPriceList, lstProductPriceLists, "-1");

            // Details are built after the adapter and selection are set, because populateDetails
            // reads the spinner's selected key.
            populateDetails();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * It is public with a single View parameter, the form a layout's android:onClick handler
     * needs, and it closes this screen.
     */
    public void btnReturnToBackClick(View v) {
        try {
            me.finishThisActivity();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }
}
