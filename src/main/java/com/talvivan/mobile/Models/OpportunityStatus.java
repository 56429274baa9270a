/*
 * Holds one opportunity status as a key and name pair, and reads the full list of statuses from
 * the app's SQLite store.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class OpportunityStatus {

    public String opportunityStatusKey = "";
    public String opportunityStatusName = "";

    /**
     * Instance method that uses no instance state; returns all opportunity statuses from SQLite.
     */
    public List<OpportunityStatus> getOpportunityStatuses() {
        return MyApp.getSQLite().getOpportunityStatuses();
    }
}
