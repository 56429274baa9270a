/*
 * Holds one sales offer as text fields and moves offers between the app's API and on-screen lists.
 * Each request method reads the company key, distributor code, user name and password from
 * MyAppCore settings. It posts them with an action name to MyApp.APIUrl through MyDownloader and
 * returns the decrypted payload in a ReturnValue. getOffersList and getSelectedOffer turn that
 * payload, a JSON array, into Offer objects, and getSelectedOffer also fetches the offer's totals
 * itself. The comparators and sort helpers reorder such lists in place by sorting number, customer
 * name or offer date.
 */
package com.talvivan.mobile.SalesManager;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer {

    CoreLibrary cl = new CoreLibrary();

    /**
     * Every field starts as an empty string. A key that a parser doesn't read (getOffersList skips
     * currencyIcon, for one) therefore leaves "" rather than null.
     */
    public String offerCode = "",
                  offerType= "",
                  customerCode = "",
                  customerName = "",
                  salesExecutiveCode = "",
                  salesExecutiveName = "",
                  isInRoute = "",
                  offerDiscount = "",
                  currencyType = "",
                  currencyIcon = "",
                  shippingDate = "",
                  shippingTonage = "",
                  productPriceListName = "",
                  productDiscountListName = "",
                  storage = "",
                  term = "",
                  payment = "",
                  isUseTax = "",
                  offerPortal = "",
                  offerStatus = "",
                  offerDescription = "",
                  offerDate = "";

    /**
     * getOffersList fills only totalPrice and totalPriceWithTaxRate, from the list row.
     * getSelectedOffer fills all six from the separate totals request.
     */
    public String totalPrice = "",
            totalDiscount = "",
            totalNetPrice = "",
            totalServicePrice = "",
            totalTaxValue = "",
            totalPriceWithTaxRate = "";

    /**
     * Sort key for ComparatorBySortingNo. It defaults to 0, and -1 places the offer after all
     * others.
     */
    public int sortingBy = 0;

    @Override
    public String toString() {
        try {
            // Builds a two-line HTML label: the customer name in bold, a break, then the code with
            // a trailing space. Customer "ABC" with code "T-12" gives "<b>ABC</b> <br>T-12 ".
            String html = "<b>" + customerName + "</b> <br>" + offerCode + " ";
            return html;
        } catch (Exception e) {
            MyDialogs.showAlert(e);
            return "";
        }
    }

    public static Comparator<Offer> ComparatorBySortingNo = new Comparator<Offer>() {

        @Override
        public int compare(Offer obj1, Offer obj2) {

            // Orders by sortingBy ascending but sends -1 to the end, so the values 3, -1, 1 sort
            // as 1, 3, -1. Only -1 is special, so -2 still sorts before 0.
            if(obj1.sortingBy == obj2.sortingBy){
                return 0;
            } else {
                if(obj1.sortingBy == -1){
                    return 1;
                } else if(obj2.sortingBy == -1){
                    return -1;
                } else {
                    // Equal values were handled above, so <= acts as < here and this branch never
                    // returns 0.
                    return (obj1.sortingBy <= obj2.sortingBy)? -1 : 1;
                }
            }
        }
    };

    public List<Offer> getOffersSortedBySortingNo(List<Offer> _offer){
        // Collections.sort reorders the given list in place and keeps equal offers in their
        // existing order. The same list object is returned, so callers may ignore the return
        // value.
        Collections.sort(_offer, ComparatorBySortingNo);
        return _offer;
    }

    public static Comparator<Offer> ComparatorByName = new Comparator<Offer>() {
        @Override
        public int compare(Offer obj1, Offer obj2) {

            // A Turkish collator at PRIMARY strength compares base letters only, so names
            // differing just in case count as equal. The collator is built anew on every
            // comparison.
            Collator collator = Collator.getInstance(new Locale("tr","TR"));
            collator.setStrength(Collator.PRIMARY);

            return collator.compare(obj1.customerName, obj2.customerName);
        }
    };

    public List<Offer> getOffersSortedByName(List<Offer> _offer){
        // Sorts in place like the other helpers; the same list comes back.
        Collections.sort(_offer, ComparatorByName);
        return _offer;
    }

    /**
     * Offer dates are dd.MM.yyyy text, so they are compared as the dates that
     * CoreLibrary.getDateTime reads from them, oldest first.
     */
    public static Comparator<Offer> ComparatorByDate = new Comparator<Offer>() {
        @Override
        public int compare(Offer obj1, Offer obj2) {

            // A fresh CoreLibrary is made on every comparison, and both dates are parsed again
            // each time two offers are compared.
            CoreLibrary cl = new CoreLibrary();

            return cl.getDateTime(obj1.offerDate).compareTo(cl.getDateTime(obj2.offerDate));
        }
    };

    public List<Offer> getOffersSortedByDate(List<Offer> _offer){
        Collections.sort(_offer, ComparatorByDate);
        return _offer;
    }

    /**
     * Parses the decrypted payload of getOffersData, a JSON array of offer rows, into a new list
     * in array order. The server's "forex" key fills currencyType.
     */
    public static List<Offer> getOffersList(String _offerData)
    {
        List<Offer> rvList = new LinkedList<Offer>();

        try {
            CoreLibrary cl = new CoreLibrary();

            // Empty text gives an empty list without parsing. A null argument throws here, and the
            // catch then gives an empty list too.
            if(!_offerData.isEmpty()){
                JSONArray jArray = cl.getJSONArray(_offerData);

                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject mJsonObject = jArray.getJSONObject(i);

                    Offer o = new Offer();
                    // getString throws when a key is missing, which sends control to the catch
                    // below.
                    o.offerCode = mJsonObject.getString("offerCode");
                    o.offerType = mJsonObject.getString("offerType");
                    o.customerCode = mJsonObject.getString("customerCode");
                    o.customerName = mJsonObject.getString("customerName");
                    o.salesExecutiveCode = mJsonObject.getString("salesExecutiveCode");
                    o.salesExecutiveName = mJsonObject.getString("salesExecutiveName");
                    o.isInRoute = mJsonObject.getString("isInRoute");
                    o.offerDiscount = mJsonObject.getString("offerDiscount");
                    o.totalPrice = mJsonObject.getString("totalPrice");
                    o.totalPriceWithTaxRate = mJsonObject.getString("totalPriceWithTaxRate");
                    o.currencyType = mJsonObject.getString("forex");
                    o.shippingDate = mJsonObject.getString("shippingDate");
                    o.shippingTonage = mJsonObject.getString("shippingTonage");
                    o.productPriceListName = mJsonObject.getString("productPriceListName");
                    o.productDiscountListName = mJsonObject.getString("productDiscountListName");
                    o.storage = mJsonObject.getString("storage");
                    o.term = mJsonObject.getString("term");
                    o.payment = mJsonObject.getString("payment");
                    o.isUseTax = mJsonObject.getString("isUseTax");
                    o.offerPortal = mJsonObject.getString("offerPortal");
                    o.offerStatus = mJsonObject.getString("offerStatus");
                    o.offerDescription = mJsonObject.getString("offerDescription");
                    o.offerDate = mJsonObject.getString("offerDate");

                    rvList.add(o);
                }
            }
        } catch (Exception e) {
            // Any failure discards the rows already parsed, so the caller gets either every row or
            // none.
            rvList = new LinkedList<Offer>();
        }
        return rvList;
    }

    /**
     * Requests all offers with the action getOffersForMobile and an encrypted empty offerCode. On
     * success, value holds the decrypted array text for getOffersList. On failure, isSucceed is
     * false and value holds a message.
     */
    public static ReturnValue getOffersData(){
        ReturnValue retValTask = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            // Starts as success. Each failure branch replaces the whole ReturnValue rather than
            // clearing this flag.
            retValTask.isSucceed = true;

            //get company code, user name and pass from settings
            String dataReportType = "getOffersForMobile";

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("action", dataReportType);
            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);
            postDataParams.put("offerCode", cl.getEncryptedStr(""));
            // returnParamName names the JSON field that carries the payload, which is why the
            // success branch reads the field called dataReportType.
            postDataParams.put("returnParamName", cl.getEncryptedStr(dataReportType));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                // A reply whose returnType is "error" is logged with the raw response and turned
                // into a localized message built from an_error_occurred_details.
                if (!obj.getString("returnType").equals("error")) {
                    retValTask.value = cl.getDecryptedStr(obj.getString(dataReportType));

                } else {
                    MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                    retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details), rvResponse.value));
                }
            } else {
                // The download itself failed; its message is logged and passed on unchanged.
                MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                retValTask = new ReturnValue(false, rvResponse.value);
            }
        } catch (Exception e) {
            // Parse errors and other unexpected exceptions return "BUG:" followed by the stack
            // trace text instead of being thrown.
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retValTask;
    }

    /**
     * Uses the same request and result handling as getOffersData, but sends the given code in
     * offerCode. The payload is the kind getSelectedOffer parses.
     */
    public static ReturnValue getSelectedOfferData(String _offerCode){
        ReturnValue retValTask = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            retValTask.isSucceed = true;

            //get company code, user name and pass from settings
            String dataReportType = "getOffersForMobile";

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("action", dataReportType);
            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);
            postDataParams.put("offerCode", cl.getEncryptedStr(_offerCode));
            postDataParams.put("returnParamName", cl.getEncryptedStr(dataReportType));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                if (!obj.getString("returnType").equals("error")) {
                    retValTask.value = cl.getDecryptedStr(obj.getString(dataReportType));

                } else {
                    MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                    retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details), rvResponse.value));
                }
            } else {
                MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                retValTask = new ReturnValue(false, rvResponse.value);
            }
        } catch (Exception e) {
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retValTask;
    }

    /**
     * Asks for one offer's totals with the action getSelectedOfferTotalData. The decrypted value
     * is the JSON array from which getSelectedOffer reads the six total fields.
     */
    public static ReturnValue getSelectedOfferTotalData(String _offerCode){
        ReturnValue retValTask = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            retValTask.isSucceed = true;

            //get company code, user name and pass from settings
            String dataReportType = "getSelectedOfferTotalData";

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("action", dataReportType);
            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);
            postDataParams.put("offerCode", cl.getEncryptedStr(_offerCode));
            postDataParams.put("returnParamName", cl.getEncryptedStr(dataReportType));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                if (!obj.getString("returnType").equals("error")) {
                    retValTask.value = cl.getDecryptedStr(obj.getString(dataReportType));

                } else {
                    MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                    retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details), rvResponse.value));
                }
            } else {
                MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                retValTask = new ReturnValue(false, rvResponse.value);
            }
        } catch (Exception e) {
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retValTask;
    }

    /**
     * Builds one Offer from the first row of the payload; later rows are ignored. An empty array
     * gives an Offer with every field "". The method also sends a second network request for the
     * totals, so each call costs a round trip.
     */
    public static Offer getSelectedOffer(String _offerData){
        Offer offLib = new Offer();
        CoreLibrary cl = new CoreLibrary();

        try {
            JSONArray jArray = cl.getJSONArray(_offerData);
            if(jArray.length() > 0){
                JSONObject mJsonObject = jArray.getJSONObject(0);

                offLib = new Offer();
                offLib.offerCode = mJsonObject.getString("offerCode");
                offLib.offerType = mJsonObject.getString("offerType");
                offLib.customerCode = mJsonObject.getString("customerCode");
                offLib.customerName = mJsonObject.getString("customerName");
                offLib.salesExecutiveCode = mJsonObject.getString("salesExecutiveCode");
                offLib.salesExecutiveName = mJsonObject.getString("salesExecutiveName");
                offLib.isInRoute = mJsonObject.getString("isInRoute");
                offLib.offerDiscount = mJsonObject.getString("offerDiscount");
                offLib.currencyType = mJsonObject.getString("forex");
                // Unlike getOffersList, this reads currencyIcon, so a row lacking that key throws
                // and leaves the Offer partly filled.
                offLib.currencyIcon = mJsonObject.getString("currencyIcon");
                offLib.shippingDate = mJsonObject.getString("shippingDate");
                offLib.shippingTonage = mJsonObject.getString("shippingTonage");
                offLib.productPriceListName = mJsonObject.getString("productPriceListName");
                offLib.productDiscountListName = mJsonObject.getString("productDiscountListName");
                offLib.storage = mJsonObject.getString("storage");
                offLib.term = mJsonObject.getString("term");
                offLib.payment = mJsonObject.getString("payment");
                offLib.isUseTax = mJsonObject.getString("isUseTax");
                offLib.offerPortal = mJsonObject.getString("offerPortal");
                offLib.offerStatus = mJsonObject.getString("offerStatus");
                offLib.offerDescription = mJsonObject.getString("offerDescription");
                offLib.offerDate = mJsonObject.getString("offerDate");

                // The totals request uses the code just read. Its value text goes straight to
                // getJSONArray, and the six total fields are set only when that array has a row.
                JSONArray jArrayTotalValues = cl.getJSONArray(getSelectedOfferTotalData(offLib.offerCode).value);
                if(jArrayTotalValues.length() > 0){
                   JSONObject totalJsonObject = jArrayTotalValues.getJSONObject(0);

                    offLib.totalPrice = totalJsonObject.getString("totalPrice");
                    offLib.totalDiscount = totalJsonObject.getString("totalDiscount");
                    offLib.totalNetPrice = totalJsonObject.getString("totalNetPrice");
                    offLib.totalServicePrice = totalJsonObject.getString("totalServicePrice");
                    offLib.totalTaxValue = totalJsonObject.getString("totalTaxValue");
                    offLib.totalPriceWithTaxRate = totalJsonObject.getString("totalPriceWithTaxRate");
                }
            }
        } catch (Exception e) {
            // Errors are shown to the user as an alert instead of being returned to the caller.
            MyDialogs.showAlert(e);
        }
        // After an exception, shown in an alert, the Offer returned may have only the fields
        // assigned before the failure.
        return offLib;
    }

    /**
     * Sends a new status for one offer with the action setNewStatusOfOffer. Unlike the other
     * requests, the result comes from the first payload row: its "value" text, and its "isSucceed"
     * text read as a flag through cl.getBool.
     */
    public static ReturnValue setOfferTransactionStatus(String _offerCode, String _transactionStatus){

        ReturnValue retValTask = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            retValTask.isSucceed = true;

            //get company code, user name and pass from settings
            String dataReportType = "setNewStatusOfOffer";

            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("action", dataReportType);

            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);

            postDataParams.put("offerCode", cl.getEncryptedStr(_offerCode));
            postDataParams.put("status", cl.getEncryptedStr(_transactionStatus));
            postDataParams.put("returnParamName", cl.getEncryptedStr(dataReportType));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if(rvResponse.isSucceed){

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                if(!obj.getString("returnType").equals("error")){
                    JSONArray jArray = cl.getJSONArray(cl.getDecryptedStr(obj.getString(dataReportType)));
                    // An empty payload array leaves the success flag set at the start, and value
                    // as new ReturnValue() left it.
                    if (jArray.length() > 0)
                    {
                        JSONObject mJsonObject = jArray.getJSONObject(0);
                        retValTask.value = mJsonObject.getString("value");
                        retValTask.isSucceed = cl.getBool(mJsonObject.getString("isSucceed"));
                    }
                }else{
                    MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                    retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details),rvResponse.value));
                }
            }else{
                MyLog.addToErrorLog(dataReportType + ":" + rvResponse.value + "\n-------------\n");
                retValTask = new ReturnValue(false, rvResponse.value);
            }
        } catch (Exception e) {
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retValTask;
    }
}
