/*
 * Describes a sales campaign and its price and discount list IDs. Campaigns and their products are
 * read from SQLite, and a "please select" placeholder is added to the list.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Campaign {
    static CoreLibrary cl = new CoreLibrary();
    public String campaignName = "";
    public String campaignCode = "";
    public String campaignDetails = "";
    public String isDetailedCampaign = "";
    public String productPriceListID = "";
    public String productDiscountListID = "";

    /**
     * Scans every campaign and keeps the last match, so an unknown code gives a blank Campaign and
     * "-1" gives the placeholder appended by getCampaigns.
     */
    public Campaign getCampaign(String _campaignCode)
    {
        Campaign retCam=new Campaign();
        List<Campaign> campaigns=getCampaigns();
        for(Campaign cstCampaign:campaigns)
        {
            if(cstCampaign.campaignCode.equals(_campaignCode))
            {
                retCam=cstCampaign;
            }
        }
        return retCam;
    }
    public List<Campaign> getCampaigns() {

        List<Campaign> campaigns = MyApp.getSQLite().getCampaigns();

        // Placeholder with code "-1" and detail flag "0", added to the end of the list that SQLite
        // returned.
        Campaign cmp = new Campaign();
        cmp.campaignCode = "-1";
        cmp.campaignName = cl.getStrByID(R.string.please_select);
        cmp.isDetailedCampaign = "0";
        campaigns.add(cmp);

        return campaigns;
    }

    public List<ProductToOrder> getProductsOfCampaign() {
        return MyApp.getSQLite().getProductsOfCampaign(this.campaignCode);
    }
}
