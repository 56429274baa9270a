/*
 * Shows one offer on a sales manager screen: its header fields, a table of its product lines, and
 * a title with user, distributor and location. onCreate reads offerCode from the launching Intent,
 * fills the fields and table, then starts a Timer that rebuilds the table and title every ten
 * minutes until onDestroy cancels it. Each of the accept, decline and undecided buttons sends a
 * status for offerCode through Offer.setOfferTransactionStatus and, on success, hides the button
 * bar and closes after a countdown. The menu clears stored credentials or downloads daily data,
 * which also refreshes the table.
 */
package com.talvivan.mobile.SalesManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.DailyData;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLiveOrderDetails extends MyActivity {

    UtilityLibrary ul=new UtilityLibrary();
    /**
     * Replaced on each call to populateOfferDetails, and null until the first call in onCreate.
     */
    List<OfferDetail> offerDetails=null;

    /**
     * Key of the offer shown; every load and every status change uses it.
     */
    String offerCode="";
    // The refresh timer, cancelled when the screen is destroyed.
    Timer timer=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            //---Call the parent code---
            super.onCreate(savedInstanceState);
            //---Show the file and take references---
            setContentView(R.layout.activity_live_order_details, R.menu.activity_sales_manager);

            Intent i = getIntent();
            // getStringExtra returns null when the extra is absent, and that null is then passed
            // on to the offer lookups.
            offerCode = i.getStringExtra("offerCode");
            populateOffer();
            populateOfferDetails();
            // Header failures are reported on their own so that the refresh timer is still
            // started.
            try
            {
                generateHeaderTexts();
            }
            catch (Exception e)
            {
                MyDialogs.showAlert(e);
            }
            // Delay and period are both 600000 ms, so the first refresh comes ten minutes after
            // creation rather than at once, since the table and header were just filled above.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    try
                    {
                        if (me.isActive)
                        {
                            // TimerTask.run executes on the Timer's background thread while the
                            // list and title are views, so the refresh is posted to the UI thread;
                            // errors there are only logged, not shown.
                            runOnUiThread(new Runnable()
                            {
                                public void run() {
                                    try
                                    {
                                        populateOfferDetails();
                                        generateHeaderTexts();
                                    }
                                    catch (Exception e)
                                    {
                                        MyLog.addToErrorLog(e);
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        MyLog.addToErrorLog(e);
                    }
                }
            }, 600000, 600000);//every 10 minutes
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The timer thread would otherwise run on and keep this finished screen.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void generateHeaderTexts()
    {
        // getLastKnownLocation can be null; the second line then says the location is not
        // determined.
        Location locationUser = MyLocation.getLastKnownLocation();

        String distributorName=MyAppCore.getString("distributorName","");
        // A stored distributor name of "-1" is replaced by the companyKey value; a missing key
        // gives an empty name.
        if(distributorName.equals("-1"))
            distributorName = MyAppCore.getString("companyKey","");

        String userLongName = MyAppCore.getString("userLongName","");

        // The first line is user and distributor joined by " / "; after the <br> comes either the
        // not-determined text or the position label, provider in upper case, fix time and
        // accuracy, so a gps fix reads as "GPS(<time>-<accuracy label>:<n>M) / ". Flag 0 to
        // Html.fromHtml selects the legacy parsing mode.
        MyUI.setText(R.id.header, R.id.tvTitle, Html
                .fromHtml(userLongName + " / " + distributorName + "<br>" +
                        (locationUser == null ? res.getString(R.string.location_is_not_determined_please_check_your_location) :
                        res.getString(R.string.position) +
                        ":" +
                        locationUser.getProvider().toUpperCase(Locale.getDefault()) +
                        "("+ cl.getReadableTimeString(locationUser.getTime()) +
                        "-" + res.getString(R.string.accuracy) + ":" +
                        cl.getInt(locationUser.getAccuracy()) + "M) / "), 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_sales_manager, menu);
            return true;
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        try {
            int id = item.getItemId();

            // Both handled items return true, so the download item counts as handled even when
            // MyApp.checkRunTime() returns false and nothing is downloaded.
            if (id == R.id.menu_forget_user_credentials) {
                forgetUserCredentialsClick();
                return true;
            } else if (id == R.id.menu_download_daily_data) {
                if (MyApp.checkRunTime()) {
                    downloadByManually();
                }
                return true;
            }

            // Items this screen does not handle go to the parent.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
        // Reached only after an exception; the item is then handed to the parent once the alert is
        // shown.
        return super.onOptionsItemSelected(item);
    }


    public void populateOffer()
    {
        try
        {
            // The raw offer data comes back in rv.value and is parsed by getSelectedOffer; on
            // failure the same value is shown as the message and the fields keep their previous
            // text.
            ReturnValue rv=Offer.getSelectedOfferData(offerCode);
            if (rv.isSucceed)
            {
                Offer offLib=Offer.getSelectedOffer(rv.value);

                MyUI.setText(R.id.tvCustomerName, offLib.customerName);
                MyUI.setText(R.id.tvOfferStatus, offLib.offerStatus);
                MyUI.setText(R.id.tvSalesExecutiveName, offLib.salesExecutiveName);
                MyUI.setText(R.id.tvOfferType, offLib.offerType);
                MyUI.setText(R.id.tvPriceList, offLib.productPriceListName);
                MyUI.setText(R.id.tvDiscountList, offLib.productDiscountListName);
                MyUI.setText(R.id.tvTerm, offLib.term);
                MyUI.setText(R.id.tvPayment, offLib.payment);
                MyUI.setText(R.id.tvStorage, offLib.storage);
                // The discount gets a " %" suffix, and each total below gets the offer's currency
                // icon after a space.
                MyUI.setText(R.id.tvOfferDiscount, offLib.offerDiscount + " %");
                MyUI.setText(R.id.tvOfferPortal, offLib.offerPortal);
                MyUI.setText(R.id.tvTaxStatus, offLib.isUseTax);
                MyUI.setText(R.id.tvDescription, offLib.offerDescription);
                MyUI.setText(R.id.tvTotalPrice, offLib.totalPrice + " " + offLib.currencyIcon);
                MyUI.setText(R.id.tvTotalDiscount, offLib.totalDiscount + " " + offLib.currencyIcon);
                MyUI.setText(R.id.tvTotalNetPrice, offLib.totalNetPrice + " " + offLib.currencyIcon);
                MyUI.setText(R.id.tvTotalService, offLib.totalServicePrice + " " + offLib.currencyIcon);
                MyUI.setText(R.id.tvTotalTax, offLib.totalTaxValue + " " + offLib.currencyIcon);
                MyUI.setText(R.id.tvGeneralTotal, offLib.totalPriceWithTaxRate + " " + offLib.currencyIcon);
            }
            else
            {
                MyDialogs.showAlert(rv.value);
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void populateOfferDetails()
    {
        try
        {
            OfferDetail offerDetailLib=new OfferDetail();
            // The whole list is rebuilt on every call, from onCreate, the timer and the manual
            // download, so the table shows what getOfferDetailsList returns at that moment.
            offerDetails=offerDetailLib.getOfferDetailsList(offerCode);

            //---------All(for table)-------------
            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

            //---------Header------------
            HashMap<String, String> mapHeader = new HashMap<String, String>();
            // The header is just the first row of the same adapter data, laid out with the row
            // layout like any product line. column0 holds the product code ("-1" for the header)
            // but is not among the bound keys, so it never appears on screen.
            mapHeader.put("column0", "-1");
            mapHeader.put("column1", res.getString(R.string.product_name_title));
            mapHeader.put("column2", res.getString(R.string.unit_price_title));
            mapHeader.put("column3", res.getString(R.string.discount_title));
            mapHeader.put("column4", res.getString(R.string.discount_title));
            mapHeader.put("column5", res.getString(R.string.quantity_title));
            mapHeader.put("column6", res.getString(R.string.total_title));
            mapHeader.put("column7", res.getString(R.string.campaign_code_title));

            mylist.add(mapHeader);
            //---------Details------------
            for (OfferDetail item : offerDetails)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("column0", item.productCode);
                map.put("column1", item.productName);
                // Price and total go through getCorrectedDouble before formatting, while the two
                // discounts are formatted directly and given a " %" suffix; quantity is shown with
                // its unit name.
                map.put("column2", cl.getFormattedStr(cl.getCorrectedDouble(item.productPrice)));
                map.put("column3", cl.getFormattedStr(item.productDiscount1)+" %");
                map.put("column4", cl.getFormattedStr(item.productDiscount2)+" %");
                map.put("column5", item.productQuantity + " " + item.productUnitName);
                map.put("column6", cl.getFormattedStr(cl.getCorrectedDouble(item.totalPrice)));
                map.put("column7", item.campaignName);
                mylist.add(map);
            }
            // The key array and the id array match by position: "column1" fills R.id.column1, and
            // so on through column7.
            SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,R.layout.item_product_for_order,new String[] {
                            "column1", "column2", "column3", "column4","column5","column6","column7" },
                    new int[] {R.id.column1, R.id.column2, R.id.column3, R.id.column4, R.id.column5, R.id.column6, R.id.column7});
            //---------Final attach------------
            ListView lvOfferDetails =  (ListView) findViewById(R.id.lvOfferDetails);
            lvOfferDetails.setAdapter(mSchedule);
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void forgetUserCredentialsClick()
    {
        try
        {
            // The first listener runs on confirmation and clears the stored credentials; the
            // second only shows a cancellation toast. Each catches its own errors because it runs
            // later, outside this try block.
            MyDialogs.ask(null,R.string.are_you_sure_to_clear_user_credentials,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        ul.forgetUserCredentials();
                    }
                    catch (Exception e)
                    {
                        MyDialogs.showAlert(e);
                    }
                }
            },new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        MyDialogs.showToast(res.getString(R.string.process_canceled_by_you));
                    }
                    catch (Exception e)
                    {
                        MyDialogs.showAlert(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }
    public void btnReturnToRouteListClick(View view)
    {
        try
        {
            // Closes this screen without changing the offer.
            me.finishThisActivity();
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void btnAcceptOfferClick(View view)
    {
        try
        {
            if (MyApp.checkRunTime())
            {
                // The result text is shown whether or not the call succeeded; the decline and
                // undecided buttons differ only in sending "reject" and "undecided".
                ReturnValue rv=Offer.setOfferTransactionStatus(offerCode,"approve");
                MyDialogs.showAlert(rv.value);
                if(rv.isSucceed)
                {
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);
                    // CountDownTimer(3000, 1000) ticks about once a second, starting at once, and
                    // each tick hides the right button bar so no further choice can be made. The
                    // screen finishes after about three seconds, leaving time to read the alert.
                    new CountDownTimer(3000,1000 ) {

                        public void onTick(long millisUntilFinished) {
                            MyUI.setVisibility(R.id.llRightButtonBar, View.GONE);
                        }

                        public void onFinish() {
                            me.finishThisActivity();
                        }
                    }.start();
                }
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void btnDeclineOfferClick(View view)
    {
        try
        {
            if (MyApp.checkRunTime())
            {
                // Same flow as accepting, with the "reject" status.
                ReturnValue rv=Offer.setOfferTransactionStatus(offerCode,"reject");
                MyDialogs.showAlert(rv.value);
                if(rv.isSucceed)
                {
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);
                    new CountDownTimer(3000,1000 ) {

                        public void onTick(long millisUntilFinished) {
                            MyUI.setVisibility(R.id.llRightButtonBar, View.GONE);
                        }

                        public void onFinish() {
                            me.finishThisActivity();
                        }
                    }.start();
                }
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }

    public void btnUnDecideOfferClick(View view)
    {
        try
        {
            if (MyApp.checkRunTime())
            {
                // Same flow as accepting, with the "undecided" status.
                ReturnValue rv=Offer.setOfferTransactionStatus(offerCode,"undecided");
                MyDialogs.showAlert(rv.value);
                if(rv.isSucceed)
                {
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);
                    new CountDownTimer(3000,1000 ) {

                        public void onTick(long millisUntilFinished) {
                            MyUI.setVisibility(R.id.llRightButtonBar, View.GONE);
                        }

                        public void onFinish() {
                            me.finishThisActivity();
                        }
                    }.start();
                }
            }
        }
        catch (Exception e)
        {
            MyDialogs.showAlert(e);
        }
    }


    public void downloadByManually()
    {
        // The download is attempted only when checkNetwork succeeds; otherwise the method returns
        // without further action.
        ReturnValue retNetwork= MyDialogs.checkNetwork(4,true,false);
        if(retNetwork.isSucceed)
        {
            // The callable is handed to DailyData.downloadDailyData; when it runs it shows a
            // success toast and rebuilds the offer table, turning any exception into a failed
            // result prefixed with "BUG:".
            ReturnValue rvDownload = DailyData.downloadDailyData(new MyCallable<ReturnValue>() {
                public ReturnValue call()
                {
                    try
                    {
                        MyDialogs.showToast(res.getString(R.string.download_successfully));
                        populateOfferDetails();
                        return new ReturnValue(true,"OK");
                    }
                    catch (Exception e)
                    {
                        return new ReturnValue(false,"BUG:" + MyLog.stack2string(e));
                    }
                }
            });
            // A failed download result is shown with its text inserted into the localized error
            // template.
            if (!rvDownload.isSucceed)
            {
                MyDialogs.showAlert(String.format(res.getString(R.string.an_error_occurred_details),rvDownload.value));
            }
        }
    }
}
