/*
 * Builds the customer list from the route and from the phone's new customers in the chosen sort
 * order, and sends a tap through a chooser of per-customer screens. Three parallel arrays map each
 * chooser entry to its title, screen class and record-code extra; chooseSavedRecord,
 * chooseCompetitorProductCategory and openPromoterCustomer each end in startActivityForResult.
 * Every return lands in onActivityResult, which rebuilds the list, and most entries first pass
 * MyApp.checkRunTime.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Case;
import com.talvivan.mobile.Models.Collection;
import com.talvivan.mobile.Models.Competitor;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.CustomerTask;
import com.talvivan.mobile.Models.Opportunity;
import com.talvivan.mobile.Models.Survey;
import com.talvivan.mobile.Promoter.ActivityPromoterCustomer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.SalesManager.ActivityLiveOrders;
import com.talvivan.mobile.Utilities.DailyData;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.ViewHolders.RouteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the route's customers followed by the new customers made on the phone, in the
 * chosen order. A customer opens a chooser of the screens that work on a customer; the title
 * menu leads to the other screens.
 */
public class ActivityRoute extends MyActivity {
    /**
     * Request codes for the screens started here and for the network check of a manual download; a
     * return with RequestCodeNetwork retries downloadDailyData.
     */
    static final int RequestCodeCustomerScreen = 1;
    static final int RequestCodeCollection = 2;
    static final int RequestCodeNewCustomer = 3;
    static final int RequestCodeNetwork = 4;
    static final int ResultCodeOnlinePayment = 7;

    /**
     * Index i here is row i of the list, which onListViewItemClick relies on; the list is replaced
     * only after a full rebuild succeeds.
     */
    List<Customer> customers = new ArrayList<>();
    /**
     * One of "SortingNo", "Name" or "Proximity"; any other value sorts by SortingNo.
     */
    String sortType = "SortingNo";

