/*
 * Looks up payment settings by key through the app's SQLite helper. The instance holds no state of
 * its own.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

public class OnlinePayment {

    /**
     * The customWide of the lookup row whose value is the key, e.g. "dealerCode"; "" when there is
     * none.
     */
    public String getVariableByKey(String _key) {
        return MyApp.getSQLite().getVariableByKey(_key);
    }
}
