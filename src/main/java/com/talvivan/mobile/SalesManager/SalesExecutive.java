/*
 * Supplies sales executives, each with a code and name, from two sources. getSalesExecutives reads
 * one distributor's executives from the local SQLite store through MyApp.getSQLite. For server
 * data, the no-argument getSalesExecutiveList posts the stored credentials with the action
 * getSalesExecutivesForMobile and returns the decrypted payload text. The String overload then
 * parses that text into a list, so the two calls are made in that order.
 */
package com.talvivan.mobile.SalesManager;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExecutive {

    /**
     * Both fields start as "", so a blank executive never holds null.
     */
    public String salesExecutiveCode = "",
                  salesExecutiveName = "";

    /**
     * Filled only for executives read from SQLite; the server list carries no distributor.
     */
    public String distributorCode = "";

    /**
     * The executives of one distributor, from the downloaded SQLite data (used by the promoter's
     * customer form).
     */
    public static List<SalesExecutive> getSalesExecutives(String _distributorCode){
        return MyApp.getSQLite().getSalesExecutives(_distributorCode);
    }

    /**
     * Parses the payload of the no-argument overload into executives in array order. Only code and
     * name are read, so distributorCode stays "". Any exception, including one from a missing key,
     * gives an empty list.
     */
    public static List<SalesExecutive> getSalesExecutiveList(String _salesExecutiveData){

        List<SalesExecutive> rvList = new LinkedList<SalesExecutive>();

        try {
            CoreLibrary cl = new CoreLibrary();

            if(_salesExecutiveData != ""){
                JSONArray jArray = cl.getJSONArray(_salesExecutiveData);

                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject mJsonObject = jArray.getJSONObject(i);

                    SalesExecutive se = new SalesExecutive();
                    se.salesExecutiveCode = mJsonObject.getString("salesExecutiveCode");
                    se.salesExecutiveName = mJsonObject.getString("salesExecutiveName");

                    rvList.add(se);
                }
            }
        } catch (Exception e) {
            rvList = new LinkedList<SalesExecutive>();
        }
        return rvList;
    }

    /**
     * Unlike the offer requests, this sends no offerCode. On success, value holds the decrypted
     * array text. On a server error or failed download, isSucceed is false, the raw response is
     * logged and value holds a message.
     */
    public static ReturnValue getSalesExecutiveList(){

        ReturnValue retValTask = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            retValTask.isSucceed = true;

            String dataReportType = "getSalesExecutivesForMobile";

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
            postDataParams.put("returnParamName", cl.getEncryptedStr(dataReportType));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                if (!obj.getString("returnType").equals("error")) {
                    // The payload sits in the field named by returnParamName, which is the action
                    // name here.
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
            // Unexpected errors come back as "BUG:" plus the stack trace rather than being thrown.
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retValTask;
    }

}
