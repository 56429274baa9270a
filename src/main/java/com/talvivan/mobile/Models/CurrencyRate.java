/*
 * A static pass-through that asks the app's SQLite helper for the current currency symbol. The
 * class holds no state.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

public class CurrencyRate {

    /**
     * The symbol (custom1) of the currency lookup the current currency setting points to; "" when
     * there is none.
     */
    public static String getCurrentCurrencySymbol() {
        return MyApp.getSQLite().getCurrentCurrencySymbol();
    }
}
