/*
 * Holds a bank's name and code; getBanks reads the full bank list from the app's SQLite store.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Bank {
    public String bankName = "";
    public String bankCode = "";

    public List<Bank> getBanks() {
        return MyApp.getSQLite().getBanks();
    }
}
