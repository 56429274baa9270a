/*
 * Fetches and parses the product lines of one offer in a single call. getOfferDetailsList posts
 * the stored credentials with the action getOfferDetailsForMobile and the given offer code, and
 * asks for the payload under the field name getOfferDetail. It decrypts that field and maps each
 * JSON row to an OfferDetail. Any kind of failure yields an empty list rather than an error, so
 * callers can't tell an offer with no lines from a failed request.
 */
package com.talvivan.mobile.SalesManager;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferDetail {

    /**
     * All fields hold text exactly as the server sends it and default to "". Each line keeps two
     * discount values side by side.
     */
    public String productCode = "",
            productName = "",
            productPrice = "",
            productDiscount1 = "",
            productDiscount2 = "",
            productQuantity = "",
            productUnitName = "",
            totalPrice = "",
            totalPriceWithTaxRate = "",
            campaignName = "";

    /**
     * An instance method that uses no instance state; the returned list keeps the server's row
     * order.
     */
    public List<OfferDetail> getOfferDetailsList(String _offerCode)
    {
        List<OfferDetail> rvList = new LinkedList<OfferDetail>();

        CoreLibrary cl = new CoreLibrary();

        try {
            String companyKey = MyAppCore.getString("companyKey",  "");
            String distributorCode = MyAppCore.getString("distributorCode",  "");
            String userName = MyAppCore.getString("userName",  "");
            String password = MyAppCore.getString("password",  "");

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("action", "getOfferDetailsForMobile");
            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);
            postDataParams.put("offerCode", cl.getEncryptedStr(_offerCode));
            // This name must match the field read in the success branch below. Both are
            // "getOfferDetail", which differs from the action name.
            postDataParams.put("returnParamName", cl.getEncryptedStr("getOfferDetail"));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {
                JSONObject obj = cl.getJSONObject(rvResponse.value);

                // A failed download, or a reply with returnType "error", skips parsing and returns
                // the empty list without logging anything.
                if (!obj.getString("returnType").equals("error")) {
                    JSONArray jArray = cl.getJSONArray(cl.getDecryptedStr(obj.getString("getOfferDetail")));
                    for (int i = 0; i < jArray.length(); i++){
                        JSONObject mJsonObject = jArray.getJSONObject(i);

                        OfferDetail offerDetail = new OfferDetail();
                        // A missing key makes getString throw, and the catch then empties the
                        // whole result.
                        offerDetail.productCode = mJsonObject.getString("productCode");
                        offerDetail.productName = mJsonObject.getString("productName");
                        offerDetail.productPrice = mJsonObject.getString("productPrice");
                        offerDetail.productDiscount1 = mJsonObject.getString("productDiscount1");
                        offerDetail.productDiscount2 = mJsonObject.getString("productDiscount2");
                        offerDetail.productQuantity = mJsonObject.getString("productQuantity");
                        offerDetail.productUnitName = mJsonObject.getString("productUnitName");
                        offerDetail.totalPrice = mJsonObject.getString("totalPrice");
                        offerDetail.totalPriceWithTaxRate = mJsonObject.getString("totalPriceWithTaxRate");
                        offerDetail.campaignName = mJsonObject.getString("campaignName");

                        rvList.add(offerDetail);
                    }
                }
            }
        } catch (Exception e) {
            // Lines already parsed are dropped, so a failure always gives the empty list.
            rvList = new LinkedList<OfferDetail>();
        }
        return rvList;
    }
}
