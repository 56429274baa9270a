/*
 * Holds a distributor's name and code; getDistributors returns the list read through MyApp's
 * SQLite helper.
 */
package com.talvivan.mobile.Promoter;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Distributor {
    public String distributorName = "";
    public String distributorCode = "";

    public List<Distributor> getDistributors() {
        return MyApp.getSQLite().getDistributors();
    }
}
