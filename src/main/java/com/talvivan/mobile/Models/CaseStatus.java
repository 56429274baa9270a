/*
 * Holds one case status as a key and display name; getCaseStatuses reads the full list from
 * SQLite.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class CaseStatus {

    public String caseStatusKey = "";
    public String caseStatusName = "";

    public List<CaseStatus> getCaseStatuses() {
        return MyApp.getSQLite().getCaseStatuses();
    }
}