    // Chooser entries, in the order of the screens below; null marks the competitor and promoter
    // entries, which ask one more question first.
    final int[] customerScreenTitles = {R.string.route_case, R.string.route_collection, R.string.route_customer_task,
            R.string.route_opportunity, R.string.route_survey, R.string.route_competitor_prices, R.string.route_promoter_customer};
    /**
     * The arrays are parallel: index i of each belongs to the same chooser entry, so a new screen
     * needs an entry at the same index in all three. onListViewItemClick recognises the two
     * entries without a class by their titles.
     */
    final Class<?>[] customerScreens = {ActivityCase.class, ActivityCollection.class, ActivityCustomerTask.class,
            ActivityOpportunity.class, ActivitySurvey.class, null, null};
    // The extra each screen reads to show a saved record, in the same order.
    final String[] customerScreenCodeExtras = {"caseCode", "collectionCode", "taskOfCustomerID", "opportunityCode", null, null, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_route, R.menu.activity_route);
            populateCustomers();
            // Taps reach onListViewItemClick through MyListeners, which catches and shows any
            // exception thrown from it.
            MyListeners.setListViewItemOnClick(R.id.lvCustomers);
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        // The title shows the user's long name and the number of customers in both groups.
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.route_title, MyAppCore.getString("userLongName", ""), customers.size()));
    }

    /**
     * Reads the route from the daily database and the new customers from their XML files, and
     * sorts each group; the new customers come after the route. Proximity needs a known location
     * (isAvailableLocation says when there is none), otherwise the list stays as it is.
     */
    public void populateCustomers() {
        try {
            Location currentLocation = null;
            // Only the Proximity sort needs a location, read before any list; the other sorts
            // leave currentLocation null, and sortCustomers passes it on only for Proximity.
            if (sortType.equals("Proximity")) {
                currentLocation = MyLocation.getLastKnownLocation(false);
                if (currentLocation == null) return;
            }
            Customer cst = new Customer();
            // Each group is sorted on its own, so a new customer never moves in among the route's
            // customers; addAll needs the list returned for the route to be modifiable.
            List<Customer> allCustomers = sortCustomers(cst.getCustomers(true), currentLocation);
            allCustomers.addAll(sortCustomers(cst.getNewCustomers(), currentLocation));
            // Assigned only after both groups are built, so an exception above keeps the previous
            // list matching what the screen shows.
            customers = allCustomers;

            ((ListView) findViewById(R.id.lvCustomers)).setAdapter(new RouteAdapter(this, customers));
            generateHeaderTexts();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    private List<Customer> sortCustomers(List<Customer> _customers, Location _currentLocation) {
        Customer cst = new Customer();
        if (sortType.equals("Name")) return cst.getCustomersSortedByName(_customers);
        if (sortType.equals("Proximity")) return cst.getCustomersSortedByProximity(_customers, _currentLocation);
        return cst.getCustomersSortedBySortingNo(_customers);
    }

    public void btnSortBySortingNoClick(View view) {
        // Each sort button sets sortType and rebuilds the whole list from storage.
        sortType = "SortingNo";
        populateCustomers();
    }

    public void btnSortByNameClick(View view) {
        sortType = "Name";
        populateCustomers();
    }

    public void btnSortByProximityClick(View view) {
        sortType = "Proximity";
        populateCustomers();
    }

    public void btnNewCustomerClick(View view) {
        try {
            if (MyApp.checkRunTime())
                startActivityForResult(new Intent(getBaseContext(), ActivityCreateCustomer.class), RequestCodeNewCustomer);
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    public void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID) {
        // Past the allowed run time, checkRunTime sends the user to the login screen and no
        // chooser opens.
        if (!MyApp.checkRunTime()) return;

        // final so the chooser's listener can still use the customer after this method returns;
        // the position is the row index into customers.
        final Customer customer = customers.get(_position);
        String[] items = new String[customerScreenTitles.length];
        // Titles are taken from the parallel array, so which in the listener below is also the
        // index into customerScreens and customerScreenCodeExtras.
        for (int i = 0; i < items.length; i++) items[i] = res.getString(customerScreenTitles[i]);

        MyDialogs.askToChooseOne(customer.customerName, null, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Order matters: the two entries without a class are matched first by title; a
                    // survey is refused when the customer has none or has already answered, and
                    // anything else goes on to the saved-record step.
                    if (customerScreenTitles[which] == R.string.route_competitor_prices) {
                        chooseCompetitorProductCategory(customer);
                    } else if (customerScreenTitles[which] == R.string.route_promoter_customer) {
                        openPromoterCustomer(customer);
                    } else if (customerScreens[which] == ActivitySurvey.class && customer.getSurveysOfCustomer().isEmpty()) {
                        MyDialogs.showAlert(R.string.route_no_survey);
                    } else if (customerScreens[which] == ActivitySurvey.class && Survey.isAlreadyAnswered(customer.customerCode)) {
                        MyDialogs.showAlert(R.string.route_survey_already_answered);
                    } else {
                        chooseSavedRecord(which, customer);
                    }
                } catch (Exception ex) {
                    MyDialogs.showAlert(ex);
                }
            }
        });
    }

    /**
     * Adds the two extras that every customer screen reads; callers add the record code or
     * category themselves.
     */
    private Intent getCustomerIntent(Class<?> _screen, Customer _customer) {
        Intent myIntent = new Intent(getBaseContext(), _screen);
        myIntent.putExtra("customerCode", _customer.customerCode);
        myIntent.putExtra("isInRoute", _customer.isCustomerInRoute);
        return myIntent;
    }

    /**
     * The customer's saved records of the chosen screen are offered after a "new" entry, and a
     * picked one opens with its code; with none saved, the screen opens for a new record.
     */
    private void chooseSavedRecord(final int _index, final Customer _customer) {
        // Only Collection gets its own request code, so its online-payment result can be told
        // apart on return.
        final int requestCode = customerScreens[_index] == ActivityCollection.class ? RequestCodeCollection : RequestCodeCustomerScreen;
        final List<MyData> records = new ArrayList<>();
        // Entry 0 stands for a new record and has a null key. Example: a customer with two cases
        // gives the choices new, first case, second case; picking 0 puts a null caseCode, and
        // picking 2 puts the second case's code.
        records.add(new MyData(null, res.getString(R.string.route_new_record)));
        if (customerScreens[_index] == ActivityCase.class)
            for (Case c : new Case().getCases(_customer.customerCode)) records.add(new MyData(c.caseCode, c.caseTitle));
        else if (customerScreens[_index] == ActivityCustomerTask.class)
            for (CustomerTask t : new CustomerTask().getCustomerTasks(_customer.customerCode)) records.add(new MyData(t.taskOfCustomerID, t.taskTitle));
        else if (customerScreens[_index] == ActivityCollection.class)
            for (Collection c : new Collection().getCollections(_customer.customerCode)) records.add(new MyData(c.collectionCode, c.collectionDate));
        else if (customerScreens[_index] == ActivityOpportunity.class)
            for (Opportunity o : new Opportunity().getOpportunities(_customer.customerCode)) records.add(new MyData(o.opportunityCode, o.opportunityTitle));

        // Only the new entry means there are no saved records, so the screen opens directly for a
        // new one; this is always the case for surveys.
        if (records.size() == 1) {
            startActivityForResult(getCustomerIntent(customerScreens[_index], _customer), requestCode);
            return;
        }
        String[] items = new String[records.size()];
        for (int i = 0; i < items.length; i++) items[i] = records.get(i).value;

        MyDialogs.askToChooseOne(customerScreenTitles[_index], null, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = getCustomerIntent(customerScreens[_index], _customer);
                // Entry 0 puts a null code, which getStringExtra returns the same way as a missing
                // extra.
                myIntent.putExtra(customerScreenCodeExtras[_index], records.get(which).key);
                startActivityForResult(myIntent, requestCode);
            }
        });
    }

    /**
     * The competitor screen works on one product category; the "please select" entry (-1) is
     * left out.
     */
    private void chooseCompetitorProductCategory(final Customer _customer) {
        final List<Competitor> categories = new ArrayList<>();
        for (Competitor c : Competitor.getCompetitorProductCategoryLists())
            if (!c.competitorProductCategoryID.equals("-1")) categories.add(c);

        if (categories.isEmpty()) {
            MyDialogs.showAlert(R.string.route_no_competitor_product_category);
            return;
        }
        String[] items = new String[categories.size()];
        for (int i = 0; i < items.length; i++) items[i] = categories.get(i).competitorProductCategoryName;

        MyDialogs.askToChooseOne(res.getString(R.string.route_choose_competitor_product_category), null, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = getCustomerIntent(ActivityCompetitor.class, _customer);
                myIntent.putExtra("selectedProductCategoryID", categories.get(which).competitorProductCategoryID);
                startActivityForResult(myIntent, RequestCodeCustomerScreen);
            }
        });
    }

    /**
     * The promoter form can be edited only at the customer's place, so the user is asked first.
     */
    private void openPromoterCustomer(final Customer _customer) {
        // Both answers open the form; the answer only sets isAtCustomerLocation.
        MyDialogs.ask(null, R.string.are_you_at_customer, R.string.yes_i_am_at_customer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPromoterCustomer(_customer, true);
            }
        }, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPromoterCustomer(_customer, false);
            }
        });
    }

    private void startPromoterCustomer(Customer _customer, boolean _isAtCustomerLocation) {
        // Built directly rather than through getCustomerIntent, so no isInRoute extra is sent,
        // only the code and the location answer.
        Intent myIntent = new Intent(getBaseContext(), ActivityPromoterCustomer.class);
        myIntent.putExtra("customerCode", _customer.customerCode);
        myIntent.putExtra("isAtCustomerLocation", _isAtCustomerLocation);
        // Started for a result so that its return refreshes the list, like the other customer
        // screens.
        startActivityForResult(myIntent, RequestCodeCustomerScreen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.menu_fuel_vouchers) {
                // Each entry checks the run time itself; openReport and btnNewCustomerClick do so
                // inside.
                if (MyApp.checkRunTime()) startActivity(new Intent(getBaseContext(), ActivityFuelVoucher.class));
            } else if (id == R.id.menu_daily_report) {
                openReport("dailyReport", R.string.route_daily_report);
            } else if (id == R.id.menu_price_list) {
                openReport("productPriceList", R.string.route_price_list);
            } else if (id == R.id.menu_live_orders) {
                if (MyApp.checkRunTime()) startActivity(new Intent(getBaseContext(), ActivityLiveOrders.class));
            } else if (id == R.id.menu_download_daily_data) {
                if (MyApp.checkRunTime()) downloadDailyData();
            } else if (id == R.id.menu_new_customer) {
                btnNewCustomerClick(null);
            } else if (id == R.id.menu_new_promoter_customer) {
                // A new Customer's code is empty, which the promoter form takes as a new customer.
                if (MyApp.checkRunTime()) startPromoterCustomer(new Customer(), true);
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
        // Handled entries return true, so the menu event goes no further.
        return true;
    }

    private void openReport(String _type, int _titleID) {
        if (!MyApp.checkRunTime()) return;
        Intent myIntent = new Intent(getBaseContext(), ActivityReport.class);
        // The report screen gets a type key and an already resolved title text.
        myIntent.putExtra("type", _type);
        myIntent.putExtra("title", res.getString(_titleID));
        startActivity(myIntent);
    }

    public void downloadDailyData() {
        // Without a network, a return with RequestCodeNetwork makes onActivityResult call this
        // method again.
        if (!MyDialogs.checkNetwork(RequestCodeNetwork, true, false).isSucceed) return;

        ReturnValue rvDownload = DailyData.downloadDailyData(new MyCallable<ReturnValue>() {
            @Override
            public ReturnValue call() {
                try {
                    // The list is rebuilt after the download, so the route shows the new daily
                    // data.
                    MyDialogs.showToast(res.getString(R.string.download_successfully));
                    populateCustomers();
                    return new ReturnValue(true, "OK");
                } catch (Exception ex) {
                    return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
                }
            }
        });
        if (!rvDownload.isSucceed) MyDialogs.showAlert(rvDownload.value);
    }

    /**
     * Every return refreshes the list, since visits and new customers change it. A new customer
     * is scrolled into view; Collection's code 7 means online payment was chosen and nothing was
     * saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == RequestCodeNetwork) {
                // Returns before the refresh below, since the download's callback refreshes the
                // list when the download finishes.
                downloadDailyData();
                return;
            }
            // Refreshed before the checks below, so a customer just created is already in
            // customers when it is searched for.
            populateCustomers();

            if (requestCode == RequestCodeCollection && resultCode == ResultCodeOnlinePayment) {
                MyDialogs.showAlert(R.string.route_online_payment_chosen);
            } else if (requestCode == RequestCodeNewCustomer && resultCode == RESULT_OK && data != null && data.getBooleanExtra("isNewCustomer", false)) {
                // A missing code gives null, which equals no customer's code, so nothing is
                // selected.
                String customerCode = data.getStringExtra("customerCode");
                for (int i = 0; i < customers.size(); i++) {
                    if (customers.get(i).customerCode.equals(customerCode))
                        ((ListView) findViewById(R.id.lvCustomers)).setSelection(i);
                }
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }
}
